/*
 * Singleton HTTP client that sends one service request per call on a new background thread. The
 * caller's body and a device-info header are joined into one JSON, which is URL-encoded and
 * RSA-encrypted, then posted with OkHttp. In normal mode the encrypted value sits inside a signed
 * "tcp"/"svc" envelope sent as the "params" form field. In debug mode the encrypted JSON is posted
 * as a JSON body to the URL with serviceName appended. Results go back through the parent's
 * onSuccess, requestFailure and onError, tagged with the caller's requestCode.
 */
package com.lanleren.b.sdk.activate.base;

import android.content.Context;
import android.os.Build;

import com.lanleren.b.sdk.common.utils.DeviceIdUtils;
import com.lanleren.b.sdk.common.utils.PhoneUtils;
import com.lanleren.b.sdk.common.utils.RSAUtils;
import com.lanleren.b.sdk.common.utils.ULogger;
import com.lanleren.b.sdk.common.utils.net.HttpRequest;
import com.lanleren.b.sdk.common.utils.net.UYouHttpClient;
import com.lanleren.b.sdk.common.utils.net.tool.Sign;
import com.lanleren.b.sdk.common.utils.net.tool.StringUtil;
import com.lanleren.b.sdk.common.utils.net.tool.TransactionUtil;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 单例HTTP请求工具类
 */

public class ActivateRequester extends UYouHttpClient {

    //是否使用测试模式发送请求
    private static boolean debug;

    /**
     * Created lazily by getInstance, and the constructor is private, so this holds the only
     * instance.
     */
    private static ActivateRequester instance;

    /**
     * Checks twice with a lock on UYouHttpClient.class between the checks, so concurrent first
     * calls create just one instance.
     */
    public static ActivateRequester getInstance() {
        if (instance == null) {
            synchronized (UYouHttpClient.class) {
                if (instance == null) {
                    instance = new ActivateRequester();
                }
            }
        }
        return instance;
    }

    private ActivateRequester() {
    }

    /**
     * Nothing happens unless checkBeforeRequest passes. The method then returns at once, since the
     * work runs on a new thread and the network call is itself enqueued asynchronously. tag, if
     * given, is attached to the OkHttp request.
     */
    public void sendRequest(final Context ctx, final Object tag,
                            final int requestCode,
                            final String serviceName,
                            JSONObject jsonBody,
                            JSONObject jsonHeader,
                            final HttpRequest httpRequest) {
        if (checkBeforeRequest(ctx, httpRequest, requestCode, serviceName)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Request.Builder builder = new Request.Builder();
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");//creat JSON type
                    RequestBody body = null;
                    FormBody.Builder bodyBuilder = null;

                    // In debug mode serviceName is appended to this URL. In normal mode the
                    // service name travels only inside the signed envelope.
                    String httpsUrl = "http://api.example:13000/openForm/PubOpenService";// 正式模式
                    if (debug) {
                        httpsUrl = httpsUrl + serviceName;// 测试模式
                    }
                    ULogger.w("UHttp", "\u250c\u2500\u2500\u2500\u2500\u2500\u2500 Request \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
                    final String requestUrl = httpsUrl;

                    final JSONObject reqJsonBody = new JSONObject();

                    try {
                        // A caller-supplied header object is modified in place. The device fields
                        // below replace any keys of the same name the caller set.
                        final JSONObject headerJson = jsonHeader == null ? new JSONObject() : jsonHeader;
                        String imei = DeviceIdUtils.getIMEI(ctx);
                        String simNumber = PhoneUtils.getSimNumber(ctx);
                        headerJson.put("version", "1.0.0");
                        headerJson.put("imei", imei);
                        headerJson.put("client_type", "android_" + android.os.Build.MODEL);
                        headerJson.put("screen_height", PhoneUtils.getScreenHeight(ctx));
                        headerJson.put("screen_width", PhoneUtils.getScreenWidth(ctx));
                        headerJson.put("sim_number", simNumber);
                        headerJson.put("ip", StringUtil.checkNull(PhoneUtils.getIPAddress(ctx)));
                        reqJsonBody.put("header", headerJson);
                        reqJsonBody.put("body", jsonBody == null ? new JSONObject() : jsonBody);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ULogger.w("UHttp", "│ URL: " + requestUrl);
                    final String bodyContentStr = reqJsonBody.toString();
                    ULogger.w("UHttp", "│ body : " + bodyContentStr);
                    ULogger.w("UHttp", "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");

                    JSONObject jsonData = new JSONObject();
                    try {
                        // The serialized envelope is URL-encoded first and the encoded text is
                        // then RSA-encrypted with the embedded public key. The result is stored
                        // under "request", and on any exception jsonData stays empty but is still
                        // sent.
                        String body_ = URLEncoder.encode(bodyContentStr, "UTF-8");
                        //加密
                        String requestStr = RSAUtils.RSAEncode(RSAUtils.getPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCR9rs0NHnn2BCQZBCGBoEYfvrs88VLGwV/3+qAOnlyBB8YxyjCAn0AGpaJK5UfHAQyyx6HWUJWqKG6QOFR78bdhUBmQNDPUTQTsHolwC9C3WdHU+SYazSfNDyHFukn/zhWIDNL8tzX2+6BItJ6YsoIv9XlIFeguZLC1ysZGxmOTQIDAQAB"), body_);
                        jsonData.put("request", requestStr);
                    } catch (Exception e) {
                    }
                    JSONObject params = new JSONObject();
                    // Normal mode only. The signature is computed by Sign.getSign from transid,
                    // reqtime, custid and serviceName, and those same values are placed beside it
                    // in the "tcp" node, while "svc.data" carries the encrypted jsonData.
                    if (!debug) {
                        JSONObject param = new JSONObject();
                        JSONObject svc = new JSONObject();
                        try {
                            String transid = TransactionUtil.getTransid();
                            String reqtime = StringUtil.getEightTimeStamp();
                            String custid = "YOUR_CUST_ID";
                            String sign = Sign.getSign(transid, reqtime, custid, serviceName);
                            //param节点数据
                            param.put("transid", transid);
                            param.put("reqtime", reqtime);
                            param.put("remark", "");
                            param.put("custid", custid);
                            param.put("servername", serviceName);
                            param.put("sign", sign);
                            //svc节点数据
                            svc.put("data", jsonData);
                            //拼接整个json--params--jsonStr
                            params.put("tcp", param);
                            params.put("svc", svc);
                        } catch (Exception e) {
                        }
                    }

                    // In debug mode params was never filled, so this logs "{}".
                    ULogger.w("UHttp", params.toString());
                    // Debug sends the encrypted jsonData itself as application/json. Normal mode
                    // sends the whole signed envelope as a single form field named "params".
                    if (debug) {
                        body = RequestBody.create(JSON, jsonData.toString());
                    } else {
                        bodyBuilder = new FormBody.Builder();
                        bodyBuilder.add("params", params.toString());
                    }

                    try {
                        if (tag != null) {
                            builder.tag(tag);
                        }
                        Request request = null;
                        // Both branches post to httpsUrl, which holds the same value as requestUrl
                        // used in the failure reports.
                        if (debug) {
                            request = builder.post(body).url(httpsUrl).build();
                        } else {
                            request = builder.post(bodyBuilder.build()).url(httpsUrl).build();
                        }

                        // Callbacks run on OkHttp's own threads, not on the UI thread or this
                        // worker thread.
                        getOkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                requestFailure(call, requestUrl, httpRequest, requestCode, e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-2xx status is closed and reported as a failure, e.g. a 404
                                // reply gives an IOException with message "HTTP 404".
                                if (!response.isSuccessful()) {
                                    response.close();
                                    requestFailure(call, requestUrl, httpRequest, requestCode, new IOException("HTTP " + response.code()));
                                    return;
                                }
                                // The whole body is read as text and passed unchanged to
                                // onSuccess, and no decryption is applied here.
                                String string = response.body().string();
                                onSuccess(httpRequest, requestCode, string);
                            }
                        });
                    } catch (Exception e) {
                        // Errors while building or enqueuing the request are sent to onError with
                        // the text from getErrorMsg.
                        e.printStackTrace();
                        onError(httpRequest, requestCode, getErrorMsg(e));
                    }
                }
            }).start();
        }
    }
}
