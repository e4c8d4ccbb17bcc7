/*
 * Collects a phone number, an ICCID and an image captcha, finds which supplier serves the card,
 * and sends the user down that supplier's activation path. Location tracking starts in onCreate
 * and keeps the latest fix in location. A text watcher on both fields calls querySupplierActive
 * once the phone has 11 characters and the ICCID 5. That lookup fills supplier, iccidNumber and
 * errorMsg, and for HTNE chains into getOpenCardInfo, which loads order details into fields and
 * Constant. The next button validates input, then hands BOYU cards to RegisterManager and routes
 * other suppliers to uploadConfig or the face liveness screen.
 */
package com.ixvorio.register.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.ixvorio.register.R;
import com.ixvorio.register.activation.RegisterManager;
import com.ixvorio.register.activation.bean.LocationBean;
import com.ixvorio.register.activation.hx.activity.FaceLivenessExp2Activity;
import com.ixvorio.register.activation.hx.activity.IdInformationOrderActivity;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.activation.hx.utils.MachesUtil;
import com.ixvorio.register.activation.hx.utils.ResultUtils;
import com.ixvorio.register.base.BaseActivity;
import com.ixvorio.register.base.BaseApplication;
import com.ixvorio.register.base.Constants;
import com.ixvorio.register.bean.QuerySupplierActiveBean;
import com.ixvorio.register.service.LocationService;
import com.ixvorio.register.service.MyLocationListener;
import com.ixvorio.register.utils.CodeUtils;
import com.ixvorio.register.utils.Fee2Yun;

import hx.com.ndktool.libhxtool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneConfirmActivity extends BaseActivity implements View.OnClickListener , MyLocationListener.MyLocationSuccessListener {
    private Button nextBtn;
    private ImageView codeImg;
    private CodeUtils codeUtils;
    private TextView changeCodeTv;
    private EditText codeEt,phoneEt,iccidEt;


    private ArrayList list;
    /**
     * An empty value means there is no usable lookup result. onClick refuses to continue until
     * querySupplierActive sets this for status "0" or "3".
     */
    private String supplier = "";
    /**
     * Holds the ICCID returned by the server, which may differ from the typed text. This value is
     * what the next screens receive.
     */
    private String iccidNumber = "";
    /**
     * Set only by getOpenCardInfo. In onClick, "0" leads to uploadConfig, and any other value,
     * including the initial empty string, leads to the liveness screen.
     */
    private String orderId = "";
    private String picnamez = "";
    private String chnlCode = "";
    /**
     * Holds the reason the last lookup produced no supplier. onClick shows it in place of its
     * default message.
     */
    private String errorMsg = "";

    //定位
    private LocationService locationService;
    private MyLocationListener myLocationListener;
    /**
     * Latest fix from the location listener. It stays null until the first callback arrives, and
     * until then the BOYU path is blocked.
     */
    private BDLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started at creation so that a fix can arrive while the user is still typing.
        Location();
        libhxtool libhxtool = new libhxtool();
        // The string returned by the native libhxtool helper is stored in Constant.secretKey each
        // time this screen is created.
        Constant.secretKey= libhxtool.getString();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_showcardmessage;
    }

    @Override
    protected String getContentTitle() {
        return getResources().getString(R.string.txt_phone_confirm);
    }

    @Override
    protected void initViews() {
        codeImg =  findViewById(R.id.code_iv);
        codeUtils = CodeUtils.getInstance();
        // The image comes from the same codeUtils instance whose getCode() onClick compares the
        // typed text against, ignoring case.
        Bitmap bitmap = codeUtils.createBitmap();
        codeImg.setImageBitmap(bitmap);

        changeCodeTv =  findViewById(R.id.changecode_tv);
        nextBtn =  findViewById(R.id.cardmessagenext_btn);
        phoneEt =  findViewById(R.id.phone_number_et);
        iccidEt =  findViewById(R.id.iccid_et);
        codeEt =  findViewById(R.id.verificationcode_et);

    }

    @Override
    protected void initListener() {
        changeCodeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Both fields share one watcher class, so a change in either field re-checks the lengths
        // of both.
        phoneEt.addTextChangedListener(new MyTextWatcher());
        iccidEt.addTextChangedListener(new MyTextWatcher());
    }

    //开始 &  重接定位服务
    private void Location() {
        myLocationListener = new MyLocationListener();
        myLocationListener.setMyLocationSuccessListener(this);
        // The service belongs to the application object, so this screen only registers its own
        // listener on it and later unregisters it.
        locationService = ((BaseApplication)getApplication()).locationService;
        //注册监听
        locationService.registerListener(myLocationListener);
        // The service's default option is applied through the static setter before start is
        // called.
        LocationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 定位SDK
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardmessagenext_btn:

                // The checks run in a fixed order and stop at the first failure: phone present,
                // ICCID present, captcha present, captcha matches, then a resolved supplier.
                if (TextUtils.isEmpty(phoneEt.getText().toString())){
                    showToast(getResources().getString(R.string.txt_import_phone));
                    return;
                }else if(TextUtils.isEmpty(iccidEt.getText().toString())){
                    showToast(getResources().getString(R.string.txt_import_iccid));
                    return;
                }else if (TextUtils.isEmpty(codeEt.getText().toString())){
                    showToast(getResources().getString(R.string.txt_import_identify_code));
                    return;
                }else if(!codeUtils.getCode().equalsIgnoreCase(codeEt.getText().toString())){
                    showToast(getResources().getString(R.string.txt_code_error));
                    return;
                }else if(TextUtils.isEmpty(supplier)){
                    // With errorMsg empty, for instance before any lookup or after a status
                    // outside "0" to "3", the default text asks the user to recheck the phone and
                    // ICCID.
                    showToast(TextUtils.isEmpty(errorMsg)?"未查询到号码所属代理商，请确认手机号或者ICCID是否正确":errorMsg);
                    return;
                }
                else {
                    // A tap that passes validation redraws the captcha, so a repeated tap needs
                    // the new code.
                    Bitmap bitmap = codeUtils.createBitmap();
                    codeImg.setImageBitmap(bitmap);
                    if ("BOYU".equals(supplier)) {
                        // Location arrives asynchronously, so a tap before the first callback
                        // stops here with a toast.
                        if (location == null) {
                            showToast("位置信息获取失败，请稍候再试");
                            return;
                        }
                        // The parts are joined without separators, and any null part appears in
                        // the address as the text "null".
                        String uADress =location.getAddress().country +location.getAddress().province + location.getCity()
                                + location.getDistrict()+location.getTown()+location.getStreet()+location.getStreetNumber()+
                                location.getLocationDescribe();
                        LocationBean bean = new LocationBean();
                        bean.setLatitude(String.valueOf(location.getLatitude()));
                        bean.setLongitude(String.valueOf(location.getLongitude()));
                        // String.valueOf turns a missing province, city or district into "null"
                        // instead of failing.
                        bean.setProvince(String.valueOf(location.getProvince()));
                        bean.setCity(String.valueOf(location.getCity()));
                        bean.setDistrict(String.valueOf(location.getDistrict()));
                        bean.setAddress(String.valueOf(uADress));
                        // The phone is passed trimmed. The ICCID passed is the server value from
                        // the lookup, not the typed text.
                        RegisterManager.getInstance().jumpDifferentSDK(this, "0", phoneEt.getText().toString().trim(), iccidNumber, bean);
                    } else {
                        //开户手机号
                        Constant.ICCIDTY = iccidEt.getText().toString().trim();
                        Constant.PRODUCTNUMBER = phoneEt.getText().toString().trim();

                        // NUMBERFEE is written only by getOpenCardInfo, after Fee2Yun.toYun
                        // converts the server fee, so this branch depends on that text being
                        // exactly "0". With any other value, the click does nothing beyond the
                        // captcha redraw.
                        if ("0".equals(Constant.NUMBERFEE)) {
                            if (orderId.equals("0")) {
                                // uploadConfig opens no dialog of its own, so the dialog is opened
                                // here and closed in uploadConfig's onFinished.
                                showWaiteWithText("请稍候...");
                                uploadConfig();
                            } else {
                                Intent intent = new Intent(PhoneConfirmActivity.this, FaceLivenessExp2Activity.class);
                                intent.putExtra("phone", phoneEt.getText().toString().trim());
                                intent.putExtra("iccid", iccidNumber);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("picnamert", picnamez);
                                intent.putExtra("chnlCode", chnlCode);
                                intent.putExtra("firststart", true);
                                // The EXTRA_SMBDJ flag this screen received is forwarded
                                // unchanged, defaulting to false.
                                intent.putExtra("EXTRA_SMBDJ", getIntent().getBooleanExtra("EXTRA_SMBDJ", false));
                                // The liveness screen also receives phone and ICCID through
                                // Constant.JHICCID and Constant.JHPHONE, which are set before
                                // startActivity.
                                Constant.JHICCID = iccidNumber;
                                Constant.JHPHONE = phoneEt.getText().toString().trim();
                                startActivity(intent);
                            }
                        }

                    }

                }
                break;
            case R.id.changecode_tv://画面验证码
                Bitmap bitmap = codeUtils.createBitmap();
                codeImg.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setText("") fires the text watcher, but an empty ICCID has length 0, so no lookup
        // starts.
        iccidEt.setText("");
        codeEt.setText("");
        // Clearing supplier and errorMsg means the next button stays blocked until re-entering the
        // ICCID triggers a new lookup.
        supplier ="";
        errorMsg ="";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If Location() did not get far enough to set both, the unregister and stop are skipped.
        if (locationService!=null && myLocationListener!=null){
            locationService.unregisterListener(myLocationListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
        ActivityManagerUtil.getAppManager().finishActivity(this);
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            MachesUtil.IsNumLett(s.toString());
            // This runs on every edit of either field. With phone "13800000000" (11 characters),
            // typing the fifth ICCID character starts a lookup, and each later edit that returns
            // to lengths 11 and 5 starts another. A sixth character starts none and leaves the
            // previous supplier in place.
            if (phoneEt.getText().toString().trim().length() == 11 && iccidEt.getText().toString().trim().length() == 5) {
                querySupplierActive(phoneEt.getText().toString().trim(),iccidEt.getText().toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    @Override
    public void onSuccess(BDLocation location,boolean isSuccess) {
        // Keeps only the latest fix. The success flag is ignored.
        this.location = location;
    }

    //根据手机号码和ICCID查询该卡下的所有产品信息
    public void getOpenCardInfo(String phone,String iccid) {

        showWaiteWithText(getResources().getString(R.string.txt_please_wait));
        RequestParams params = new RequestParams("https://ams.example/api/user/getSvcNumAndCardInfo");
        params.setCharset("UTF-8");
        //开户手机号
        JSONObject json = new JSONObject();
        try {
            // This body sends the typed ICCID as cardNumber, where the supplier lookup sends it as
            // iccid.
            json.put("svcNumber", phone);
            json.put("cardNumber", iccid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setBodyContent(json.toString());
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);

                //解析返回的数据
                RequestResultBean resultBean = ResultUtils.GetResultBean(result);
                // Only code 200 updates state. Any other code silently leaves the fields and
                // Constant values from earlier replies in place.
                if (resultBean.getCode() == 200) {
                    try {
                        // Each getInt and getString throws JSONException on a missing or
                        // unconvertible key, including minFee, proto and productDesc, and the
                        // catch only logs. So values assigned before the failing key stay, and
                        // later ones keep their old values. For example, a missing productDesc
                        // leaves PRODUCTID, NUMBERFEE, ORDERSTATUS, PRODUCTNAME and OLD_USER_NAME
                        // updated, but chnlCode, orderId, picnamez and iccidNumber unchanged.
                        JSONObject job = new JSONObject(resultBean.getDatas());
                        String numberFee = Fee2Yun.toYun(job.getInt("numberFee"));
                        Fee2Yun.toYun(job.getInt("minFee"));
                        String productName = job.getString("productName");
                        job.getString("proto");
                        String productId = job.getString("productId");
                        String orderStatus = job.getString("orderStatus");
                        Constant.OLD_USER_NAME = job.getString("custname");
                        Constant.PRODUCTID = productId;
                        Constant.NUMBERFEE = numberFee;
                        Constant.ORDERSTATUS = orderStatus;
                        Constant.PRODUCTNAME = productName;
                        job.getString("productDesc");
                        chnlCode = job.getString("chnlCode");
                        Constant.chnlCode = chnlCode;
                        // This value decides whether onClick branches to uploadConfig or to the
                        // liveness screen.
                        orderId = job.getString("orderId");
                        //全局
                        Constant.ORDERID = orderId;
                        picnamez = job.getString("picnamez");
                        // Overwrites the iccidNumber that the supplier lookup stored, so later
                        // screens get this reply's ICCID.
                        iccidNumber = job.getString("iccid");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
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
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }
        });

    }

    //查询客户所关联的开户信息
    public void querySupplierActive(String phone,String iccid) {

        // Looks up the supplier and activation status. Its outcome sets supplier or errorMsg,
        // which the next-step click reads; an earlier lookup's outcome is cleared first.
        supplier = "";
        errorMsg = "";
        showWaiteWithText(getResources().getString(R.string.txt_please_wait));
        RequestParams params = new RequestParams(Constants.QUERYSUPPLIERACTIVE);
        params.setCharset("UTF-8");
        //开户手机号
        JSONObject json = new JSONObject();
        try {
            json.put("svcNumber", phone);
            json.put("iccid", iccid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setBodyContent(json.toString());
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        // post is asynchronous, so supplier is still empty when this method returns. A next-button
        // tap before the reply arrives gets the missing-supplier message.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);

                //解析返回的数据
                Gson gson = new Gson();
                QuerySupplierActiveBean bean=gson.fromJson(result,QuerySupplierActiveBean.class);
                if (bean.getCode()!=200){
                    showToast(bean.getMessage());
                    // errorMsg keeps the server message so onClick can repeat it after the toast
                    // is gone.
                    errorMsg = bean.getMessage();
                }else {
                    //全局
                    if (bean.getResult() != null) {
                        Constant.JHICCID = bean.getResult().getIccid();
                    }
                    // The phone is read from the field when the reply arrives, which may differ
                    // from the phone sent if the user edited the field meanwhile.
                    Constant.JHPHONE = phoneEt.getText().toString().trim();
                    // A missing result becomes "-1" so the switch below always has a non-null
                    // string, because switching on a null String would throw.
                    String status = bean.getResult() == null ? "-1" : bean.getResult().getActiatveStatus();
                    // 激活状态：1 激活中，2 已激活，0/3 可激活
                    // Any status other than "0" to "3" shows nothing, and supplier stays empty.
                    switch (status) {
                        case "1":
                            errorMsg = "该号码正在激活中";
                            showToast("该号码正在激活中");
                            break;
                        case "2":
                            errorMsg = "该号码已激活";
                            showToast("该号码已激活");
                            break;
                        case "3":
                        case "0":
                            // Only statuses "0" and "3" set supplier, and that is what unlocks the
                            // next button.
                            iccidNumber = bean.getResult().getIccid();
                            supplier = bean.getResult().getSupplier();
                            if ("HTNE".equals(supplier)) {
                                // HTNE cards need order details from getOpenCardInfo. It receives
                                // the typed phone and ICCID, not the server's ICCID.
                                getOpenCardInfo(phoneEt.getText().toString().trim(), iccidEt.getText().toString().trim());
                            }
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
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
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }
        });

    }

    public void uploadConfig() {
        RequestParams params = new RequestParams("https://ams.example/api/user/appCanLocalUpload");
        params.setCharset("UTF-8");
        // The body is an empty JSON object, serialized as "{}", and is still passed to the header
        // helper.
        JSONObject json = new JSONObject();
        params.setBodyContent(json.toString());
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                //解析返回的数据
                RequestResultBean resultBean = ResultUtils.GetResultBean(result);
                // Only a 200 reply moves on. Any other code just closes the dialog without a
                // message.
                if (resultBean.getCode() == 200) {
                    try {
                        JSONObject job = new JSONObject(resultBean.getDatas());
                        // If the uploadConfig key is missing, this throws into the catch, and the
                        // user stays on this screen without navigating.
                        int uploadConfig = job.getInt("uploadConfig");
                        Constant.CANLOCALUPLOADFLAG = uploadConfig;
                        String phoneNumber = phoneEt.getText().toString().trim();
                        Intent intent = new Intent(PhoneConfirmActivity.this, IdInformationOrderActivity.class);
                        intent.putExtra("phone", phoneNumber);
                        intent.putExtra("iccid", iccidNumber);
                        Constant.JHICCID = iccidNumber;
                        Constant.JHPHONE = phoneNumber;
                        startActivity(intent);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                // Unlike the other requests here, a transport error shows a fixed toast instead of
                // going to handleError.
                showToast("连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }
        });
    }
}
