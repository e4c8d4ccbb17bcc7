// Stand-in for com.baidu.ocr.ui.camera.CameraActivity (OCR camera UI library): a plain camera screen that takes one picture.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview and a shutter button. The JPEG goes to the file named by the
 * {@code outputFilePath} extra; the result is RESULT_OK with the {@code contentType} extra handed
 * back (IDCardFront, IDCardBack, IDCardBody). No text recognition is done here.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";

    private Camera camera;
    private SurfaceHolder holder;
    private Button takeButton;
    private String outputFilePath;
    private String contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputFilePath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        // The content type is only handed back in the result; the library's own camera screen also
        // uses it to draw the matching card frame over the preview.
        contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        takeButton = new Button(this);
        takeButton.setText("拍照");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(takeButton, lp);
        setContentView(root);

        holder = preview.getHolder();
        holder.addCallback(this);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(90);
        camera.setParameters(parameters);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JPEG is saved and returned as soon as it is taken, with no crop or confirm step, whereas
     * the library's camera screen offers both before it returns.
     */
    private void takePicture() {
        if (camera == null) {
            return;
        }
        takeButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (data == null || data.length == 0 || !writePicture(data)) {
                    Toast.makeText(CameraActivity.this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
                    takeButton.setEnabled(true);
                    cam.startPreview();
                    return;
                }
                Intent result = new Intent();
                result.putExtra(KEY_CONTENT_TYPE, contentType);
                result.putExtra(KEY_OUTPUT_FILE_PATH, outputFilePath);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private boolean writePicture(byte[] jpeg) {
        if (outputFilePath == null) {
            return false;
        }
        File file = new File(outputFilePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(jpeg);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
