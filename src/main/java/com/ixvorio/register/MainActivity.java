/*
 * Entry screen of the register app. On creation it requests a fixed set of runtime permissions,
 * starts a version check with itself as the update listener, and wires two controls. The register
 * button asks GPRSRequetPermissionUtil for a status and starts PhoneConfirmActivity when that
 * status is 0. A permission result carrying the util's REQUEST_CODE is handled in
 * onRequestPermissionsResult, which starts the same screen on grant or closes this one on denial.
 * The query control opens PhoneQueryActivity, and leaving by Back takes two presses within two
 * seconds.
 */
package com.ixvorio.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvorio.register.activation.hx.base.BaseActivity;
import com.ixvorio.register.activation.hx.utils.GPRSRequetPermissionUtil;
import com.ixvorio.register.activity.PhoneConfirmActivity;
import com.ixvorio.register.activity.PhoneQueryActivity;
import com.ixvorio.register.utils.CheckNewVersion;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class MainActivity extends BaseActivity implements View.OnClickListener, CheckNewVersion.OnUpDataListener {

    /**
     * Time in milliseconds of the last Back press that showed the exit toast. It starts at 0, so
     * the first press always exceeds the 2000 ms window and only shows the toast.
     */
    private long mExitTime;

    private Button registerBtn;

    private TextView queryTv;

    /**
     * All entries are requested together in getPermission, and RxPermissions emits one Permission
     * result per entry.
     */
    private static final String[] permissionsGroup = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getPermission();
        checkVersion();
        initViews();
    }

    @Override
    public void isUpData(boolean b) {

    }

    private void getGPRSStatus() {
        GPRSRequetPermissionUtil gpsUtils = new GPRSRequetPermissionUtil();
        // A status of 0 starts the confirm screen at once. Any other value starts nothing here,
        // but onRequestPermissionsResult can start the same screen later.
        if (gpsUtils.showGPSContacts(MainActivity.this) == 0) {
            startActivity(new Intent(this, PhoneConfirmActivity.class));
        }
    }

    private void getPermission() {
        RxPermissions permissions = new RxPermissions(this);
        // Each emitted Permission reports one entry of permissionsGroup. Denied entries are not
        // acted on here; location is checked again when the register button is pressed.
        permissions.requestEach(permissionsGroup)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted) {
                            if (permission.shouldShowRequestPermissionRationale) {

                            }
                        }
                    }
                });
    }

    private void checkVersion() {
        CheckNewVersion checkNewVersion = new CheckNewVersion(MainActivity.this);
        // 获取并设置上下文
        checkNewVersion.setApplicationContext(getApplicationContext());
        // The listener is set before Check runs so the checker has a target for its isUpData
        // callback.
        checkNewVersion.setOnUpDataListener(MainActivity.this);
        checkNewVersion.Check(1);
    }

    private void initViews() {
        registerBtn = findViewById(R.id.btn_login_service);
        queryTv = findViewById(R.id.btn_query);

        registerBtn.setOnClickListener(this);
        queryTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_service:
                getGPRSStatus();
                break;

            case R.id.btn_query:
                Intent intent = new Intent(this, PhoneQueryActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // Example: mExitTime is 0 and Back is pressed at t=10000, so the difference exceeds
            // 2000, the toast shows and mExitTime becomes 10000. A second press at t=11500 gives
            // 1500, so the else branch finishes the activity. Returning true on the first press
            // consumes it, so the default Back handling does not close the screen.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return true;
            } else {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted permission request can deliver an empty grantResults array, hence the
        // length guard. Only the first result is examined.
        if (requestCode == GPRSRequetPermissionUtil.REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意获取位置信息
                startActivity(new Intent(this, PhoneConfirmActivity.class));
            } else {
                //不同意获取位置信息
                showToast("请开启位置信息权限");
                // Denying location closes the main screen instead of leaving the user on it.
                finish();
            }
        }
    }

}
