/*
 * Records finger strokes as black ink on a white bitmap the size of the view, and writes that
 * bitmap to JPEG files. A press stamps one filled circle; each move or lift stamps circles along
 * the segment from the previous point, copying pixel rows straight into the bitmap. The bitmap
 * exists only after onSizeChanged, and each resize starts a blank one.
 */
package com.ixvorio.register.activation.hx.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 手写签名板
 */
public class SignatureView extends View {
    //笔迹半径(px)
    private int radius;
    //签名图片，白底黑字
    private Bitmap signBitmap;
    /**
     * One row of black pixels as wide as the bitmap, used as the source for each setPixels call.
     */
    private int[] inkRow = new int[0];
    private float lastX, lastY;
    //是否已签名
    private boolean isSign = false;
    private signatureActionInterface mInterface;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels, at least 2; on a density-2 screen it is 6 px.
        radius = Math.max(2, (int) (3 * getResources().getDisplayMetrics().density));
    }

    public void setInterface(signatureActionInterface mInterface) {
        this.mInterface = mInterface;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // Recreated on each size change, which drops any signature drawn so far; inkRow is
            // resized too, so a span never outruns it.
            signBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            signBitmap.eraseColor(Color.WHITE);
            inkRow = new int[w];
            Arrays.fill(inkRow, Color.BLACK);
            isSign = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (signBitmap != null) {
            canvas.drawBitmap(signBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A press stamps a dot and reports 0 to the interface, but it does not set isSign;
                // only a move or a lift does.
                dot(x, y);
                if (mInterface != null) {
                    mInterface.getFingureAction(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                line(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                isSign = true;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    //两点之间连续画点
    private void line(float x0, float y0, float x1, float y1) {
        // Dots are half a radius apart (at least 1 px), so the circles overlap into a line: radius
        // 6 over a 30 px move gives step 3 and 10 dots.
        float step = Math.max(1f, radius / 2f);
        int n = Math.max(1, (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step));
        for (int i = 1; i <= n; i++) {
            dot(x0 + (x1 - x0) * i / n, y0 + (y1 - y0) * i / n);
        }
    }

    //画一个圆点
    private void dot(float cx, float cy) {
        if (signBitmap == null) {
            return;
        }
        int w = signBitmap.getWidth();
        int h = signBitmap.getHeight();
        for (int dy = -radius; dy <= radius; dy++) {
            int y = (int) cy + dy;
            if (y < 0 || y >= h) {
                continue;
            }
            // Half-width of the circle at row offset dy, from x² + dy² ≤ r²: radius 6 and dy 3
            // give sqrt(27), truncated to 5, so 11 pixels.
            int half = (int) Math.sqrt(radius * radius - dy * dy);
            int left = Math.max(0, (int) cx - half);
            // Clipping keeps setPixels inside the bitmap near its edges; a span wholly outside
            // leaves right < left and is skipped.
            int right = Math.min(w - 1, (int) cx + half);
            if (right >= left) {
                signBitmap.setPixels(inkRow, 0, w, left, y, right - left + 1, 1);
            }
        }
    }

    /**
     * 清除签名
     */
    public void clear() {
        if (signBitmap != null) {
            signBitmap.eraseColor(Color.WHITE);
        }
        isSign = false;
        invalidate();
    }

    public boolean isSign() {
        return isSign;
    }

    /**
     * 保存签名为JPG
     */
    public void saveJPG_After(String filePath) {
        writeJpg(signBitmap, filePath, 100);
    }

    /**
     * 压缩签名图片：读取filePath，缩小一半后写入newFilePath
     */
    public void bFactory(String filePath, String newFilePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return;
        }
        // Halves both sides, never below 1 px.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                Math.max(1, bitmap.getHeight() / 2), true);
        writeJpg(small, newFilePath, 80);
        bitmap.recycle();
        if (small != bitmap) {
            small.recycle();
        }
    }

    private void writeJpg(Bitmap bitmap, String filePath, int quality) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
