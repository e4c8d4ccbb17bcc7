package com.ixvorio.register.activation.hx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;

/**
 * 图片工具
 */
public class PhotoUtil {

    /**
     * Loads the picture at path as a thumbnail of width x height (decoded at a reduced size, then
     * cropped to fit).
     *
     * @return the thumbnail, or null when the file is not a picture
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int be = Math.min(options.outWidth / width, options.outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = be < 1 ? 1 : be;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * @return the picture scaled down by scale in each direction (scale 2: half the width and
     *         height), or null for null
     */
    public static Bitmap Bitmap2Small(Bitmap bitmap, int scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(1f / scale, 1f / scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @return the picture at path at full size, or null when it is not a picture
     */
    public static Bitmap GetBitmapByPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
