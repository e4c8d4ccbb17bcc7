// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): the settings of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

    boolean isNeedAddress;
    int scanSpan;

    /** Satellite fixes are always used beside network fixes. */
    public void setOpenGps(boolean openGps) {
    }

    /** Whether each fix carries its address (from the Geocoder). */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
