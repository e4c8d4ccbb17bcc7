/*
 * Shows a notification page in a WebView for the user to read and sign, then uploads a screenshot
 * of that page and submits the order. Each page load sends a sign header, the MD5 of
 * Constant.secretKey followed by the current milliseconds, together with that timestamp. Each load
 * also registers this activity as the JavaScript object "android", so the page can call sign() to
 * open SignatureActivity. When that screen closes, onRestart reloads the page with the stored
 * signature id and time if Constant.OLD_MSG is "1". Submitting needs both a signature and a ticked
 * agreement; it captures the WebView as a JPEG, uploads it, and on success submitOrder posts the
 * order with the file name returned by the server.
 */
package com.ixvorio.register.activation.hx.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.BaseActivity;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.md5.Encrypt;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.activation.hx.utils.ResultUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 提交签名
 */
public class SignInformActivity extends BaseActivity implements View.OnClickListener{
    private Button but_submit;
    /**
     * Taken from Constant.ACTIONID at creation. submitOrder reads entries 0 and 1, so the list
     * needs at least two items.
     */
    private List<String> actionPicId;
    /**
     * File name returned by the screenshot upload, sent as accessprotocol in submitOrder. It stays
     * null if the upload response cannot be parsed.
     */
    private String picnamehand;
    private String URL;
    private WebView webview;
    /**
     * Reused by the type "2" branch of onRestart, which keeps the timestamp built in
     * pageLoadingTwo.
     */
    private Map<String,String> header;
    /**
     * Set only by a successful upload and read in that upload's onFinished to choose between
     * submitOrder and resetting the button. submitOrder clears it again.
     */
    private boolean ifsuccess = false;
    private LinearLayout ll_seen_agreement;
    private boolean isRead = false;
    /**
     * Becomes true only in onRestart when the signature screen reported a match. Submit is refused
     * until it and isRead are both true.
     */
    private boolean isSignature = false;
    private ImageView iv_selected;
    private ImageView tittleimageview;//logo

    private String type = "";
    private String phonenumber = "";
    private String order_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw must run before any WebView exists, which is why it comes
        // before setContentView inflates the layout. It lets capturePicture record the whole
        // document rather than only the visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_sign);
        findviewbyid();
        Intent extraintent = getIntent();
        if (extraintent != null) {
            // type becomes "1" whenever an Intent is present. Branch "1" uses Constant.JHPHONE and
            // pageLoading; branch "2" reads the phone and order_id extras and uses pageLoadingTwo.
            type = "1";
        }
        if (type.equals("1")) {
            phonenumber = Constant.JHPHONE;
            pageLoading();
        } else if (type.equals("2")) {
            if (extraintent != null) {
                phonenumber = extraintent.getStringExtra("phone");
                order_id = extraintent.getStringExtra("order_id");
            }
            pageLoadingTwo();
        }
    }

    //重启时执行
    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this screen re-enables the submit button, whatever the signature
        // outcome.
        setSubmitBtnBg();
        // SignatureActivity sets OLD_MSG to "1" after the server confirms the handwriting.
        // findviewbyid clears OLD_MSG at creation, so only a signature made during this visit
        // counts.
        if (Constant.OLD_MSG.equals("1")) {
            isSignature = true;
            if (type.equals("1")) {
                URL = "https://api.service.example/api/html/notificationSign"
                        +"?userSign=" + Constant.OLD_USER_SIGN
                        +"&userSignTime=" + Constant.OLD_USER_SIGN_TIME;

                // A fresh timestamp and sign are built, because the header pair is derived from
                // the time of each load.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String sign = Encrypt.MD5(Constant.secretKey + timeStamp);

                header = new HashMap<>();
                header.put("sign", sign);
                header.put("timestamp", timeStamp);

                webview.loadUrl(URL, header);
                webview.addJavascriptInterface(this, "android");
                Log.d("onSuccess", "URL");
            } else if (type.equals("2")) {
                // Appends the signature id and time to the current URL and reuses the header from
                // pageLoadingTwo.
                URL = URL +"?userSign="+Constant.OLD_USER_SIGN+"&userSignTime="+Constant.OLD_USER_SIGN_TIME;
                webview.loadUrl(URL, header);
            }
        }
    }

    private void findviewbyid() {
        actionPicId = Constant.ACTIONID;
        ll_seen_agreement = findViewById(R.id.ll_seen_agreement);
        ll_seen_agreement.setOnClickListener(this);
        iv_selected = findViewById(R.id.iv_selected);
        but_submit = findViewById(R.id.but_submit);
        but_submit.setOnClickListener(this);
        webview = findViewById(R.id.webview);
        //页面数据加载
        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on for the page to call the "android" interface's sign method.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true); // 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具
        webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);
        // Cleared here so that onRestart sees only a value written by SignatureActivity after this
        // screen was created.
        Constant.OLD_MSG = "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the agreement row toggles isRead and swaps the checkbox image to match.
        if (id == R.id.ll_seen_agreement) {
            if (isRead) {
                isRead = false;
                iv_selected.setImageDrawable(getResources().getDrawable(R.mipmap.signature_uncheck));
            } else {
                isRead = true;
                iv_selected.setImageDrawable(getResources().getDrawable(R.mipmap.signature_selected));
            }
        } else if (id == R.id.but_submit) {//提交
            // The signature is checked before the agreement, so an unsigned user sees the
            // signature message first.
            if (!isSignature) {
                showToast("请签名后操作");
            } else if (!isRead) {
                showToast("请阅读告知书后操作");
            } else {
                // The button is disabled while capture and upload run so it cannot be pressed
                // twice. setSubmitBtnBg re-enables it on every failure path.
                but_submit.setEnabled(false);
                but_submit.setBackgroundColor(getResources().getColor(R.color.normal_color));
                Bitmap waterBitmap = captureWebView(webview);
                // capturePicture reports zero width or height when the page has no content size,
                // for example before layout, and then no bitmap is made.
                if (waterBitmap == null) {
                    showToast("提交失败");
                    setSubmitBtnBg();
                    return;
                }
                // The file name is the current milliseconds plus ".jpg", for example
                // 123456789.jpg, and the same name is sent as fileName to the server.
                String filename = System.currentTimeMillis() + ".jpg";
                String filepath = saveBitmap(waterBitmap,filename);
                upLoadFile(filename,filepath);
            }
        }
    }

    private void pageLoading() {
        URL = "https://api.service.example/api/html/notificationSign";
        String timeStamp = String.valueOf(System.currentTimeMillis());
        System.out.println(timeStamp + "9999999999999999");
        // Same sign scheme as every load: the MD5 of secretKey concatenated with the millisecond
        // string, sent alongside that string as timestamp.
        String sign = Encrypt.MD5(Constant.secretKey + timeStamp);

        header = new HashMap<>();
        header.put("sign", sign);
        header.put("timestamp", timeStamp);

        webview.loadUrl(URL, header);
        webview.addJavascriptInterface(this, "android");
    }

    /**
     * Loads the same page and headers as pageLoading; the phone and order_id read in onCreate stay
     * in their fields.
     */
    private void pageLoadingTwo() {
        URLEncoder.encode(Constant.OLD_USER_NAME);

        URL = "https://api.service.example/api/html/notificationSign";

        Log.d("URL", URL);
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String sign = Encrypt.MD5(Constant.secretKey + timeStamp);

        header = new HashMap<>();
        header.put("sign", sign);
        header.put("timestamp", timeStamp);

        webview.loadUrl(URL, header);
        webview.addJavascriptInterface(this, "android");
    }

    @JavascriptInterface
    public void sign(String data){
        Intent intent = new Intent(SignInformActivity.this,SignatureActivity.class);
        startActivity(intent);
    }

    /**
     * 获取webview界面截图,
     */
    private Bitmap captureWebView(WebView webView) {
        // RGB_565 takes 2 bytes per pixel, so a 1080 by 5000 page needs about 10.8 MB (1080 × 5000
        // × 2 = 10,800,000 bytes).
        Picture snapShot = webView.capturePicture();
        int width = snapShot.getWidth();
        int height = snapShot.getHeight();
        if (width > 0 && height > 0) {
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            snapShot.draw(c);//截取到的webview放入到bitmap中
            return b;
        } else {
            return null;
        }
    }

    /**
     * Writes a JPEG at quality 80 into the app's internal files directory. An IOException is only
     * printed and the path is still returned, so upLoadFile may then be given a missing or partial
     * file.
     */
    private String saveBitmap(Bitmap mBitmap,String filename) {
        String savePath = getFilesDir().getAbsolutePath();
        File filePic = new File(savePath, filename);

        try (FileOutputStream fos = new FileOutputStream(filePic)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return savePath + File.separator + filename;
    }

    //签名图片上传
    public void upLoadFile(String filedname,String filepath) {
        // The waiting dialog opened here is dismissed in onFinished on failure, or in
        // submitOrder's onFinished after success.
        showWaiteWithText(getResources().getString(R.string.showwait));

        RequestParams urlparams = new RequestParams("https://api.service.example/api/uploadFileSas");
        urlparams.setConnectTimeout(30 * 1000);
        urlparams.setReadTimeout(30*1000);
        // Thirty-second connect and read timeouts with at most one retry. The file name goes in
        // the query string; fechType "1", type "3" and the file go in the multipart body.
        urlparams.setMaxRetryCount(1);
        urlparams.setMultipart(true);
        urlparams.addQueryStringParameter("fileName", filedname);
        urlparams.addBodyParameter("fechType", "1");
        urlparams.addBodyParameter("type", "3");
        RequestAddHeader.addHeader("1", "",urlparams);
        urlparams.addBodyParameter("clientFile", new File(filepath), null);
        x.http().post(urlparams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("onSuccess", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                // Code 200 marks the upload as successful even if parsing datas then fails, in
                // which case picnamehand stays null. org.json's put removes a key given a null
                // value, so accessprotocol would then be left out of the order body.
                if (bean.getCode() == 200) {
                    ifsuccess = true;
                    try {
                        JSONObject obj = new JSONObject(bean.getDatas());
                        picnamehand = obj.getString("picnamehand");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("onError", ex.toString());
                showToast("提交失败");
                setSubmitBtnBg();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                setSubmitBtnBg();
            }

            @Override
            public void onFinished() {
                LogUtils.d("onFinished", "onFinished");
                // onFinished runs after success, error or cancel. Chaining here means submitOrder
                // starts only once onSuccess has set ifsuccess, and every other outcome dismisses
                // the dialog and restores the button.
                if (ifsuccess) {
                    submitOrder();
                } else {
                    dismissWaitDialog();
                    setSubmitBtnBg();
                }
            }
        });
    }


    //提交订单
    private void submitOrder() {
        // Reset first so a later submit's upload starts from false.
        ifsuccess = false;
        RequestParams urlparams = new RequestParams("https://api.service.example//api/user/submitOrderReservationPay");
        urlparams.setCharset("UTF-8");
        JSONObject json = new JSONObject();
        try {
            // The order body carries Constant.ORDERID, Constant.PICNAMEHAND, the first two action
            // picture ids and the uploaded notice file name.
            json.put("orderId", Constant.ORDERID);
            json.put("piclivebest", Constant.PICNAMEHAND);
            json.put("piclivestdA", actionPicId.get(0));
            json.put("piclivestdB", actionPicId.get(1));
            json.put("accessprotocol", picnamehand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is sent as raw JSON text, and the same string is passed to
        // RequestAddHeader.addHeader.
        urlparams.setBodyContent(json.toString());

        RequestAddHeader.addHeader("", json.toString(), urlparams);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(urlparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                if (bean.getCode() == 200) {
                    // InformationConfirmActivity is named by a string through ComponentName, so
                    // this class needs no compile-time reference to it. This screen finishes after
                    // starting it.
                    ComponentName componentName = new ComponentName(SignInformActivity.this, "com.ixvorio.register.activity.InformationConfirmActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.setAction("android.intent.action.VIEW");
                    SignInformActivity.this.startActivity(intent);
                    finish();
                } else {
                    showToast(bean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                // An HttpException and any error other than ConnectException show the generic
                // network message; a ConnectException asks the user to check the network.
                if (ex instanceof HttpException) { //网络错误
                    showToast("网络错误");
                } else { //其他错误
                    if (ex instanceof ConnectException) {
                        showToast("请检查网络");
                    } else {
                        showToast("网络错误");
                    }
                }
                setSubmitBtnBg();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                setSubmitBtnBg();
            }

            @Override
            public void onFinished() {
                // Runs in every outcome, so the button is restored and the dialog closed even
                // after success.
                setSubmitBtnBg();
                dismissWaitDialog();
            }
        });
    }

    /**
     * 设置提交按钮是否可点击
     * */
    private void setSubmitBtnBg() {
        // Counterpart of the disabling in onClick; restores both the enabled state and the normal
        // color.
        but_submit.setEnabled(true);
        but_submit.setBackgroundColor(getResources().getColor(R.color.colornomorlIcon));
    }
}
