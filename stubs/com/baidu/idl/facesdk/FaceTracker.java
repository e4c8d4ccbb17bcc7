// Stand-in for com.baidu.idl.facesdk.FaceTracker (face-liveness SDK): finds faces in a picture.
package com.baidu.idl.facesdk;

import android.content.Context;

/**
 * Like the rest of the SDK it works only with a valid licence, which the stand-in never has
 * (see FaceSDKManager): {@link #prepare_data_for_verify} always refuses and finds no faces.
 */
public class FaceTracker {

    public enum ActionType {
        RECOGNIZE
    }

    public FaceTracker(Context context) {
    }

    public void clearTrackedFaces() {
    }

    /**
     * @return -1: the SDK has no valid licence
     */
    public int prepare_data_for_verify(int[] argb, int height, int width, int imgType, int actionType) {
        return -1;
    }

    /**
     * The faces of the last {@link #prepare_data_for_verify} call: none.
     */
    public FaceInfo[] get_TrackedFaceInfo() {
        return null;
    }
}
