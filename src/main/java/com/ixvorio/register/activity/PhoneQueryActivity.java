/*
 * Screen where the user enters a phone number, a five-character card number and a picture
 * verification code, then asks the server for that card's activation state. BaseActivity inflates
 * the layout and calls initViews and then initListener. onClick checks the fields in a fixed order
 * and stops at the first failure with a toast. A form that passes gets a new code picture and
 * hands its trimmed values to querySupplierActive, which posts them as JSON. On an accepted reply
 * it opens QueryActivationActivity with a status string and the phone number.
 */
package com.ixvorio.register.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.base.BaseActivity;
import com.ixvorio.register.base.Constants;
import com.ixvorio.register.bean.QuerySupplierActiveBean;
import com.ixvorio.register.utils.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 输入手机号查询
 */

public class PhoneQueryActivity extends BaseActivity implements View.OnClickListener {

    private Button nextBtn;
    private EditText phoneEt;
    private EditText iccidEt;
    private EditText codeEt;
    private ImageView codeImg;
    private TextView changeCodeTv;
    /**
     * onClick compares the typed code with this same instance's getCode, so the picture shown and
     * the code checked come from one object.
     */
    private CodeUtils codeUtils;

    @Override
    protected int getResourceId() {
        return R.layout.activity_showcardmessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.txt_query_activation);
    }

    @Override
    protected void initViews() {
        codeImg = findViewById(R.id.code_iv);
        codeUtils = CodeUtils.getInstance();
        // A first picture is drawn at startup so there is a code to match before the user asks for
        // another.
        Bitmap bitmap = codeUtils.createBitmap();
        codeImg.setImageBitmap(bitmap);
        changeCodeTv = findViewById(R.id.changecode_tv);
        nextBtn = findViewById(R.id.cardmessagenext_btn);
        phoneEt = findViewById(R.id.phone_number_et);
        iccidEt = findViewById(R.id.iccid_et);
        codeEt = findViewById(R.id.verificationcode_et);
        nextBtn.setText("查询");
    }

    @Override
    protected void initListener() {
        changeCodeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changecode_tv://点击更换验证码
                //切换验证码
                Bitmap bitmap = codeUtils.createBitmap();
                codeImg.setImageBitmap(bitmap);
                break;
            case R.id.cardmessagenext_btn://点击下一步
                // Each branch returns, so only the first failing field is reported. Emptiness is
                // tested on the raw text, but lengths are taken after trim: a phone typed with a
                // leading and trailing space still counts as 11 characters.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getResources().getString(R.string.txt_import_phone));
                    return;
                } else if (phoneEt.getText().toString().trim().length() != 11) {
                    showToast(getResources().getString(R.string.txt_import_wrong_phone));
                    return;
                } else if (TextUtils.isEmpty(iccidEt.getText().toString())) {
                    showToast(getResources().getString(R.string.txt_import_iccid));
                    return;
                } else if (iccidEt.getText().toString().trim().length() != 5) {
                    showToast(getResources().getString(R.string.txt_import_wrong_iccid));
                    return;
                } else if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    showToast(getResources().getString(R.string.txt_import_phone));
                    return;
                } else if (TextUtils.isEmpty(codeEt.getText().toString())) {
                    showToast(getResources().getString(R.string.txt_import_identify_code));
                    return;
                } else if (!codeUtils.getCode().equalsIgnoreCase(codeEt.getText().toString())) {//比较验证码
                    showToast(getResources().getString(R.string.txt_code_error));
                    return;
                }
                // A fresh picture is drawn before the request, so the code just accepted is not
                // the one shown for the next tap.
                codeImg.setImageBitmap(codeUtils.createBitmap());
                querySupplierActive(phoneEt.getText().toString().trim(), iccidEt.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.getAppManager().finishActivity(this);
    }


    /**
     * @param phone 手机号
     * @param iccid 卡号
     * @Description 查询卡信息
     */
    public void querySupplierActive(String phone, String iccid) {
        // The wait bubble opened here is closed in onFinished.
        showWaiteWithText(getResources().getString(R.string.txt_please_wait));
        RequestParams params = new RequestParams(Constants.QUERYSUPPLIERACTIVE);
        params.setCharset("UTF-8");//设置编码
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("svcNumber", phone);
            jsonObject.put("iccid", iccid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(jsonObject.toString());
        // The header is built from the same JSON text that was set as the body, so both must come
        // from this one string, and the header must be in place before post.
        RequestAddHeader.addHeader("", jsonObject.toString(), params);
        LogUtils.d("json.toString()------", jsonObject.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                QuerySupplierActiveBean supplierActive = new Gson().fromJson(result, QuerySupplierActiveBean.class);
                // Only codes 200, 5013 and 5011 open the result page; any other code shows the
                // server's message as a toast.
                if (supplierActive.getCode() == 200 || supplierActive.getCode() == 5013 || supplierActive.getCode() == 5011) {
                    // The status is resolved in three steps, and a non-null result always wins.
                    // Code 5011 gives "-1". Code 5013 with no result gives "-2". Code 200 with no
                    // result keeps "-1" from the first step. Code 200 with a result takes the
                    // server's activation status.
                    String status = supplierActive.getResult() == null ? "-1" : "";
                    status = supplierActive.getCode() == 5011 ? "-1" : (supplierActive.getCode() == 5013 ? "-2" : status);
                    status = supplierActive.getResult() != null ? supplierActive.getResult().getActiatveStatus() : status;
                    Intent intent = new Intent(PhoneQueryActivity.this, QueryActivationActivity.class);
                    intent.putExtra(QueryActivationActivity.QUERY_STATUS, status);
                    intent.putExtra(QueryActivationActivity.QUERY_PHONE, phoneEt.getText().toString().trim());
                    PhoneQueryActivity.this.startActivity(intent);
                } else {
                    showToast(supplierActive.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                // handleError turns the failure into a network toast.
                handleError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after the outcome callbacks, so the wait bubble is closed after both a
                // success and an error.
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }
        });
    }

}
