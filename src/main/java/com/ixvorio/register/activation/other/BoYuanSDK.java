/*
 * Starts a phone number activation through an external SDK and sends the user on according to its
 * result. startSDK packs the customer id, account, a generated order number, the phone number, the
 * ICCID and the location fields into a Bundle and hands it to the SDK singleton. On success the
 * listener opens InformationConfirmActivity and finishes the calling screen; on failure it shows
 * the SDK's error description.
 */
package com.ixvorio.register.activation.other;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixvorio.register.activation.bean.LocationBean;
import com.ixvorio.register.activation.hx.base.Constant;
import com.lanleren.b.sdk.activate.api.UActivatePhoneNumSdk;
import com.lanleren.b.sdk.activate.api.listener.UActivateResultListener;
import com.lanleren.b.sdk.activate.api.result.UActivateResult;

public class BoYuanSDK {

    /**
     * mContext must be an Activity, because the success path casts it in order to finish the
     * caller. bean must be non-null, since every location field is read from it.
     */
    public void startSDK(final Context mContext, String phone, String iccid,
                         LocationBean bean) {
//1、设置请求参数
        Bundle bundle = new Bundle();
        bundle.putString("uCustId",
                Constant.HXLX);
        // Appending the current time in milliseconds makes the order number differ per call. For
        // example, phone 13800000000 at 1234 ms gives "HX138000000001234".
        bundle.putString("uOrderNo",
                "HX" + phone + System.currentTimeMillis()); // 订单流水号
        bundle.putString("uAccount", Constant.HXLX_ACCOUNT);
        bundle.putString("uPhoneNum", phone);
        bundle.putString("uIccid", iccid);

        bundle.putString("uLatitude", String.valueOf(bean.getLatitude())); // 纬度
        bundle.putString("uLongitude", String.valueOf(bean.getLongitude())); // 经度
        bundle.putString("uProvince", bean.getProvince());
        bundle.putString("uCity", bean.getCity());
        bundle.putString("uDistrict", bean.getDistrict());
        bundle.putString("uDetail", bean.getAddress());
//2、调用SDK并监听结果
        UActivatePhoneNumSdk.getInstance().startSdk(mContext, bundle,
                new UActivateResultListener() {
                    @Override
                    public void onFinish(UActivateResult result) {
                        Log.e("TestSDK", result.toString());
                        // A failed result leaves the caller open, so the user can retry from the
                        // same screen.
                        if (result.isSuccess()) {
                            // The target screen is named by a class string, so renaming or moving
                            // InformationConfirmActivity breaks this launch without any compile
                            // error.
                            ComponentName comp = new ComponentName(mContext,
                                    "com.ixvorio.register.activity.InformationConfirmActivity");
                            Intent intent = new Intent();
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        } else {
                            // The toast shows the SDK's own description of why activation failed.
                            Toast.makeText(
                                    mContext,
                                    "号码激活失败: \n错误描述: " + result.getDesc(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }
}
