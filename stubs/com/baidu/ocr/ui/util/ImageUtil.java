// Stand-in for com.baidu.ocr.ui.util.ImageUtil (OCR camera UI library): shrinks a picture until its JPEG fits a size.
package com.baidu.ocr.ui.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * Scales the bitmap down until its JPEG at full quality (how the callers write it) takes at
     * most {@code kb} kilobytes; returns the bitmap itself when it already fits.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int kb) {
        long limit = kb * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap result = bitmap;
        while (true) {
            out.reset();
            result.compress(Bitmap.CompressFormat.JPEG, 100, out);
            if (out.size() <= limit || result.getWidth() <= 16 || result.getHeight() <= 16) {
                return result;
            }
            double scale = Math.max(0.5, Math.sqrt((double) limit / out.size()) * 0.95);
            int width = Math.max(16, (int) (result.getWidth() * scale));
            int height = Math.max(16, (int) (result.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            if (result != bitmap) {
                result.recycle();
            }
            result = scaled;
        }
    }
}
