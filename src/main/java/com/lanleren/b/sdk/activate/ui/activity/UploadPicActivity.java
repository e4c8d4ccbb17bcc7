/*
 * First page of the activation flow: it checks the number, takes and uploads both ID-card photos,
 * runs face verification and, on a pass, moves on to SignActivity. Request ids set the order of
 * work: numCheck (10001) must answer before any tap does anything. Each photo returns from
 * CameraActivity under 10007 or 10008 and is uploaded under the same id. The next button sends
 * checkCertNumAndCarNum (10002), whose reply configures the face SDK, and the SDK's code is then
 * reported with reportLivingCode (10004); only code 8888 leads on.
 */
package com.lanleren.b.sdk.activate.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.base.ActivateBaseActivity;
import com.lanleren.b.sdk.activate.base.ActivateRequester;
import com.lanleren.b.sdk.activate.api.UActivateConstant;
import com.lanleren.b.sdk.activate.ui.view.camera.CameraActivity;
import com.lanleren.b.sdk.common.bean.WebankFaceBean;
import com.lanleren.b.sdk.common.utils.BitmapUtils;
import com.lanleren.b.sdk.common.utils.OnMultiClickHelper;
import com.lanleren.b.sdk.common.utils.WebankUtils;
import com.webank.facelight.api.WbCloudFaceVerifySdk;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 上传身份证正反面照片并进行人脸核身
 * 核身通过则继续开户流程 [ 进入签字页面 ]
 */

public class UploadPicActivity extends ActivateBaseActivity {

    private ImageView cardFrontView;
    private ImageView cardBackView;
    private TextView nextButton;

    /**
     * Protocol URL from the numCheck reply; goSign adds it to the Bundle for SignActivity.
     */
    private String protocolUrl;

    /**
     * Set once the numCheck reply arrives; until then the three click handlers return at once.
     */
    private boolean numChecked;
    /**
     * Set only after the server accepts the matching upload, not when the photo is taken.
     */
    private boolean frontUploaded;
    private boolean backUploaded;

    /**
     * Local files of the last photos taken, kept so the preview can be drawn from them once the
     * upload is accepted.
     */
    private String frontPath;
    private String backPath;
    /**
     * Code last sent by reportLivingCode; the 10004 reply reads it to decide whether to go on.
     */
    private String livingCode;


    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.ua_activity_upload_pic;
    }

    @Override
    protected String getPageTitle() {
        return getStringRes(R.string.ua_title_upload_pic);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // orderNo, phoneNum and iccid come from the base class. If any of them is empty, no view
        // is wired and no request is sent, so the page does nothing.
        if (!TextUtils.isEmpty(orderNo)
                && !TextUtils.isEmpty(phoneNum)
                && !TextUtils.isEmpty(iccid)) {
            initViews();
            checkNum();
        }
    }

    private void initViews() {
        cardFrontView = findViewById(R.id.ua_image_card);
        cardBackView = findViewById(R.id.ua_image_card_back);
        nextButton = findViewById(R.id.ua_btn_next);
        nextButton.setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The checks run in order, so with neither photo uploaded only the front-side
                // prompt appears.
                if (!numChecked) {
                    return;
                }
                if (!frontUploaded) {
                    showToast("请上传身份证人像面");
                    return;
                }
                if (!backUploaded) {
                    showToast("请上传身份证国徽面");
                    return;
                }
                // 进入下一步验证环节
                checkCertAndCarNum();
            }
        }));

        // 选取身份证正面
        cardFrontView.setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!numChecked) {
                    return;
                }
                // 拍照
                Intent intent = new Intent(getContext(), CameraActivity.class);
                // Type 1 with request code 10007 is used for the front side and type 2 with 10008
                // for the back; onActivityResult and uploadImage depend on these codes.
                intent.putExtra("type", 1);
                startActivityForResult(intent, 10007);
            }
        }));

        // 选取身份证反面
        cardBackView.setOnClickListener(new OnMultiClickHelper(new OnMultiClickHelper.OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (!numChecked) {
                    return;
                }
                // 拍照
                Intent intent = new Intent(getContext(), CameraActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 10008);
            }
        }));
    }

    private void checkNum() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Only iccid goes into the body, beside the shared part from buildRequestJson.
            // Failures of this request open an error dialog in onHttpCodeError and onHttpError.
            jsonObject.put("iccid", iccid);
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    10001, "numCheck",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception ignore) {
        }
    }

    private void checkCertAndCarNum() {
        try {
            // The button stays disabled until onHttpFinished; the reply carries the face SDK
            // settings handled under 10002.
            nextButton.setEnabled(false);
            JSONObject jsonObject = new JSONObject();
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    10002, "checkCertNumAndCarNum",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception ignore) {
        }
    }

    private void reportLivingCode(String livingCode, String errLog, String orderNoStr, String openIdStr) {
        try {
            nextButton.setEnabled(false);
            // Saved before sending so that the 10004 reply can compare it with 8888.
            this.livingCode = livingCode;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("livingCode", livingCode);
            jsonObject.put("openId", openIdStr);
            jsonObject.put("orderNo", orderNoStr);
            jsonObject.put("msg", errLog);
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    10004, "reportLivingCode",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception ignore) {
        }
    }

    /**
     * requestId doubles as the camera request code: 10007 sends imageType 11 and 10008 sends 12;
     * any other id sends no type. The caller passes Base64 that is already URL-encoded.
     */
    private void uploadImage(int requestId, String base64Image) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("image", base64Image);
            if (requestId == 10007) {
                jsonObject.put("imageType", "11");
            } else if (requestId == 10008) {
                jsonObject.put("imageType", "12");
            }
            ActivateRequester.getInstance().sendRequest(getContext(), this,
                    requestId, "imgUpload",
                    jsonObject, buildRequestJson(), this);
        } catch (Exception e) {
            showToast("图片上传错误, 请重试");
        }
    }

    private void goSign() {
        Intent intent = new Intent(getContext(), SignActivity.class);
        Bundle data = getIntent().getBundleExtra(UActivateConstant.ACTION_DATA);
        // The Bundle received from the caller is changed in place and passed on. finish() removes
        // this page, so back from signing does not return here.
        data.putString(UActivateConstant.PROTOCOL, protocolUrl);
        intent.putExtra(UActivateConstant.ACTION_DATA, data);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onHttpResponse(int requestId, JSONObject data) {
        super.onHttpResponse(requestId, data);
        switch (requestId) {
            case 10001:
                try {
                    if (data.has("data")) {
                        JSONObject info = data.getJSONObject("data");
                        protocolUrl = getJsonString(info, "url");
                    }
                } catch (Exception ignore) {
                }
                // Set even when the reply has no data or no url, which leaves protocolUrl unset;
                // SignActivity then ignores taps on the protocol text.
                numChecked = true;
                break;

            case 10002:
                // 人脸核身
                try {
                    if (data.has("data")) {
                        JSONObject faceJson = data.getJSONObject("data");
                        // Each SDK setting is copied from the reply's data object. A reply without
                        // data only shows a toast, and onHttpFinished brings the button back.
                        WebankFaceBean faceBean = new WebankFaceBean();
                        faceBean.setKeyLicence(getJsonString(faceJson, "licence"));
                        faceBean.setAppId(getJsonString(faceJson, "appid"));
                        faceBean.setAppVersion(getJsonString(faceJson, "apiVersion"));
                        faceBean.setFaceId(getJsonString(faceJson, "faceId"));
                        faceBean.setNonce(getJsonString(faceJson, "nonce"));
                        faceBean.setOrderId(getJsonString(faceJson, "orderNo"));
                        faceBean.setOpenId(getJsonString(faceJson, "openId"));
                        faceBean.setSign(getJsonString(faceJson, "sign"));
                        faceBean.setUserId(getJsonString(faceJson, "userid"));
                        WebankUtils.initWebank(getContext(), faceBean, new WebankUtils.OnWeBankInitListener() {
                            @Override
                            public void onFail(String msg) {
                                // An init failure only shows its message; nothing is reported, so
                                // the user can tap next again.
                                showToast(msg);
                            }

                            @Override
                            public void onSuccess() {
                                WbCloudFaceVerifySdk instance = WbCloudFaceVerifySdk.getInstance();
                                instance.startWbFaceVerifySdk(getContext(), new WbCloudFaceVerifyResultListener() {

                                    @Override
                                    public void onFinish(WbFaceVerifyResult result) {
                                        // code stays empty when the SDK gives no result or no
                                        // error object; then nothing is reported and the flow
                                        // stops at a toast. When a result is present, its orderNo
                                        // replaces the one from the reply.
                                        String code = "";
                                        String desc = "";
                                        String orderNo = faceBean.getOrderId();
                                        String openId = faceBean.getOpenId();
                                        String errorLog;
                                        String similarity = null;
                                        String liveRate = null;
                                        if (result != null) {
                                            orderNo = result.getOrderNo();
                                            if (result.isSuccess()) {
                                                errorLog = "刷脸成功! Sign=" + result.getSign()
                                                        + "; liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity();
                                                logger(errorLog);
                                                // Code reported for a pass; the 10004 reply goes on
                                                // only with this value.
                                                code = "8888";
                                                desc = "活体检测通过";
                                            } else {
                                                WbFaceError error = result.getError();
                                                if (error != null) {
                                                    errorLog = "刷脸失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason();
                                                    logger(errorLog);
                                                    // A comparison failure also logs the live rate and
                                                    // similarity.
                                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                                        errorLog = "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity();
                                                        logger(errorLog);
                                                    }
                                                    showToast(error.getDesc());
                                                    code = error.getCode();
                                                    desc = error.getDesc();
                                                } else {
                                                    String error_null = "刷脸失败！sdk返回error为空";
                                                    showToast(error_null);
                                                    desc = error_null;
                                                }
                                            }
                                            similarity = result.getSimilarity();
                                            liveRate = result.getLiveRate();
                                        } else {
                                            showToast("返回结果为空");
                                            desc = "返回结果为空";
                                        }
                                        if (!TextUtils.isEmpty(similarity) && !TextUtils.isEmpty(liveRate)) {
                                        }
                                        // A pass reports 8888, livingCode becomes 8888 and the
                                        // 10004 reply opens SignActivity. A failure reports the
                                        // SDK's code, the reply leads nowhere, and onHttpFinished
                                        // re-enables the button for another try.
                                        if (!TextUtils.isEmpty(code)) {
                                            reportLivingCode(code, desc, orderNo, openId);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        showToast("数据解析错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("数据解析错误");
                }
                break;

            case 10004:
                if ("8888".equals(livingCode)) {
                    goSign();
                }
                break;

            case 10007:
                // The preview is drawn from the local file only after the server accepts the
                // upload. A null bitmap keeps the old image but still marks the side as uploaded.
                Bitmap uploadSuccessBitmap = BitmapUtils.loadBitmapFromFile(frontPath);
                if (uploadSuccessBitmap != null) {
                    cardFrontView.setImageBitmap(uploadSuccessBitmap);
                }
                frontUploaded = true;
                break;

            case 10008:
                Bitmap uploadSuccessBitmap2 = BitmapUtils.loadBitmapFromFile(backPath);
                if (uploadSuccessBitmap2 != null) {
                    cardBackView.setImageBitmap(uploadSuccessBitmap2);
                }
                backUploaded = true;
                break;
        }
    }

    @Override
    protected void onHttpCodeError(int requestId, int httpCode, String msg) {
        super.onHttpCodeError(requestId, httpCode, msg);
        if (requestId == 10001) {
            // For numCheck a 500 opens no dialog here; other codes show the server message, or a
            // retry prompt when it is empty.
            if (httpCode != 500) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "请求失败, 请重试";
                }
                showErrorDialog(msg);
            }
        }
    }

    @Override
    public void onHttpError(int requestId, String httpError) {
        super.onHttpError(requestId, httpError);
        // Only numCheck errors open the dialog; other requests get no extra handling here.
        if (requestId == 10001) {
            showErrorDialog(httpError);
        }
    }

    @Override
    public void onHttpFinished(int requestId) {
        super.onHttpFinished(requestId);
        // Runs for every request id, including numCheck and the photo uploads.
        nextButton.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no Intent returned, no path is read and no upload starts.
        if (data == null) {
            return;
        }
        String imagePath;
        if (requestCode == 10007) {
            try {
                imagePath = data.getStringExtra("path"); //图片地址
                // The path is kept before the upload so the preview can be drawn when 10007
                // succeeds. A failure in loading or encoding shows a toast and sends nothing,
                // leaving frontUploaded unchanged.
                frontPath = imagePath;
                String base64 = URLEncoder.encode(BitmapUtils.loadBase64FromFile(imagePath), "UTF-8");
                uploadImage(requestCode, base64);
            } catch (Exception e) {
                showToast("图片转换错误, 请重试");
            }
        } else if (requestCode == 10008) {
            try {
                imagePath = data.getStringExtra("path"); //图片地址
                // Same steps as the front side, with the 10008 reply drawing the back preview.
                backPath = imagePath;
                String base64 = URLEncoder.encode(BitmapUtils.loadBase64FromFile(imagePath), "UTF-8");
                uploadImage(requestCode, base64);
            } catch (Exception e) {
                showToast("图片转换错误, 请重试");
            }
        }
    }
}
