/*
 * Base class for OkHttp request classes. It provides one lazily built OkHttpClient shared by every
 * instance, a connectivity check to run before a request, and handlers that turn a raw body or an
 * IOException into HttpRequest callbacks. checkBeforeRequest gates a request on the network state,
 * onSuccess takes the response text and requestFailure takes the exception. Every outcome is
 * posted through mainHandler, and each posted task calls onHttpFinished before the result
 * callback.
 */
package com.lanleren.b.sdk.common.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lanleren.b.sdk.common.utils.ULogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Description : OkHttp 请求基类: 共用的 OkHttpClient, 请求前检查, 返回报文解析, 回调切回主线程.
 * 返回报文: {"code": 200, "message": "...", "data": {...}}, code 200 为成功.
 * 回调顺序: 先 onHttpFinished (请求结束), 再交出结果, 这样结果里发出的下一个请求的状态不会被覆盖.
 */
public abstract class UYouHttpClient {

    public static final int CODE_SUCCESS = 200;

    /**
     * Static, so a single client with its timeouts and connection pool is shared by all subclasses
     * and instances; getOkHttpClient builds it on first use.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread the response or
     * failure arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (UYouHttpClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a client.
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

    /**
     * 请求前检查网络. 不通过时回调错误并返回 false.
     */
    protected boolean checkBeforeRequest(Context ctx, HttpRequest httpRequest, int requestCode, String serviceName) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // The error is posted (onHttpFinished, then onHttpError), and false tells the caller
            // not to send the request.
            onError(httpRequest, requestCode, "网络不可用, 请检查网络");
            return false;
        }
        return true;
    }

    /**
     * 解析返回报文并在主线程回调
     */
    protected void onSuccess(final HttpRequest httpRequest, final int requestCode, final String response) {
        ULogger.w("UHttp", "│ response(" + requestCode + ") : " + response);
        final JSONObject json;
        try {
            // A body that is not a JSON object, including an empty one, goes to onError as a parse
            // error rather than to onHttpFailure.
            json = new JSONObject(response);
        } catch (Exception e) {
            onError(httpRequest, requestCode, "返回数据解析错误");
            return;
        }
        // A missing or non-numeric code becomes -1, so it is reported through onHttpFailure with
        // the message, or with "" when the message is absent.
        final int code = json.optInt("code", -1);
        final String message = json.optString("message", "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Finished is called first, so that a request started from inside the result
                // callback is not then marked finished by this one.
                httpRequest.onHttpFinished(requestCode);
                if (code == CODE_SUCCESS) {
                    httpRequest.onHttpSuccess(requestCode, json);
                } else {
                    httpRequest.onHttpFailure(requestCode, code, message);
                }
            }
        });
    }

    protected void requestFailure(Call call, String requestUrl, HttpRequest httpRequest, int requestCode, IOException e) {
        ULogger.e("UHttp", "│ failure(" + requestCode + ") : " + requestUrl + " " + e);
        onError(httpRequest, requestCode, getErrorMsg(e));
    }

    protected void onError(final HttpRequest httpRequest, final int requestCode, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                httpRequest.onHttpFinished(requestCode);
                httpRequest.onHttpError(requestCode, msg);
            }
        });
    }

    /**
     * Chooses the message by exception type: a timeout gets the retry text, an unknown host or
     * refused connection gets the check-network text, and anything else, including null, gets the
     * generic retry text.
     */
    protected String getErrorMsg(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时, 请重试";
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "网络连接失败, 请检查网络";
        }
        return "请求失败, 请重试";
    }
}
