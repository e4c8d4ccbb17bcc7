package com.ixvorio.register.activation.hx.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixvorio.register.activation.hx.methods.ReActionMethod;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;

import net.lemonsoft.lemonbubble.LemonBubble;
import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import java.io.File;
import java.net.ConnectException;

/**
 * @Description 基础Activity
 */
public class BaseActivity extends Activity {

    /** Request code of the system camera; the screen's onActivityResult answers it. */
    public static final int REQUEST_CODE_TAKE_PICTURE = 101;
    /** Request code of the storage permissions. */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /** Authority of the app's FileProvider (see the manifest). */
    public static final String FILE_PROVIDER_AUTHORITY = "com.ixvorio.register.fileprovider";

    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Toast mToast = null;
    /** The last request the screen made, which a network error offers to make again. */
    private ReActionMethod method;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //将全部页面都记入栈
        ActivityManagerUtil.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManagerUtil.getAppManager().removeActivity(this);
    }

    /**
     * 展示吐司
     */
    public void showToast(final CharSequence text) {
        // Null or empty text shows nothing.
        if (text == null || text.equals("")) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
                mToast.show();
            }
        });
    }

    /**
     * 加载Dialog
     */
    public void showWaiteWithText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.showRoundProgress(BaseActivity.this, text);
            }
        });
    }

    /**
     * 成功提示，2 秒后自动关闭
     */
    public void successWaitDialog(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.showRight(BaseActivity.this, text, 2000);
            }
        });
    }

    /**
     * dismiss Dialog
     */
    public void dismissWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.hide();
            }
        });
    }

    /**
     * Remembers the request the screen makes, so that a network error can offer to make it again.
     */
    public void setMethod(ReActionMethod method) {
        this.method = method;
    }

    /**
     * A failed request: tells the user, and when a request was remembered (setMethod) asks whether
     * to make it again.
     *
     * @param throwable error information
     */
    public void handleError(Throwable throwable) {
        final String text = throwable instanceof ConnectException ? "请检查网络连接" : "网络错误";
        LogUtils.e("handleError", String.valueOf(throwable));
        showToast(text);
        final ReActionMethod retry = method;
        if (retry == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonHello.getWarningHello(text, "是否重试？")
                        .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                            }
                        }))
                        .addAction(new LemonHelloAction("重试", Color.RED, new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                if (method == retry) {
                                    method = null;
                                }
                                retry.reAction();
                            }
                        }))
                        .show(BaseActivity.this);
            }
        });
    }

    /**
     * @return the user's token, "" when there is none
     */
    public String GetToken(Context context) {
        return context.getSharedPreferences("hx_user", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Takes a picture with the system camera into the file at path; the result comes to
     * onActivityResult with REQUEST_CODE_TAKE_PICTURE.
     */
    public void turnCameraPicture(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Asks for the storage permissions when writing is not yet granted.
     */
    public void verifyStoragePermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
