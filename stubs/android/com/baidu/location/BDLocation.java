/*
 * Stand-in for the Baidu location SDK's BDLocation: a plain replacement holding only what the app
 * reads (the city name). Made by LocationClient from the sevenlover.city setting.
 */
package com.baidu.location;

public class BDLocation {

    private String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
