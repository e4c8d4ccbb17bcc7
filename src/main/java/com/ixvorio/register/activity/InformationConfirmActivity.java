/*
 * Reports that a number has entered activation, then lets the user continue to phone confirmation.
 * On creation it posts activateStatus "1" with the phone and ICCID held in Constant.JHPHONE and
 * Constant.JHICCID, which PhoneConfirmActivity's supplier lookup sets. A wait dialog stays up
 * until the request completes. The layout, title, view and listener overrides supply
 * BaseActivity's hooks. The next button opens PhoneConfirmActivity and finishes this screen.
 */
package com.ixvorio.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.base.BaseActivity;
import com.ixvorio.register.base.Constants;
import com.ixvorio.register.bean.QuerySupplierActiveBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InformationConfirmActivity extends BaseActivity implements View.OnClickListener {
    
    
    private Button beginConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup on every onCreate, so each new instance of this screen posts
        // the report again.
        updActivateStatus();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_infomation_confirm;
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.txt_information_confirm);
    }

    @Override
    protected void initViews() {
        beginConfirm = findViewById(R.id.cardmessagenext_btn);
    }

    @Override
    protected void initListener() {
        beginConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // initListener registers only the next button, so this switch only ever sees that id.
        switch (view.getId()) {
            case R.id.cardmessagenext_btn:
                // Finishing here takes this screen off the back stack, so going back from
                // PhoneConfirmActivity does not land here again.
                startActivity(new Intent(InformationConfirmActivity.this,PhoneConfirmActivity.class));
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides the normal destroy, this activity is also handed to ActivityManagerUtil's
        // finishActivity.
        ActivityManagerUtil.getAppManager().finishActivity(this);
    }

    //上报号码的激活状态
    public void updActivateStatus() {

        showWaiteWithText(getResources().getString(R.string.txt_please_wait));
        RequestParams params = new RequestParams(Constants.UPDACTIVATESTATUS);
        params.setCharset("UTF-8");
        //开户手机号
        JSONObject json = new JSONObject();
        try {
            // The keys are literals, so put is not expected to throw here. If Constant.JHPHONE or
            // Constant.JHICCID is null, org.json drops that key rather than writing null, and the
            // body then lacks it.
            json.put("activateStatus", "1");
            json.put("svcNumber", Constant.JHPHONE);
            json.put("iccid", Constant.JHICCID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setBodyContent(json.toString());
        // The header helper gets the same body string that was just set as content, with an empty
        // first argument.
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);

                //解析返回的数据
                Gson gson = new Gson();
                // Only a non-200 code produces a message. A 200 reply changes nothing on screen,
                // and the user continues with the button either way.
                QuerySupplierActiveBean bean=gson.fromJson(result,QuerySupplierActiveBean.class);
                if (bean.getCode()!=200){
                    showToast("号码请求失败，网络错误");

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                // A transport failure goes to BaseActivity's handleError. A non-200 reply gets the
                // fixed toast instead.
                handleError(ex);
            }

            /**
             * 用户取消了该次请求调用
             */
            @Override
            public void onCancelled(CancelledException cex) {

            }

            /**
             * 网络请求完成调用，失败或成功都回调
             */
            @Override
            public void onFinished() {
                // Closes the dialog opened at the start of updActivateStatus, whether the
                // request succeeded or failed.
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }
        });

    }
}
