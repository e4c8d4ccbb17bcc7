/*
 * Signature pad view. Touch events build a single Path, which onDraw strokes in black; save draws
 * the same path onto a white bitmap and writes it out as a JPEG file. The painted flag is set by
 * moves and lifts and cleared by clear, which also empties the path, and isPainted reports it.
 */
package com.lanleren.b.sdk.common.view.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 手写签名板: 手指书写, clear 清除, isPainted 是否已书写, save 保存为图片文件
 */
public class SignView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    /**
     * Set on ACTION_MOVE and ACTION_UP; ACTION_DOWN alone leaves it unchanged.
     */
    private boolean painted;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture in the middle of a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Each stroke starts a new subpath, so earlier strokes remain in the same Path.
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point and ends at the midpoint between it and the
                // new point, which smooths the line; from (0,0), a move to (10,20) ends the curve
                // at (5,10).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                painted = true;
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the lift point, which the midpoint curves stop short of.
                path.lineTo(x, y);
                painted = true;
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        path.reset();
        painted = false;
        invalidate();
    }

    public boolean isPainted() {
        return painted;
    }

    /**
     * 保存为 JPEG (白底黑字) 到外部缓存目录的 cachePic 下, 返回文件路径; 失败时为 null
     */
    public String save() {
        // Before layout the view has no size, and Bitmap.createBitmap throws for a zero dimension,
        // so null is returned first.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so the white fill gives the saved image a white background whatever
        // the view shows.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        File dir = new File(getContext().getExternalCacheDir() + File.separator + "cachePic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A millisecond timestamp in the name gives each save its own file.
        File file = new File(dir, "sign_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // Recycled in finally, so the bitmap's pixels are released on both the success and the
            // failure path.
            bitmap.recycle();
        }
    }
}
