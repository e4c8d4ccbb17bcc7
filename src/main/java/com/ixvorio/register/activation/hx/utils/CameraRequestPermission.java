package com.ixvorio.register.activation.hx.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 相机权限
 */
public class CameraRequestPermission {

    /** Request code of the ask; the ID entry screen answers it. */
    public static final int REQUEST_CODE = 200;

    /**
     * @return 1 when the camera and storage permissions are granted; otherwise asks for them
     *         (request code 200) and returns 0
     */
    public int showCameraContacts(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        return 0;
    }
}
