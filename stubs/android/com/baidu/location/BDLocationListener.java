/*
 * Stand-in for the Baidu location SDK's BDLocationListener: a plain replacement with the one
 * callback the app implements.
 */
package com.baidu.location;

public interface BDLocationListener {

    /**
     * location is null when no location could be had.
     */
    void onReceiveLocation(BDLocation location);
}
