// Stand-in for the face-verification service SDK (com.webank.facelight.api.WbCloudFaceVerifySdk).
// A plain stand-in: initSdk checks the licence. No licence key is made here, so the licence
// check always refuses and init ends in onLoginFailed with a licence error; verification is then never
// started; startWbFaceVerifySdk, which needs a successful init, answers with a "not initialised" error.
package com.webank.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    public static final String INPUT_DATA = "inputData";

    private static WbCloudFaceVerifySdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized WbCloudFaceVerifySdk getInstance() {
        if (instance == null) {
            instance = new WbCloudFaceVerifySdk();
        }
        return instance;
    }

    /**
     * Neither the context nor the bundle is read, so the licence error comes even when INPUT_DATA
     * carries a keyLicence.
     */
    public void initSdk(Context context, Bundle data, final FaceVerifyLoginListener listener) {
        final WbFaceError error = new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11002", "传入keyLicence不可用",
                "licence check refused: no licence key available");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginFailed(error);
            }
        });
    }

    /**
     * No verification screen opens, whereas the real SDK starts its own face capture activity
     * before it calls onFinish.
     */
    public void startWbFaceVerifySdk(Context context, final WbCloudFaceVerifyResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WbFaceError error = new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess, "41000",
                        "SDK未初始化", "initSdk did not succeed");
                listener.onFinish(new WbFaceVerifyResult(false, null, null, null, null, error));
            }
        });
    }

    public interface FaceVerifyLoginListener {
        void onLoginSuccess();

        void onLoginFailed(WbFaceError error);
    }

    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.keyLicence = keyLicence;
        }
    }
}
