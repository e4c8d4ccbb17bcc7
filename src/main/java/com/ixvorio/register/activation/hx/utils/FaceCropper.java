package com.ixvorio.register.activation.hx.utils;

import android.graphics.Rect;

/**
 * 人脸裁剪
 */
public class FaceCropper {

    /**
     * Cuts rect out of a picture given as ARGB pixels.
     *
     * @param argb  the picture's pixels, row by row
     * @param width the picture's width (the length of a row in argb)
     * @param rect  the part to cut, inside the picture
     * @return the part's pixels, row by row (rect.width() a row)
     */
    public static int[] crop(int[] argb, int width, Rect rect) {
        int w = rect.width();
        int h = rect.height();
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(argb, (rect.top + y) * width + rect.left, out, y * w, w);
        }
        return out;
    }
}
