/*
 * Camera screen that shows a preview, takes a photo, lets the user crop it, and returns the saved
 * JPEG path to whoever started it. onCreate finds the views and calls initCamera once camera and
 * storage permissions are held; otherwise onRequestPermissionsResult calls it later. takePhoto
 * asks CameraPreview for a picture, and onPictureTaken decodes the bytes on a worker thread with
 * subsampling and EXIF rotation. saveCroppedImage writes the crop on another worker thread. Both
 * threads report only through the main-thread handler, which toggles between the capture and crop
 * layouts and finally sets RESULT_OK. Between onResume and onPause the accelerometer listener
 * triggers autofocus when the phone moves.
 */
package com.lanleren.b.sdk.activate.ui.view.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.api.UActivateConstant;
import com.lanleren.b.sdk.common.utils.BitmapUtils;
import com.lanleren.b.sdk.common.utils.PermissionUtils;
import com.lanleren.b.sdk.common.utils.PhoneUtils;
import com.lanleren.b.sdk.common.utils.ULogger;
import com.lanleren.b.sdk.common.view.crop.CropImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 描述： 相机界面
 */

public class CameraActivity extends Activity implements SensorEventListener, CameraPreview.PictureCallback {

    /**
     * Made visible only when the intent extra "type" is 1.
     */
    private ImageView cardImage;
    /**
     * Made visible only when the intent extra "type" is 2.
     */
    private ImageView cardBackImage;
    /**
     * Disabled by saveCroppedImage so repeated taps cannot start several saves, and re-enabled by
     * showCropView.
     */
    private View cropButton;

    /**
     * Shown alternately with takePhotoLayout: showCropView shows this one, and showCameraView
     * shows the capture one.
     */
    private LinearLayout cropLayout;

    /**
     * Stays null until initCamera runs after permissions are available, which is why each use
     * below checks it first.
     */
    private CameraPreview cameraPreview;
    private FocusView focusView;

    private LinearLayout takePhotoLayout;
    private ViewGroup cameraContainer;

    private CropImageView cropView;
    /**
     * Built lazily by showProgress and reused for every wait; dismissed by each handler branch.
     */
    private ProgressDialog loadingDialog;
    /**
     * Read once in onCreate: values 1 and 2 choose an overlay and lock cropping to 9:16, and any
     * other value leaves both overlays hidden and the crop view in its own default mode.
     */
    private int cardType;

    // 处理图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Codes: 1 carries the decoded photo for cropping, 2 means capture or decoding
                // failed, 3 carries the saved JPEG path, and 4 means saving failed; after 2 and 4
                // the camera comes back. The handler is created with the activity on the main
                // thread, so worker threads post their results here.
                switch (msg.what) {
                    case 1:
                        log("照片处理完毕: " + System.currentTimeMillis());
                        dismissProgress();
                        // A failed decode yields null, the instanceof test fails, and the crop
                        // view keeps whatever image it had, though the progress dialog is still
                        // dismissed.
                        if (msg.obj instanceof Bitmap) {
                            final Bitmap bitmap = (Bitmap) msg.obj;
                            cropView.setImageBitmap(bitmap);
                        }
                        break;
                    case 2:
                        dismissProgress();
                        showToast("图片获取失败");
                        showCameraView();
                        break;
                    case 3:
                        dismissProgress();
                        // Defaults to an empty string, so the result intent always carries a
                        // "path" extra.
                        String path = "";
                        if (msg.obj != null) {
                            path = (String) msg.obj;
                        }

                        log("photo result: " + path);
                        // The launching intent is reused as result data, so the caller gets back
                        // its own extras, such as "type", next to "path".
                        Intent data = getIntent();
                        data.putExtra("path", path);
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    case 4:
                        dismissProgress();
                        showToast("图片压缩失败, 请稍后重试");
                        showCameraView();
                        break;
                }
            }
        }
    };

    private void log(String msg) {
        ULogger.e("CameraActivity", msg);
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Needs cameraContainer and focusView already looked up, so it runs only after the
     * findViewById calls in onCreate or from the permission callback. It sizes the container and
     * the preview to the full screen width and a 16:9 portrait height.
     */
    private void initCamera() {
        cameraPreview = new CameraPreview(getContext());
        int screenWidth = PhoneUtils.getScreenWidth(getContext());
        // Integer arithmetic: a 1080 px width gives 1080 × 16 / 9 = 1920 px, and a 720 px width
        // gives 1280 px.
        int screenHeight = screenWidth * 16 / 9;

        ViewGroup.LayoutParams containerParams = cameraContainer.getLayoutParams();
        containerParams.height = screenHeight;
        containerParams.width = screenWidth;
        cameraContainer.setLayoutParams(containerParams);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        params.gravity = Gravity.CENTER;
        cameraPreview.setLayoutParams(params);
        cameraPreview.setPreviewSize(screenWidth, screenHeight);
        cameraPreview.setFocusView(focusView);
        cameraPreview.setOnCameraStatusListener(this);
        // Index 0 makes the preview the first child drawn, so the focus view and card overlays in
        // the same container appear on top of it.
        cameraContainer.addView(cameraPreview, 0);
    }

    /**
     * Back to capture mode: used by the close-crop button and by handler codes 2 and 4. The
     * preview is restarted only if the camera was ever created.
     */
    private void showCameraView() {
        takePhotoLayout.setVisibility(View.VISIBLE);
        cropLayout.setVisibility(View.GONE);
        if (cameraPreview != null) {
            cameraPreview.restartPreview();
        }
    }

    private void showCropView() {
        // Posted to the UI thread because onPictureTaken calls this from the preview callback,
        // whose thread is not fixed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != cropButton)
                    cropButton.setEnabled(true);
                takePhotoLayout.setVisibility(View.GONE);
                cropLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ua_activity_custom_camera);
        // init view
        takePhotoLayout = findViewById(R.id.ua_layout_take_photo);
        cameraContainer = findViewById(R.id.ua_layout_camera_container);
        cardImage = findViewById(R.id.ua_image_card);
        cardBackImage = findViewById(R.id.ua_image_card_back);
        focusView = findViewById(R.id.ua_view_focus_view);
        cropLayout = findViewById(R.id.ua_layout_crop);
        cropView = findViewById(R.id.ua_view_crop_view);
        cropButton = findViewById(R.id.ua_image_crop);

        findViewById(R.id.ua_image_close_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraView();
            }
        });

        // 手动关闭
        findViewById(R.id.ua_image_close_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ua_txt_rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateCrop();
            }
        });

        findViewById(R.id.ua_txt_ratio_9_16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropRatio9To16();
            }
        });

        findViewById(R.id.ua_txt_ratio_16_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropRatio16To9();
            }
        });

        findViewById(R.id.ua_image_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        findViewById(R.id.ua_image_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCroppedImage();
            }
        });
        cropView.setHandleSizeInDp(7);
        cropView.setTouchPaddingInDp(16);
        // The crop frame cannot be dragged smaller than 380 px, whatever the screen density.
        cropView.setMinFrameSizeInPx(380);

        // A missing extra reads as 0, which falls through the switch with no overlay.
        cardType = getIntent().getIntExtra("type", 0);
        switch (cardType) {
            case 1:
                cardImage.setVisibility(View.VISIBLE);
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case 2:
                cardBackImage.setVisibility(View.VISIBLE);
                cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
        }

        // Below Android 6.0 permissions are granted at install, so the camera starts at once.
        // Otherwise it starts here only when request returns true, or later in
        // onRequestPermissionsResult under the same request code.
        if (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        PermissionUtils.request(this, new String[]{
                                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                UActivateConstant.CODE_PERMISSION_CAMERA)
                ) {
            initCamera();
        }

        // Only looked up here; listening starts in onResume, which always follows onCreate, and
        // stops in onPause.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onDestroy() {
        if (cameraPreview != null) {
            // Frees the camera so other apps can open it after this screen closes.
            cameraPreview.release();
        }
        loadingDialog = null;
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops accelerometer events while the screen is not in front, so autofocus is not driven
        // in the background.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request sent from onCreate is handled; a single denied permission is enough to
        // take the dialog path.
        if (requestCode == UActivateConstant.CODE_PERMISSION_CAMERA) {

            boolean ok = true;
            for (int i = 0; i < grantResults.length; i++) {
                log("" + permissions[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                initCamera();
            } else {
                // The dialog cannot be dismissed by tapping outside or pressing back, and both
                // buttons finish the activity, so the user must leave either to settings or back
                // to the caller.
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage("需要您授权[摄像头][读写手机存储]权限, 才能正常使用").setTitle("提示").setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI for this app makes the settings screen open on this
                            // app's own permission page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            showToast("打开设置失败, 请手动打开定位权限");
                            finish();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI is a moderate rate, enough to notice the phone being moved without
        // flooding onSensorChanged.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Returns the activity itself; the worker threads also call it to read screen sizes.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Crops, compresses to JPEG at quality 95 and stores the file off the main thread. Success
     * posts code 3 with the absolute path, and any exception posts code 4. The progress dialog
     * shown here stays up until the handler dismisses it.
     */
    void saveCroppedImage() {
        if (cropButton != null)
            cropButton.setEnabled(false);
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; if it returns null, compress throws inside the try
                // below and the save ends as code 4.
                Bitmap bitmap = cropView.getCroppedBitmap();
                if (bitmap != null) {
                    log("width : " + bitmap.getWidth() + " , height : " + bitmap.getHeight());
                }

                // The file name is the current time in milliseconds plus ".jpg", inside a cachePic
                // folder under the external cache dir, which is created when absent.
                String picName = System.currentTimeMillis() + ".jpg";
                File file = new File(getExternalCacheDir() + File.separator + "cachePic");
                if (!file.exists()) {
                    file.mkdirs();
                }

                File f = new File(file, picName);
                try (FileOutputStream stream = new FileOutputStream(f)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    stream.close();
                    // Recycling frees the pixel memory at once, since only the file path travels
                    // on to the caller.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    Message message = new Message();
                    message.what = 3;
                    message.obj = f.getAbsolutePath();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    log(e.getMessage());
                    Message message = new Message();
                    message.what = 4;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    void rotateCrop() {
        // Each tap turns the image a further 90 degrees inside the crop view.
        cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
    }

    void setCropRatio9To16() {
        cropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
    }

    void setCropRatio16To9() {
        cropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
    }

    void takePhoto() {
        // Does nothing until initCamera has run. Otherwise the progress dialog stays up until the
        // handler gets code 1 or 2.
        if (cameraPreview != null) {
            showProgress();
            log("开始拍照: " + System.currentTimeMillis());
            cameraPreview.takePicture();
        }
    }

    /**
     * Called by CameraPreview with the JPEG bytes, or with null on failure, which posts code 2
     * straight away. showCropView runs on both paths, so the crop layout appears while decoding
     * continues; if code 2 arrives, showCameraView switches back.
     */
    @Override
    public void onPictureTaken(final byte[] data) {
        log("拍照完毕: " + System.currentTimeMillis());
        if (data == null) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // First pass fills only outWidth and outHeight, so the full-size image is
                        // never held in memory just to learn its size.
                        options.inJustDecodeBounds = true;
                        // only reads the bounds, no bitmap is returned
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        int bitmapWidth = options.outWidth;
                        int bitmapHeight = options.outHeight;
                        int reqHeight = PhoneUtils.getScreenHeight(getContext());
                        int reqWidth = PhoneUtils.getScreenWidth(getContext());
                        int startWidth = reqWidth;
                        int startHeight = reqHeight;

                        // Small screens get a 20% larger target so the crop keeps some detail; a
                        // 720 × 1280 screen becomes 864 × 1536 after each float product is
                        // truncated to int.
                        if (startWidth <= 800) {
                            startHeight *= 1.2f;
                            startWidth *= 1.2f;
                        } else if (startWidth > 2400) {
                            // shrink step by step; if it still does not fit, fall back to a width of 1760
                            boolean fits = false;
                            // Each pass shrinks both sides by 0.8; a 2560 × 4096 screen becomes
                            // 2048 × 3276 after one pass, and the next check finds it fits.
                            for (int i = 0; i <= 10; i++) {
                                if (startWidth <= 2400) {
                                    fits = true;
                                    break;
                                }
                                startHeight *= 0.8f;
                                startWidth *= 0.8f;
                            }

                            if (!fits) {
                                // The fallback scales height by the same factor as width, keeping
                                // the current aspect ratio.
                                startHeight = startHeight * 1760 / startWidth;
                                startWidth = 1760;
                            }
                        }
                        reqWidth = startWidth;
                        reqHeight = startHeight;
                        log("bitmapWidth : " + bitmapWidth + " , bitmapHeight : " + bitmapHeight + " , screenWidth : " + reqWidth + " , screenHeight : " + reqHeight);

                        int inSampleSize = 1;
                        // Takes the smaller rounded ratio, so the decoded image stays near the
                        // target in at least one side. A 4000 × 3000 photo against 864 × 1536
                        // gives ratios 5 and 2, so inSampleSize is 2. If one ratio rounds to 0,
                        // BitmapFactory treats values up to 1 as 1.
                        if (bitmapWidth > reqWidth || bitmapHeight > reqHeight) {
                            int widthRatio = Math.round((float) bitmapWidth / (float) reqWidth);
                            int heightRatio = Math.round((float) bitmapHeight / (float) reqHeight);
                            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
                        }
                        log("inSampleSize : " + inSampleSize);

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = inSampleSize;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

                        /*----------------------竖拍处理 start-----------------------------*/
                        int rotationDegrees = 0;
                        try {
                            // Orientation is read from the original bytes because the decoded
                            // Bitmap has no EXIF data. If reading or rotating throws, the
                            // unrotated bitmap is still delivered.
                            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
                            int attributeInt = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);

                            // Flip and transverse orientations, like normal, leave rotationDegrees
                            // at 0.
                            switch (attributeInt) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotationDegrees = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotationDegrees = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotationDegrees = 270;
                                    break;
                                default:
                                    break;
                            }
                            log("rotationDegrees : " + rotationDegrees);
                            if (rotationDegrees != 0) {
                                bitmap = BitmapUtils.rotateBitmap(bitmap, rotationDegrees);
                            }
                        } catch (Exception e) {
                            log("获取图片方向失败: " + e.getMessage());
                        }
                        /*----------------------竖拍处理 end-----------------------------*/

                        Message message = new Message();
                        // Code 1 hands the decoded bitmap to the handler; any exception earlier in
                        // this thread posts code 2 instead.
                        message.what = 1;
                        message.obj = bitmap;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        log(e.getMessage());
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }

        showCropView();
    }

    /**
     * Previous accelerometer reading in m/s², compared with each new event.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * False until the first event arrives, so that event is compared with itself and never
     * triggers focus.
     */
    private boolean initialized = false;
    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        if (!initialized) {
            lastX = x;
            lastY = y;
            lastZ = z;
            initialized = true;
        }

        float deltaX = Math.abs(lastX - x);
        float deltaY = Math.abs(lastY - y);
        float deltaZ = Math.abs(lastZ - z);
        // A change above 0.8 on any axis between two events triggers focus; x moving from 0.1 to
        // 1.0 is a delta of 0.9, so it fires.
        if (deltaX > 0.8 || deltaY > 0.8 || deltaZ > 0.8) {
            if (cameraPreview != null) {
                cameraPreview.autoFocus();
            }
        }

        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Not shown once the activity is finishing, so no dialog is opened on a window that is
     * closing.
     */
    private void showProgress() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage("处理中..");
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so every handler branch
     * can call it unconditionally.
     */
    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
