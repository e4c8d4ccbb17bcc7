/*
 * Starts the face verification SDK with the values held in a WebankFaceBean and reports the result
 * through a small listener. initWebank passes the bean's eight fields to the InputData constructor
 * in the order it takes them and stores the result in a Bundle under the SDK's INPUT_DATA key. It
 * then calls initSdk, and the SDK's login callback is forwarded as onSuccess or onFail. The
 * listener may be null; in that case only a failure leaves a trace, in the log.
 */
package com.lanleren.b.sdk.common.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanleren.b.sdk.common.bean.WebankFaceBean;
import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.result.WbFaceError;

/**
 * 初始化人脸核身服务
 */
public class WebankUtils {

    public static void initWebank(Context context, WebankFaceBean bean, final OnWeBankInitListener listener) {
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                bean.getFaceId(), bean.getOrderId(), bean.getAppId(), bean.getAppVersion(),
                bean.getNonce(), bean.getUserId(), bean.getSign(), bean.getKeyLicence());
        data.putSerializable(WbCloudFaceVerifySdk.INPUT_DATA, inputData);
        WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new WbCloudFaceVerifySdk.FaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                // When an error object is present, the log line joins its domain, code,
                // description and reason with spaces; a null error logs "init failed: null".
                ULogger.e("WebankUtils", "init failed: " + (error == null ? null
                        : error.getDomain() + " " + error.getCode() + " " + error.getDesc() + " " + error.getReason()));
                if (listener != null) {
                    // The message for the caller adds only the error's description to the fixed
                    // prefix; a null error gets the prefix alone.
                    listener.onFail(error == null ? "人脸核身初始化失败" : "人脸核身初始化失败: " + error.getDesc());
                }
            }
        });
    }

    public interface OnWeBankInitListener {
        void onFail(String msg);

        void onSuccess();
    }
}
