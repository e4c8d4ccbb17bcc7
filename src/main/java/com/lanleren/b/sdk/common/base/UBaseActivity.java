package com.lanleren.b.sdk.common.base;

import android.content.Context;
import android.os.Bundle;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleren.b.sdk.common.R;
import com.lanleren.b.sdk.common.utils.ULogger;
import com.lanleren.b.sdk.common.utils.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : SDK 页面基类 (android.app.Activity; 页面的 v7 AlertDialog 用应用的 AppCompat 主题). 通用标题栏 + initLayout 的布局;
 * 作为请求回调 (HttpRequest) 交给请求工具.
 */
public abstract class UBaseActivity extends Activity implements HttpRequest {

    /** 返回页面布局 */
    protected abstract int initLayout(Bundle savedInstanceState);

    /** 返回标题栏文字 */
    protected abstract String getPageTitle();

    /** 布局设置后初始化 */
    protected abstract void initData(Bundle savedInstanceState);

    /** 设置布局前调用 */
    protected void initBeforeData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeData();
        setContentView(R.layout.ucommon_activity_base);
        ViewGroup content = findViewById(R.id.ucommon_layout_content);
        LayoutInflater.from(this).inflate(initLayout(savedInstanceState), content, true);
        TextView titleView = findViewById(R.id.ucommon_common_title_content);
        titleView.setText(getPageTitle());
        findViewById(R.id.ucommon_common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initData(savedInstanceState);
    }

    /**
     * 提示信息; isFinish 时提示后关闭页面
     */
    protected void showMessage(String msg, boolean isFinish) {
        showToast(msg);
        if (isFinish) {
            finish();
        }
    }

    protected void showToast(String msg) {
        if (msg == null || isActivityClose()) return;
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected boolean isActivityClose() {
        return isFinishing() || isDestroyed();
    }

    protected void logger(String msg) {
        ULogger.d(getClass().getSimpleName(), msg);
    }

    protected String getStringRes(int resId) {
        return getString(resId);
    }

    protected Context getContext() {
        return this;
    }

    /**
     * 读取 json 中的字符串, 没有该字段时抛出 JSONException
     */
    protected String getJsonString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    @Override
    public void onHttpSuccess(int requestId, JSONObject json) {
        onHttpResponse(requestId, json);
    }

    @Override
    public void onHttpFailure(int requestId, int code, String msg) {
        onHttpCodeError(requestId, code, msg);
    }

    /** 请求成功 */
    protected void onHttpResponse(int requestId, JSONObject data) {
        logger("response " + requestId + ": " + data);
    }

    /**
     * 服务端返回失败: 提示 message; 500 (服务端异常) 时提示后结束流程
     */
    protected void onHttpCodeError(int requestId, int httpCode, String msg) {
        logger("code error " + requestId + ": " + httpCode + " " + msg);
        showMessage(msg == null || msg.length() == 0 ? "请求失败(" + httpCode + "), 请重试" : msg, httpCode == 500);
    }

    @Override
    public void onHttpError(int requestId, String httpError) {
        logger("error " + requestId + ": " + httpError);
        showToast(httpError);
    }

    @Override
    public void onHttpFinished(int requestId) {
    }
}
