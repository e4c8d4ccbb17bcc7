/*
 * Base activity for the activation screens, which reads order, customer, phone, ICCID, account and
 * location values from the "uData" bundle extra and checks the required ones. Outcomes reach
 * UActivatePhoneNumSdk.postMessage only when the user leaves through one of two non-cancellable
 * dialogs, the error/result dialog or the confirm-exit dialog, and the activity then finishes.
 * initBeforeData has to run before buildRequestJson, which turns the stored values into request
 * keys. clearCachePics empties the cachePic folder under the external cache directory.
 */
package com.lanleren.b.sdk.activate.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.lanleren.b.sdk.activate.api.UActivatePhoneNumSdk;
import com.lanleren.b.sdk.common.base.UBaseActivity;

import java.io.File;

import org.json.JSONObject;

/**
 * Description : 新开UBaseActivity，添加部分SDK使用的功能
 */

public abstract class ActivateBaseActivity extends UBaseActivity {

    /**
     * Filled by initBeforeData. An absent bundle key gives "", but if the whole bundle is missing
     * these stay null.
     */
    protected String phoneNum;
    protected String iccid;
    protected String orderNo;
    protected String custId;
    protected String account;
    /**
     * Location values are private and only read back by buildRequestJson.
     */
    private String latitude;
    private String longitude;
    private String province;
    private String city;
    private String district;
    private String detail;

    @Override
    protected void showMessage(String msg, boolean isFinish) {
        if (isFinish) {
            showErrorDialog(msg);
        } else {
            super.showMessage(msg, isFinish);
        }
    }

    protected void showErrorDialog(String msg) {
        showDialog(false, msg);
    }

    /**
     * The success flag and message are passed to postMessage only when the user taps exit. A null
     * message returns at once, so no dialog appears and nothing is posted.
     */
    protected void showDialog(final boolean success, final String message){
        if (message == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("提示")
                .setMessage(message)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UActivatePhoneNumSdk.getInstance().postMessage(success, orderNo, message);
                        ActivateBaseActivity.this.finish();
                    }
                })
                .setNegativeButton("", null)
                .create();
        // With both cancel routes off, back and outside taps cannot dismiss the dialog, so the
        // exit button is the only way out and it always posts the result.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is built first but not shown if isActivityClose reports the activity closing,
        // in which case nothing is posted either.
        if (isActivityClose()) return;
        dialog.show();
    }

    /**
     * Asks before leaving the flow. Exit posts a failure with the user-cancelled message and
     * finishes, while cancel only dismisses and keeps the activity running.
     */
    protected void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setTitle("提示")
                .setMessage("确定要退出操作流程吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UActivatePhoneNumSdk.getInstance().postMessage(false, orderNo, "用户取消操作");
                        ActivateBaseActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (isActivityClose()) return;
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. It always goes through the confirm dialog so
        // a cancellation result is posted.
        showExitDialog();
    }

    @Override
    protected void initBeforeData() {
        // Checks stop at the first failure in the order order number, customer id, phone number,
        // ICCID. Account and location values may be empty.
        Bundle args = getIntent().getBundleExtra("uData");
        if (args == null) {
            showErrorDialog("传入参数为空: Bundle为空");
            return;
        }
        orderNo = args.getString("uOrderNo", "");
        phoneNum = args.getString("uPhoneNum", "");
        iccid = args.getString("uIccid", "");
        account = args.getString("uAccount", "");
        custId = args.getString("uCustId", "");
        latitude = args.getString("uLatitude", "");
        longitude = args.getString("uLongitude", "");
        province = args.getString("uProvince", "");
        city = args.getString("uCity", "");
        district = args.getString("uDistrict", "");
        detail = args.getString("uDetail", "");
        // E.g. a bundle with uOrderNo and uCustId but no uPhoneNum shows the phone-number message,
        // and ICCID is never checked.
        if (TextUtils.isEmpty(orderNo)) {
            showErrorDialog("传入参数为空: 传入订单号为空");
            return;
        }
        if (TextUtils.isEmpty(custId)) {
            showErrorDialog("传入参数为空: 传入客户标识为空");
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            showErrorDialog("传入参数为空: 传入号码为空");
            return;
        }
        if (TextUtils.isEmpty(iccid)) {
            showErrorDialog("传入参数为空: 传入ICCID为空");
            return;
        }
    }

    /**
     * iccid is not sent, and custId goes out under "req_from". Put errors are swallowed, so the
     * returned object may be only partly filled.
     */
    protected JSONObject buildRequestJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("order_no", orderNo);
            json.put("login_name", account);
            json.put("phone_num", phoneNum);
            json.put("req_from", custId);
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("province", province);
            json.put("city", city);
            json.put("district", district);
            json.put("detail", detail);
        } catch (Exception e) {
        }
        return json;
    }

    /** 清除文件夹  */
    protected void clearCachePics() {
        try {
            logger("删除缓存");
            // The path is built by string concatenation on getExternalCacheDir(), so it ends in
            // "/cachePic" under that directory.
            File cacheDir = new File(getExternalCacheDir() + File.separator + "cachePic");
            // A missing folder, or a plain file with that name, means there is nothing to clear.
            if (!cacheDir.exists() || cacheDir.isFile()) return;
            File[] listFiles = cacheDir.listFiles();
            for (File delDir : listFiles) {
                // Only plain files are deleted. Subfolders are left in place, and a failed delete
                // or any exception is ignored.
                if(!delDir.exists() || !delDir.isFile()) continue;
                delDir.delete();
            }
        } catch (Exception e) {

        }
    }
}
