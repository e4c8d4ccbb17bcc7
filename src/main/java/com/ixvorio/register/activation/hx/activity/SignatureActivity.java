/*
 * Landscape handwriting screen opened from the signing page. The user draws on SignatureView, and
 * the right button saves the drawing as a JPEG, passes that file and a second path to bFactory,
 * and uploads the second file with the customer name. The server's checkResult decides the
 * outcome. For "1", the returned file id and upload date are stored in Constant with OLD_MSG "1"
 * and the screen closes after about 600 ms, which SignInformActivity's onRestart then reads; for
 * "0", OLD_MSG is set to "0" and the pad is cleared. The left button clears the drawing and shows
 * the hint text tv, which a flag of 0 from SignatureView hides again.
 */
package com.ixvorio.register.activation.hx.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.util.TimeUtil;
import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.BaseActivity;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.activation.hx.utils.ResultUtils;
import com.ixvorio.register.activation.hx.weight.SignatureView;
import com.ixvorio.register.activation.hx.weight.signatureActionInterface;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 签名
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener, signatureActionInterface {
    private TextView tv;
    private SignatureView signatureView;
    private Button left;
    private Button right;
    private RelativeLayout rl;
    private String filepath;
    private String fname;
    private String newfilepath;
    private String newfname;
    private Context context;
    private Boolean ifsuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birdge_web);
        findviewbyid();
        // Requesting landscape can recreate the activity. On the next pass the orientation is
        // already landscape, so the request is skipped.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void findviewbyid() {
        signatureView = findViewById(R.id.view);
        signatureView.setInterface(this);
        rl = findViewById(R.id.rl);
        tv =  findViewById(R.id.tv);
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left) {
            signatureView.clear();
            tv.setVisibility(View.VISIBLE);
        } else if (id == R.id.right) {
            // Saving and upload run only when isSign reports a drawing; otherwise the user is told
            // to sign.
            if (signatureView != null && signatureView.isSign()) {
                // Both names combine TimeUtil.getStringDateShort2 with Constant.JHPHONE, the
                // second with "_N" before the phone. For example, with "X" and "P" the names are
                // "X_P.jpg" and "X_NP.jpg", both under filesDir/hx/register/image.
                fname = TimeUtil.getStringDateShort2() + "_" + Constant.JHPHONE + ".jpg";
                String filesDir = getFilesDir().getAbsolutePath() + File.separator;
                filepath = filesDir + "hx/register/image" + File.separator + fname;
                newfname = TimeUtil.getStringDateShort2() + "_N" + Constant.JHPHONE + ".jpg";
                newfilepath = filesDir + "hx/register/image" + File.separator + newfname;
                // saveJPG_After must run first so that filepath exists when bFactory is given it
                // together with newfilepath. Only the newfilepath file is uploaded.
                signatureView.saveJPG_After(filepath);
                signatureView.bFactory(filepath, newfilepath);
                upData();
            } else {
                showToast("请设置手写签名");
            }
        }
    }

    // 上传数据
    private void upData() {
        ifsuccess = false;
        // The request is built on a new thread, and x.http().post then runs the request itself
        // asynchronously.
        new Thread() {
            @Override
            public void run() {
                ifsuccess = false;
                RequestParams urlparams = new RequestParams("https://api.service.example/api/uploadHandWriting");
                urlparams.setConnectTimeout(30 * 1000);
                urlparams.setReadTimeout(30 * 1000);
                urlparams.setMaxRetryCount(1);
                urlparams.setMultipart(true);
                // The server receives the second file's name as fileName and
                // Constant.OLD_USER_NAME as custName.
                urlparams.addQueryStringParameter("fileName", newfname);
                urlparams.addBodyParameter("custName",Constant.OLD_USER_NAME);
                LogUtils.d("onSuccess", Constant.OLD_USER_NAME);
                RequestAddHeader.addHeader("1", "", urlparams);
                urlparams.addBodyParameter("clientFile", new File(newfilepath), null);
                x.http().post(urlparams, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        LogUtils.d("onSuccess", result);
                        RequestResultBean bean = ResultUtils.GetResultBean(result);
                        // Code 200 leads to checking checkResult. A checkResult other than "1" or
                        // "0" changes nothing, and a non-200 code only shows the server's message.
                        if (bean.getCode() == 200) {
                            ifsuccess = true;
                            try {
                                JSONObject obj = new JSONObject(bean.getDatas());
                                String checkResult = obj.getString("checkResult");
                                if (checkResult.equals("1")) {//验证成功
                                    showToast("提交成功");
                                    String fileId= obj.getString("fileId");
                                    String uploadDate= obj.getString("uploadDate");
                                    // These Constant statics are how the result reaches
                                    // SignInformActivity.onRestart once this screen finishes.
                                    Constant.OLD_MSG = "1";
                                    Constant.OLD_USER_SIGN = fileId;
                                    Constant.OLD_USER_SIGN_TIME = uploadDate;
                                    // finish is delayed by 600 ms on a helper thread and then
                                    // posted back to the UI thread, so the success toast appears
                                    // before the screen closes.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(600);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                } else if (checkResult.equals("0")) {//验证失败重签
                                    showToast("手写内容比对不一致");
                                    Constant.OLD_MSG = "0";
                                    signatureView.clear();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            showToast(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtils.e("onError", ex.toString());
                        // On error only a toast is shown; the drawing and Constant values are left
                        // unchanged, so the user can press submit again.
                        showToast("提交失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        LogUtils.d("onFinished", "onFinished");
                    }
                });
            }
        }.start();

    }

    @Override
    public void getFingureAction(int flag) {
        // Only flag 0 hides the hint text; any other flag value is ignored.
        if (flag == 0) {
            tv.setVisibility(View.GONE);
        }
    }
}
