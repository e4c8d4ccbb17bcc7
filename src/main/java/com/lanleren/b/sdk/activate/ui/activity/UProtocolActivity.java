/*
 * Shows the network-access protocol in a WebView. initData colours the status bar on Lollipop and
 * later, replaces the page title when a "title" extra is given, and loads the "url" extra that
 * SignActivity passes.
 */
package com.lanleren.b.sdk.activate.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.base.ActivateBaseActivity;
import com.lanleren.b.sdk.common.utils.StatusBarUtil;

/**
 * 入网协议页面
 */

public class UProtocolActivity extends ActivateBaseActivity {


    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.ua_activity_protocol;
    }

    @Override
    protected String getPageTitle() {
        return getStringRes(R.string.ua_title_protocol);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusColor(this, true);
        }
        String title = getIntent().getStringExtra("title");
        // Without a title extra, or without the title view, the title is left as it is.
        if (!TextUtils.isEmpty(title)) {
            TextView centerText = findViewById(com.lanleren.b.sdk.common.R.id.ucommon_common_title_content);
            if (centerText != null) {
                centerText.setText(title);
            }
        }
        WebView protocolWeb = findViewById(R.id.uyou_web_protocol);
        String protocolUrl = getIntent().getStringExtra("url");
        // An empty url loads nothing, so the WebView stays blank.
        if (!TextUtils.isEmpty(protocolUrl)) {
            protocolWeb.loadUrl(protocolUrl);
        }
    }

    /**
     * Back closes the page directly; the WebView's own history is not walked.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
