/*
 * Receives location results from the Baidu location SDK and turns each one into a yes-or-no
 * outcome for a single registered callback. A result counts as a success only when it is non-null,
 * is not of the server-error type, and carries a country. The callback is optional: until
 * setMyLocationSuccessListener is called, results are dropped without any effect. Diagnostic
 * callbacks are matched on pairs of location type and diagnostic type, and a Chinese explanation
 * is put together for the pairs it knows. The hotspot callback only passes through to the base
 * class.
 */
package com.ixvorio.register.service;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 百度定位
 * 继承BDAbstractLocationListener
 *
 */
public class MyLocationListener extends BDAbstractLocationListener {
    private boolean isTrue = true;

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null location and a server error are treated the same way. The callback still receives
        // the location object, which may be null, so the receiver must check it before using it.
        if (null == location || location.getLocType() == BDLocation.TypeServerError) {
            if (myLocationSuccessListener != null) {
                myLocationSuccessListener.onSuccess(location, false);
            }
        } else {
            // Concatenating with an empty string turns a null country into the text "null", which
            // is why that exact text is also treated as a missing country below. For example,
            // getCountry() returning null gives "null" here and leads to onSuccess(location,
            // false).
            country = "" + location.getCountry();
            if (country == null || "".equals(country) || "null".equals(country)) {
                if (myLocationSuccessListener != null) {
                    myLocationSuccessListener.onSuccess(location, false);
                }
            }else {
                if (myLocationSuccessListener != null) {
                    myLocationSuccessListener.onSuccess(location, true);
                }
            }
        }
    }

    /**
     *
     * 回调定位诊断信息，开发者可以根据相关信息解决定位遇到的一些问题
     * @param locType 当前定位类型
     * @param diagnosticType 诊断类型
     * @param diagnosticMessage 具体的诊断信息释义
     */
    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
        // The buffer starts at 256 characters. Text is appended only for the listed pairs of
        // locType and diagnosticType; any other pair leaves just the prefix.
        StringBuffer sb = new StringBuffer(256);
        sb.append("诊断结果: ");
        if (locType == BDLocation.TypeNetWorkLocation){
            if (diagnosticType == 1) {
                sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 2) {
                sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                sb.append("\n" + diagnosticMessage);
            }
        }else if (locType == BDLocation.TypeOffLineLocationFail){
            if (diagnosticType == 3) {
                sb.append("定位失败，请您检查您的网络状态");
                sb.append("\n" + diagnosticMessage);
            }
        }else if(locType == BDLocation.TypeCriteriaException) {
            if (diagnosticType == 4) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 5) {
                sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                // Unlike the other branches, this one appends the SDK message straight after the
                // text, with no newline in between.
                sb.append(diagnosticMessage);

            } else if (diagnosticType == 6) {
                sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                sb.append("\n" + diagnosticMessage);

            } else if (diagnosticType == 7) {
                sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                sb.append("\n" + diagnosticMessage);
            } else if (diagnosticType == 9) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + diagnosticMessage);
            }
        }else if (locType == BDLocation.TypeServerError){
            if (diagnosticType == 8) {
                sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                sb.append("\n" + diagnosticMessage);
            }
        }
    }

    @Override
    public void onConnectHotSpotMessage(String connectWifiName, int extraInfo) {
        super.onConnectHotSpotMessage(connectWifiName, extraInfo);
    }

    /**
     * Holds at most one callback at a time; each call to the setter replaces the earlier one.
     */
    private MyLocationSuccessListener myLocationSuccessListener;

    /**
     * Overwritten on every non-error result, so it always holds the country text from the latest
     * successful report.
     */
    private String country = "";

    public void setMyLocationSuccessListener(MyLocationSuccessListener myLocationSuccessListener) {
        this.myLocationSuccessListener = myLocationSuccessListener;
    }

    public interface MyLocationSuccessListener{
        /**
         * 定位回调
         * @param result 定位回调结果
         * @param isSuccess true表示获取到国家信息-false表示定位失败或未获取到国家信息
         */
        void onSuccess(BDLocation result, boolean isSuccess);
    }
}
