package com.ixvorio.register.activation.hx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uri工具
 */
public class UriUtils {

    /**
     * @return the file: uri of the file at filePath
     */
    public static Uri getUriFromFilePath(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * @return the picture at uri, or null when it cannot be read
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            LogUtils.e("UriUtils", e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do
                }
            }
        }
    }
}
