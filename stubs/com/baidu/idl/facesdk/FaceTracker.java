// Stand-in for com.baidu.idl.facesdk.FaceTracker (face-liveness SDK): finds faces in a picture.
package com.baidu.idl.facesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.baidu.idl.face.platform.FaceSDKManager;

/**
 * Finds faces with Android's {@link FaceDetector}. Like the rest of the SDK it works only once the
 * licence check has passed; without it {@link #prepare_data_for_verify} returns -1 and no faces.
 */
public class FaceTracker {

    public enum ActionType {
        RECOGNIZE
    }

    private static final int MAX_FACES = 5;
    private FaceInfo[] trackedFaces;

    public FaceTracker(Context context) {
    }

    public void clearTrackedFaces() {
        trackedFaces = null;
    }

    /**
     * Looks for faces in an ARGB picture of {@code width} x {@code height}.
     *
     * @return the number of faces found, or -1 when the SDK has no valid licence
     */
    public int prepare_data_for_verify(int[] argb, int height, int width, int imgType, int actionType) {
        trackedFaces = null;
        if (!FaceSDKManager.getInstance().isLicenseValid()) {
            return -1;
        }
        // FaceDetector needs an RGB_565 picture of even width.
        int evenWidth = width - (width % 2);
        Bitmap bitmap = Bitmap.createBitmap(argb, 0, width, evenWidth, height, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(evenWidth, height, MAX_FACES).findFaces(bitmap, faces);
        bitmap.recycle();
        if (found > 0) {
            trackedFaces = new FaceInfo[found];
            PointF mid = new PointF();
            for (int i = 0; i < found; i++) {
                faces[i].getMidPoint(mid);
                // The face is about twice as wide as the distance between the eyes.
                trackedFaces[i] = new FaceInfo((int) (faces[i].eyesDistance() * 2), (int) mid.x, (int) mid.y);
            }
        }
        return found;
    }

    /**
     * The faces of the last {@link #prepare_data_for_verify} call, or null when none were found.
     */
    public FaceInfo[] get_TrackedFaceInfo() {
        return trackedFaces;
    }
}
