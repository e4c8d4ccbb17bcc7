// Stand-in for com.baidu.location.BDAbstractLocationListener (Baidu location SDK): receives the fixes of a LocationClient.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /** Diagnostic messages of the location device; this stand-in sends none. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }

    /** Messages about the connected hotspot; this stand-in sends none. */
    public void onConnectHotSpotMessage(String connectWifiName, int extraInfo) {
    }
}
