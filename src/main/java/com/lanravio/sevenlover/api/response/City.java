/*
 * Response body holding a citys string and a shouldShowChoosed flag, each with a plain getter and
 * setter; the flag reads false until set.
 */
package com.lanravio.sevenlover.api.response;

public class City implements ResponseBody {
    private String citys;
    private boolean shouldShowChoosed;

    public String getCitys() {
        return citys;
    }

    public void setCitys(String citys) {
        this.citys = citys;
    }

    public boolean isShouldShowChoosed() {
        return shouldShowChoosed;
    }

    public void setShouldShowChoosed(boolean shouldShowChoosed) {
        this.shouldShowChoosed = shouldShowChoosed;
    }
}
