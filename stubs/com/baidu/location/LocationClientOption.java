// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    boolean isNeedAddress;
    int scanSpan;

    /** Whether satellite fixes are used beside network fixes. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Whether each fix carries its address (from the Geocoder). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Milliseconds between fixes; below 1000 the client delivers one fix only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
