/*
 * Final signing page of the activation flow. Once the protocol box is ticked and something is
 * drawn, submitSign uploads the signature image, and onHttpResponse chains the remaining calls:
 * image upload (10006), then createCustInfo (10005), then numActivation (10003). The last one
 * reports success through UActivatePhoneNumSdk and closes the page. Each step is sent only after
 * the previous reply arrives, and nextButton is disabled while a request runs.
 */
package com.lanleren.b.sdk.activate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.base.ActivateBaseActivity;
import com.lanleren.b.sdk.activate.base.ActivateRequester;
import com.lanleren.b.sdk.activate.api.UActivateConstant;
import com.lanleren.b.sdk.activate.api.UActivatePhoneNumSdk;
import com.lanleren.b.sdk.common.utils.BitmapUtils;
import com.lanleren.b.sdk.common.utils.OnMultiClickHelper;
import com.lanleren.b.sdk.common.utils.PhoneUtils;
import com.lanleren.b.sdk.common.view.sign.SignView;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 签字页面
 */

public class SignActivity extends ActivateBaseActivity {

    private SignView signView;
    private CheckBox protocolCheck;
    private TextView nextButton;

    /**
     * Read from the Bundle in initData; when it is empty, tapping the protocol text does nothing.
     */
    private String protocolUrl;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.ua_activity_sign;
    }

    @Override
    protected String getPageTitle() {
        return getStringRes(R.string.ua_title_open_account_sign);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle data = getIntent().getBundleExtra(UActivateConstant.ACTION_DATA);
        if (data != null) {
            protocolUrl = data.getString(UActivateConstant.PROTOCOL);
        }
        clearCachePics();
        initViews();
    }

    private void initViews() {
        signView = findViewById(R.id.ua_sign_view);
        protocolCheck = findViewById(R.id.ua_check_protocol);
        nextButton = findViewById(R.id.ua_btn_next);

        // The pad width is taken as screen width minus 30dp, and integer arithmetic gives the
        // height: a 1080px screen at density 3 gives (1080 - 90) * 330 / 400 = 816px.
        ViewGroup.LayoutParams signParam = signView.getLayoutParams();
        // 签字板宽高比为 400 : 330
        signParam.height = (PhoneUtils.getScreenWidth(getContext())
                - PhoneUtils.dip2px(getContext(), 30.0F)) * 330 / 400;
        signView.setLayoutParams(signParam);
        findViewById(R.id.ua_btn_next).setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                submitSign();
            }
        }));
        findViewById(R.id.ua_btn_resign).setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 重签操作
                signView.clear();
            }
        }));
        findViewById(R.id.ua_txt_protocol).setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // 查看入网协议
                if (!TextUtils.isEmpty(protocolUrl)) {
                    Intent intent = new Intent(getContext(), UProtocolActivity.class);
                    // The whole Bundle is forwarded with the URL, so the protocol page gets the
                    // same flow data.
                    intent.putExtra(UActivateConstant.ACTION_DATA, getIntent().getBundleExtra(UActivateConstant.ACTION_DATA));
                    intent.putExtra("url", protocolUrl);
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * 提交签字, 转成json, urlEncode
     */
    private void submitSign() {
        // Both checks return before the button is disabled, so a rejected tap leaves it usable.
        if (!protocolCheck.isChecked()) {
            showToast("请同意《入网协议》");
            return;
        }
        if (!signView.isPainted()) {
            showToast("请签名后提交");
            return;
        }
        // The button stays disabled while the request chain runs and is re-enabled in
        // onHttpFinished(), or at once when no request is sent.
        nextButton.setEnabled(false);
        // An empty path means there is nothing to upload, and the else branch enables the button
        // again.
        String signFile = signView.save();
        if (!TextUtils.isEmpty(signFile)) {
            try {
                JSONObject jsonObject = new JSONObject();
                String base64Image = BitmapUtils.loadBase64FromFile(signFile);
                // The Base64 text is URL-encoded before it goes into the JSON. A failure in
                // loading or encoding falls into the catch, which re-enables the button.
                jsonObject.put("image", URLEncoder.encode(base64Image, "UTF-8"));
                // Type code sent with the signature upload; the card photos use 11 and 12.
                jsonObject.put("imageType", "14");
                ActivateRequester.getInstance().sendRequest(getContext(), this,
                        10006, "imgUpload",
                        jsonObject, buildRequestJson(), this);
            } catch (Exception e) {
                showToast("图片转换错误, 请重试");
                nextButton.setEnabled(true);
            }
        } else {
            showToast("图片获取失败, 请重试");
            nextButton.setEnabled(true);
        }
    }

    /**
     * 创建客户信息
     */
    private void createCustInfo() {
        try {
            nextButton.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    10005, "createCustInfo",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception e) {
        }
    }

    /**
     * 激活号码
     */
    private void activateNum() {
        try {
            nextButton.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    10003, "numActivation",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception e) {
        }
    }

    /**
     * Each successful reply starts the next request, and the 10003 reply ends the flow.
     */
    @Override
    protected void onHttpResponse(int requestId, JSONObject data) {
        switch (requestId) {
            case 10006:
                createCustInfo();
                break;

            case 10005:
                activateNum();
                break;

            case 10003:
                String success = "提交开户成功";
                try {
                    // The server's message replaces the default text when it can be read. If
                    // reading throws, the default stays, and finally still reports success and
                    // closes the page.
                    success = getJsonString(data, "message");
                } catch (Exception ignore) {
                } finally {
                    UActivatePhoneNumSdk.getInstance().postMessage(true, orderNo, success);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onHttpFinished(int requestId) {
        super.onHttpFinished(requestId);
        nextButton.setEnabled(true);
    }

}
