/*
 * Lazily created singleton that passes a registration request to a vendor SDK chosen by a
 * manufacturer code. Only code "0" is handled: it starts a new BoYuanSDK with the context, organ
 * code, app id and location.
 */
package com.ixvorio.register.activation;

import android.content.Context;

import com.ixvorio.register.activation.bean.LocationBean;
import com.ixvorio.register.activation.other.BoYuanSDK;

public class RegisterManager {
    private static RegisterManager mInstance;

    public RegisterManager() {

    }

    public static RegisterManager getInstance() {
        if (mInstance == null) {
            synchronized (RegisterManager.class) {
                if (mInstance == null) {
                    mInstance = new RegisterManager();
                }
            }
        }
        return mInstance;

    }

    /*
     * 厂商
     * 0 博元
     * */
    public void jumpDifferentSDK(Context mContext, String manufacturer, String organCode, String appId, LocationBean locationBean) {
        // A null manufacturer throws NullPointerException. Any code other than "0" does nothing.
        if (manufacturer.equals("0")) {
            //博元
            BoYuanSDK mSDK = new BoYuanSDK();
            mSDK.startSDK(mContext, organCode, appId, locationBean);
        }
    }
}
