package com.lanleren.b.sdk.common.utils.net;

import org.json.JSONObject;

/**
 * 请求结果回调, 全部在主线程回调. 每个请求结束时先回调 onHttpFinished, 再回调结果.
 */
public interface HttpRequest {

    /**
     * 服务端返回成功 (code 200), json 为整个返回报文
     */
    void onHttpSuccess(int requestId, JSONObject json);

    /**
     * 服务端返回了其他 code, msg 为返回的 message
     */
    void onHttpFailure(int requestId, int code, String msg);

    /**
     * 请求未能完成 (网络错误, 返回无法解析等)
     */
    void onHttpError(int requestId, String httpError);

    void onHttpFinished(int requestId);
}
