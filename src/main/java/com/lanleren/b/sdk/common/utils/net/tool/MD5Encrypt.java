/*
 * Computes the MD5 digest of a string, encoded with the platform default charset, and returns it
 * as 32 uppercase hex digits.
 */
package com.lanleren.b.sdk.common.utils.net.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Encrypt {
    /**
     * 生成md5摘要
     */
    public static String Encrypt(String sourceStr) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so -1 becomes 255 here; values under 16 then get a
                // leading zero so every byte gives two hex digits, e.g. 10 gives "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toUpperCase();
    }
    
}
