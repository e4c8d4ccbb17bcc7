package com.ixvorio.register.activation.hx.methods;

import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.md5.Encrypt;

import org.xutils.http.RequestParams;

/**
 * 添加自定义头部
 */
public class RequestAddHeader {

    /**
     * @param token the user token ("" when there is none)
     * @param body  the exact body text sent ("" for a form or a GET)
     */
    public static void addHeader(String token, String body, RequestParams params) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = Encrypt.MD5(Constant.secretKey + timestamp + (body == null ? "" : body));
        params.setHeader("token", token == null ? "" : token);
        params.setHeader("timestamp", timestamp);
        params.setHeader("sign", sign);
    }
}
