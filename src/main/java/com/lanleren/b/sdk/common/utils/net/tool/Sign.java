package com.lanleren.b.sdk.common.utils.net.tool;

/**
 * 签名生成及对签名进行处理的工具类
 */
public class Sign {

    public static String getSign(String transid, String reqtime, String custid, String servername) {
        String sign = null;
        try {
            // The first 10 characters of the uppercase MD5 of custid, appended as the last signed
            // field.
            String submitSign = MD5Encrypt.Encrypt(custid).substring(0, 10);
            // The sign is the lowercase MD5 of "transid|reqtime|custid|servername|submitSign". A null
            // field is appended as the text "null".
            sign = MD5Encrypt.Encrypt((new StringBuffer()).append(transid).append("|").append(reqtime)
                    .append("|").append(custid).append("|").append(servername).append("|").append(submitSign)
                    .toString()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" 签名生成失败！ "); //$NON-NLS-1$
        }
        return sign;
    }
}
