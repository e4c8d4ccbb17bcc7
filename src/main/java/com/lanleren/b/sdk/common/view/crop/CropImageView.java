/*
 * Custom view that draws a bitmap scaled to fit and centred, dims everything outside a crop
 * rectangle, and lets the user drag the rectangle or resize it by its corners. The rectangle is
 * kept in bitmap pixel coordinates. onDraw and findTouchArea therefore map it to view coordinates
 * through scale() and the offsets, and touch deltas are divided by the scale before moveFrame or
 * resizeFrame apply them. setImageBitmap, setCropMode and rotateImage each recompute the frame
 * through resetFrame, and getCroppedBitmap cuts the bitmap along the current frame.
 */
package com.lanleren.b.sdk.common.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 图片裁剪控件: 居中显示图片, 上面一个可移动 (拖动框内) 和缩放 (拖动四角) 的裁剪框.
 * 裁剪框以图片像素坐标保存, getCroppedBitmap 取框内的图片.
 */
public class CropImageView extends View {

    /**
     * Frame aspect ratio as width:height. FREE uses 0 to mean no ratio, which resetFrame and
     * resizeFrame detect with ratioX > 0.
     */
    public enum CropMode {
        FREE(0, 0), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private static final float FRAME_SCALE = 0.8f;
    /**
     * Touch targets; ACTION_DOWN picks one, and touchArea holds it until the gesture ends.
     */
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    private Bitmap bitmap;
    /** 裁剪框, 图片像素坐标 */
    private final RectF frame = new RectF();
    private CropMode cropMode = CropMode.FREE;
    /**
     * Handle radius in view pixels; it is drawn and also counts toward the grab reach.
     */
    private float handleSize;
    /**
     * Extra radius in view pixels around each handle that still grabs it.
     */
    private float touchPadding;
    /**
     * Smallest frame side in view pixels; resizeFrame divides it by the scale to compare it with
     * the frame in image pixels.
     */
    private float minFrameSize;

    private int touchArea = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are in dp and are converted with the screen density; at density 2 this
        // gives a 16px handle radius and a 100px minimum frame.
        float density = context.getResources().getDisplayMetrics().density;
        handleSize = 8 * density;
        touchPadding = 16 * density;
        minFrameSize = 50 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        overlayPaint.setColor(0xAA000000);
        handlePaint.setColor(Color.WHITE);
    }

    public void setHandleSizeInDp(int dp) {
        handleSize = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setTouchPaddingInDp(int dp) {
        // Takes effect on the next ACTION_DOWN; no redraw is needed because the reach is not
        // drawn.
        touchPadding = dp * getResources().getDisplayMetrics().density;
    }

    public void setMinFrameSizeInPx(int px) {
        // Unlike the other setters, this value is already in pixels and is stored as is.
        minFrameSize = px;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees.degrees);
        // A 90-degree rotation produces a new bitmap with width and height swapped, so resetFrame
        // recomputes the frame for the new size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotate, true);
        resetFrame();
    }

    /**
     * 裁剪框内的图片; 没有图片时为 null
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        // Rounds the frame to whole pixels and clamps it to the bitmap. Example: a frame from 10.4
        // to 210.6 on an image 200 pixels wide gives left 10 and width min(190, 200) = 190.
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height()));
        // A frame that lies entirely outside the bitmap returns null instead of reaching
        // createBitmap with a non-positive size.
        if (width <= 0 || height <= 0) return null;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** 裁剪框回到图片中央, 按比例取最大的框再缩小到 80% */
    private void resetFrame() {
        if (bitmap == null) {
            invalidate();
            return;
        }
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float w = bw;
        float h = bh;
        if (cropMode.ratioX > 0) {
            // Keeps the ratio by shortening the side that is too long. For 16:9 on a 1000x1000
            // image, 1000*9 > 1000*16 is false, so h = 1000*9/16 = 562.5. At 80% the frame is
            // 800x450 with its top-left at (100, 275).
            if (bw * cropMode.ratioY > bh * cropMode.ratioX) {
                w = bh * cropMode.ratioX / cropMode.ratioY;
            } else {
                h = bw * cropMode.ratioY / cropMode.ratioX;
            }
        }
        w *= FRAME_SCALE;
        h *= FRAME_SCALE;
        frame.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    /** 图片在控件中的缩放比例 (居中完整显示); 尚未布局时为 0 */
    private float scale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return 0;
        // Scales the image to fit inside the view by taking the smaller of the two ratios. A
        // 1000x2000 image in a 500x800 view gives min(0.5, 0.4) = 0.4. A result of 0 makes onDraw
        // draw nothing and onTouchEvent ignore touches.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    /**
     * Only called after scale() returned non-zero, which guarantees there is a bitmap. With the
     * example above, the offset is (500 - 400) / 2 = 50.
     */
    private float offsetX(float scale) {
        return (getWidth() - bitmap.getWidth() * scale) / 2;
    }

    private float offsetY(float scale) {
        return (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = scale();
        if (scale == 0) return;
        float dx = offsetX(scale);
        float dy = offsetY(scale);
        // Scales first and then translates, so the offset is in view pixels rather than image
        // pixels.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, null);

        float l = dx + frame.left * scale;
        float t = dy + frame.top * scale;
        float r = dx + frame.right * scale;
        float b = dy + frame.bottom * scale;
        // Four dark bands: full-width bands above and below the frame, plus left and right strips
        // only between its top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), t, overlayPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, t, l, b, overlayPaint);
        canvas.drawRect(r, t, getWidth(), b, overlayPaint);
        canvas.drawRect(l, t, r, b, framePaint);
        canvas.drawCircle(l, t, handleSize, handlePaint);
        canvas.drawCircle(r, t, handleSize, handlePaint);
        canvas.drawCircle(l, b, handleSize, handlePaint);
        canvas.drawCircle(r, b, handleSize, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale = scale();
        if (scale == 0) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = findTouchArea(x, y, scale);
                lastX = x;
                lastY = y;
                // Only a grab on the frame or a handle stops a parent from intercepting the
                // gesture. Returning false for NONE means the view receives none of the later
                // events of that gesture.
                if (touchArea != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return touchArea != NONE;
            case MotionEvent.ACTION_MOVE:
                // Converts view-pixel movement into image pixels; a 40px drag at scale 0.4 moves
                // the frame 100 image pixels.
                float ix = (x - lastX) / scale;
                float iy = (y - lastY) / scale;
                if (touchArea == MOVE) {
                    moveFrame(ix, iy);
                } else if (touchArea != NONE) {
                    resizeFrame(touchArea, ix, iy, scale);
                }
                // Deltas are measured from the previous event, so each move applies only the step
                // since then.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private int findTouchArea(float x, float y, float scale) {
        float dx = offsetX(scale);
        float dy = offsetY(scale);
        float l = dx + frame.left * scale;
        float t = dy + frame.top * scale;
        float r = dx + frame.right * scale;
        float b = dy + frame.bottom * scale;
        // Corners are tested before the interior, so a touch near a corner resizes even when it
        // also falls inside the frame. On a small frame where the reaches overlap, the test order
        // decides: left-top, right-top, left-bottom, then right-bottom.
        float reach = handleSize + touchPadding;
        if (near(x, y, l, t, reach)) return LEFT_TOP;
        if (near(x, y, r, t, reach)) return RIGHT_TOP;
        if (near(x, y, l, b, reach)) return LEFT_BOTTOM;
        if (near(x, y, r, b, reach)) return RIGHT_BOTTOM;
        if (x >= l && x <= r && y >= t && y <= b) return MOVE;
        return NONE;
    }

    private static boolean near(float x, float y, float px, float py, float reach) {
        // Compares squared distances, so no square root is needed.
        return (x - px) * (x - px) + (y - py) * (y - py) <= reach * reach;
    }

    private void moveFrame(float dx, float dy) {
        // Clamps the step so the frame stops at the bitmap edge and keeps its size; with left at
        // 5, a step of -20 becomes -5.
        dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
        dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    /** 拖动一角缩放, 对角不动; 保持比例, 不出图片, 不小于最小尺寸 */
    private void resizeFrame(int corner, float dx, float dy, float scale) {
        // The opposite corner is the anchor. Size grows when the dragged corner moves away from
        // it, so a left corner adds -dx to the width.
        boolean left = corner == LEFT_TOP || corner == LEFT_BOTTOM;
        boolean top = corner == LEFT_TOP || corner == RIGHT_TOP;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float w = frame.width() + (left ? -dx : dx);
        float h = frame.height() + (top ? -dy : dy);
        // Room between the anchor and the bitmap edge on the dragged side.
        float maxW = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : bitmap.getHeight() - anchorY;
        if (cropMode.ratioX > 0) {
            float rx = cropMode.ratioX;
            float ry = cropMode.ratioY;
            // Takes the larger of the two requested sizes measured as a width, derives the height
            // from the ratio, then cuts both back along the ratio if either exceeds the room.
            // Example at 16:9 with maxW 500 and maxH 300: w 600 is cut to 500, giving h 281.25,
            // which fits.
            w = Math.max(w, h * rx / ry);
            h = w * ry / rx;
            if (w > maxW) {
                w = maxW;
                h = w * ry / rx;
            }
            if (h > maxH) {
                h = maxH;
                w = h * rx / ry;
            }
        } else {
            w = Math.min(w, maxW);
            h = Math.min(h, maxH);
        }
        float min = minFrameSize / scale;
        // A result below the minimum leaves the frame unchanged instead of clamping it, so the
        // drag stops at the limit. A 100px minimum at scale 0.4 means 250 image pixels.
        if (w < min || h < min) return;
        // Rebuilds the frame from the fixed anchor, so the opposite corner stays in place.
        frame.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
