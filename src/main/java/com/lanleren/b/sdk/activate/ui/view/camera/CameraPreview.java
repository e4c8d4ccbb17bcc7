/*
 * Shows the back camera's preview on a SurfaceView. The camera is opened and configured when the
 * surface is created and released when the surface is destroyed, so setPreviewSize must be called
 * before the surface appears to steer the size choice. takePicture, autoFocus and restartPreview
 * act only while a camera is open. takePicture answers the listener with null when no camera is
 * open or the call throws, and the focus view is told when focusing begins and ends.
 */
package com.lanleren.b.sdk.activate.ui.view.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanleren.b.sdk.common.utils.ULogger;

import java.util.List;

/**
 * 相机预览 (android.hardware.Camera, 后置, 竖屏). Surface 建立时打开相机并预览, 销毁时释放.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private FocusView focusView;
    private PictureCallback listener;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** 期望的预览区域 (竖屏像素), 用来挑选比例最接近的预览和拍照尺寸 */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setFocusView(FocusView focusView) {
        this.focusView = focusView;
    }

    public void setOnCameraStatusListener(PictureCallback listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Camera.open returns null when there is no back camera; the view then stays empty and
            // the other methods do nothing.
            if (camera == null) return;
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size preview = bestSize(parameters.getSupportedPreviewSizes());
            if (preview != null) parameters.setPreviewSize(preview.width, preview.height);
            Camera.Size picture = bestSize(parameters.getSupportedPictureSizes());
            if (picture != null) parameters.setPictureSize(picture.width, picture.height);
            parameters.setPictureFormat(android.graphics.ImageFormat.JPEG);
            // setRotation(90) turns the saved JPEG to portrait, and setDisplayOrientation(90)
            // turns the on-screen preview; both assume a portrait screen.
            parameters.setRotation(90);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ULogger.e(TAG, "打开相机失败: " + e.getMessage());
            // Any failure while opening or configuring releases the camera, which leaves camera
            // null so that later calls skip.
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    /** 相机尺寸为横屏; 取与期望 (竖屏) 比例最接近且最大的 */
    private Camera.Size bestSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) return null;
        // Camera sizes are landscape, so the wanted ratio is the portrait area's height over its
        // width. For example, 1080x1920 gives 1.78, and then 1920x1080 (1.78) beats 1280x960
        // (1.33). Without a preview size, 16:9 is assumed.
        float target = previewWidth > 0 && previewHeight > 0 ? (float) previewHeight / previewWidth : 16f / 9f;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            // Ratio differences within 0.01 of the best count as ties, and the wider size wins.
            // For example, 1280x720 and 1920x1080 both match 16:9 exactly, so 1920x1080 is kept.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** 拍照; 结果 (JPEG 数据, 失败时为 null) 回调 onPictureTaken */
    public void takePicture() {
        if (camera == null) {
            if (listener != null) listener.onPictureTaken(null);
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    if (listener != null) listener.onPictureTaken(data);
                }
            });
        } catch (Exception e) {
            ULogger.e(TAG, "拍照失败: " + e.getMessage());
            if (listener != null) listener.onPictureTaken(null);
        }
    }

    public void autoFocus() {
        if (camera == null) return;
        try {
            if (focusView != null) focusView.beginFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (focusView != null) focusView.endFocus(success);
                }
            });
        } catch (Exception e) {
            ULogger.e(TAG, "对焦失败: " + e.getMessage());
            // A failed autoFocus call ends the focus view as unsuccessful, so it is not left after
            // beginFocus without an endFocus.
            if (focusView != null) focusView.endFocus(false);
        }
    }

    public void restartPreview() {
        if (camera == null) return;
        try {
            camera.startPreview();
        } catch (Exception e) {
            ULogger.e(TAG, "重新预览失败: " + e.getMessage());
        }
    }

    public void release() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception ignore) {
            }
            // Clearing camera makes a second release do nothing and makes the other methods skip.
            camera = null;
        }
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }
}
