// Stand-in for com.baidu.ocr.ui.util.ShuiYinImageUtil (OCR camera UI library): draws a text watermark onto a picture.
package com.baidu.ocr.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ShuiYinImageUtil {

    /**
     * Draws {@code text} at the bottom left of a copy of {@code bitmap}.
     *
     * @param size          text size in dp
     * @param color         text colour (ARGB)
     * @param paddingLeft   distance from the left edge in dp
     * @param paddingBottom distance from the bottom edge in dp
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size, int color,
                                              int paddingLeft, int paddingBottom) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp2px(context, size));
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = dp2px(context, paddingLeft);
        int y = bitmap.getHeight() - dp2px(context, paddingBottom) - bounds.bottom;
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap marked = bitmap.copy(config, true);
        Canvas canvas = new Canvas(marked);
        canvas.drawText(text, x, y, paint);
        return marked;
    }

    private static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
