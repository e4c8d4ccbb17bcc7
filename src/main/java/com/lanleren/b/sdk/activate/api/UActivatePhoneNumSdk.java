/*
 * Entry point of the activation flow. startSdk keeps the caller's listener, checks the required
 * Bundle values and, when all are present, opens UploadPicActivity with that Bundle. Later pages
 * reach the same singleton and report the outcome through postMessage, which wraps it in a
 * UActivateResult for the stored listener. release drops the listener, so results posted
 * afterwards go nowhere.
 */
package com.lanleren.b.sdk.activate.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanleren.b.sdk.activate.api.listener.UActivateResultListener;
import com.lanleren.b.sdk.activate.api.result.UActivateResult;
import com.lanleren.b.sdk.activate.ui.activity.UploadPicActivity;

public class UActivatePhoneNumSdk {

    /**
     * Lazily created on first use; every page that posts a result goes through this one instance.
     */
    private static UActivatePhoneNumSdk mInstance;

    private UActivateResultListener mListener;

    /**
     * The second null check inside the class lock stops a thread that waited on the lock from
     * creating another instance.
     */
    public static UActivatePhoneNumSdk getInstance() {
        if (mInstance == null) {
            synchronized (UActivatePhoneNumSdk.class) {
                if (mInstance == null) {
                    mInstance = new UActivatePhoneNumSdk();
                }
            }
        }
        return mInstance;
    }

    /**
     * A result posted while no listener is set is dropped. The listener is kept after delivery
     * until release clears it.
     */
    public void postMessage(boolean isSuccess, String orderNo, String desc) {
        if (mListener != null) {
            UActivateResult result = new UActivateResult();
            result.setSuccess(isSuccess);
            result.setOrderNo(orderNo);
            result.setDesc(desc);
            mListener.onFinish(result);
        }
    }

    public void release() {
        if (mListener != null) {
            mListener = null;
        }
    }

    /**
     * 启动激活流程
     *
     * @param context  当前界面context
     * @param params   参数 [ 必传 : orderNo, custId, phoneNum, iccid ]
     * @param listener 返回结果
     */
    public void startSdk(Context context, Bundle params, UActivateResultListener listener) {
        // The listener is stored before validation so that each failure below reaches the caller.
        // Checks run in order and the first empty value ends the call, e.g. with both orderNo and
        // custId empty, only the order-number message is reported.
        mListener = listener;
        String orderNo = params.getString(UActivateConstant.ORDER_NO);
        if (TextUtils.isEmpty(orderNo)) {
            postMessage(false, orderNo, "传入参数为空: 传入订单号为空");
            return;
        }

        String custId = params.getString(UActivateConstant.CUST_ID);
        if (TextUtils.isEmpty(custId)) {
            postMessage(false, orderNo, "传入参数为空: 传入客户标识为空");
            return;
        }

        String phoneNum = params.getString(UActivateConstant.PHONE_NUM);
        if (TextUtils.isEmpty(phoneNum)) {
            postMessage(false, orderNo, "传入参数为空: 传入号码为空");
            return;
        }

        String iccid = params.getString(UActivateConstant.ICCID);
        if (TextUtils.isEmpty(iccid)) {
            postMessage(false, orderNo, "传入参数为空: 传入ICCID为空");
            return;
        }
        // Context is checked after the Bundle values, so a missing value is reported before a
        // missing context.
        if (context == null) {
            postMessage(false, orderNo, "传入参数为空: Context为空");
            return;
        }

        Intent intent = new Intent(context, UploadPicActivity.class);
        intent.putExtra(UActivateConstant.ACTION_DATA, params);
        context.startActivity(intent);
    }
}
