/*
 * Stand-in for the Baidu location SDK's LocationClientOption: a plain replacement with only the
 * setters the app calls. Only the scan span changes what LocationClient does.
 */
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    /**
     * Below 1000 ms one location is reported; from 1000 ms on, one every span until stop().
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    int getScanSpan() {
        return scanSpan;
    }
}
