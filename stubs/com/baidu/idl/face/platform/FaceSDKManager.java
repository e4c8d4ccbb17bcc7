// Stand-in for com.baidu.idl.face.platform.FaceSDKManager (face-liveness SDK): licence check, configuration and tracker.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.facesdk.FaceTracker;

/**
 * The SDK works only with a licence it can verify. No licence key exists for this stand-in, so
 * {@link #initialize} always refuses: {@link #isLicenseValid()} stays false and every liveness run
 * ends in {@link FaceStatusEnum#Error_LicenseNotSuccess}.
 */
public class FaceSDKManager {

    private static final String TAG = "FaceSDKManager";
    private static FaceSDKManager instance;

    private FaceConfig faceConfig = new FaceConfig();
    private FaceTracker faceTracker;
    private boolean licenseValid = false;
    private String licenseMessage = "人脸识别授权未初始化";

    public static synchronized FaceSDKManager getInstance() {
        if (instance == null) {
            instance = new FaceSDKManager();
        }
        return instance;
    }

    /**
     * Checks the licence {@code licenseID} kept in the assets as {@code licenseFileName}. Always
     * refuses: there is no key to verify a licence with.
     */
    public void initialize(Context context, String licenseID, String licenseFileName) {
        licenseValid = false;
        licenseMessage = "人脸识别授权失败（" + licenseID + "）";
        Log.w(TAG, "licence refused: " + licenseID + " / " + licenseFileName);
        faceTracker = new FaceTracker(context.getApplicationContext());
    }

    public boolean isLicenseValid() {
        return licenseValid;
    }

    public String getLicenseMessage() {
        return licenseMessage;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public FaceTracker getFaceTracker() {
        return faceTracker;
    }
}
