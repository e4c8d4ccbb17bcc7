/*
 * Looks up the latest app version from a remote config, asks the user whether to update, reuses or
 * downloads the APK, and hands it to the system installer once its signature matches the running
 * app. Check sends the request from a new thread. The response is parsed as nested JSON; two SDK
 * values are stored in Constant, and the server version is compared with the installed
 * versionCode. A newer server version brings up a LemonHello dialog: with isForceUpdate "0" the
 * user can cancel, and any other value offers only the confirm button. Confirming either installs
 * a file already on disk or calls DownLoadApp, which installs on success and, when type is 1,
 * shows an install dialog 300 ms later or offers a retry on failure. The type, timer,
 * downloadsuccess and onUpDataListener fields are shared across these callbacks, and type must be
 * set by Check before a download for the type-1 dialogs to appear.
 */
package com.ixvorio.register.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ixvorio.register.MainActivity;
import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.methods.ReActionMethod;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.ActivityManagerUtil;
import com.ixvorio.register.activation.hx.utils.FileUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.base.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import net.lemonsoft.lemonbubble.LemonBubble;
import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查新版本工具类
 */

public class CheckNewVersion {

    public Context mContext;
    /**
     * Holds the single pending delayed task that shows the install dialog. Each new schedule
     * cancels the previous timer first, so only the latest dialog request fires.
     */
    private Timer timer;
    /**
     * Reset to true at the start of each download and set to false only by that download's
     * onError. The check in onFinished reads it to decide whether to show the failure dialog.
     */
    private boolean downloadsuccess;

    public CheckNewVersion(Context mContext) {
        this.mContext = mContext;
    }

    private PackageInfo packageInfo = null;
    private String app_name;

    private String mVersionName; //版本名称
    private int mVersionCode; //版本号
    private OnUpDataListener onUpDataListener;
    /**
     * Set from the argument to Check. A value of 1 means mContext is expected to be a
     * MainActivity: the code casts to it when registering the method, after a download, and in the
     * failure handling.
     */
    public int type;
    public Context mApplicationContext;
    public void setApplicationContext(Context mApplicationContext) {
        this.mApplicationContext = mApplicationContext;
    }

    /**
     * Returns immediately; all network work and dialogs happen in callbacks. If the request fails,
     * the response cannot be parsed, or the version is not a number, the error is only logged and
     * onUpDataListener is never called.
     */
    public void Check(int types) {
        type = types;
        final ReActionMethod method = new ReActionMethod();
        // Records this call, its name "Check" and its single int argument in a ReActionMethod. For
        // type 1 the record is handed to MainActivity through setMethod.
        method.setActionMethod(this, "Check", new Class[]{Integer.TYPE}, new Object[]{types});
        // For type 1 the cast requires mContext to be a MainActivity, otherwise a
        // ClassCastException is thrown here.
        if (type == 1) {
            ((MainActivity) mContext).setMethod(method);
        }
        new Thread() {
            @Override
            public void run() {
                /**
                 * 检查版本更新
                 */
                RequestParams params = new RequestParams(Constants.QUERYBYTYPEKEY);
                params.setCharset("UTF-8");
                final JSONObject jsonObject = new JSONObject();
                params.setBodyContent(jsonObject.toString());
                try {
                    // Asks the config service for key ACTIVATION_APP of type APP_CFG. The body is
                    // set again after these fields are filled, so the request carries both of
                    // them.
                    jsonObject.put("type", "APP_CFG");
                    jsonObject.put("key", "ACTIVATION_APP");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d("json------", jsonObject.toString());
                //添加自定义头部
                params.setBodyContent(jsonObject.toString());
                RequestAddHeader.addHeader("", jsonObject.toString(), params);
                x.http().
                        post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                LogUtils.d("result------", result);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Each level of the response is read as a string and parsed
                                    // again as its own JSON object, following the path result,
                                    // then SDK_CONFIG, then BOYU, and separately result, then
                                    // APP_VERSION, then default. A missing key at any level throws
                                    // a JSONException, which the catch at the end of this handler
                                    // absorbs.
                                    JSONObject config = new JSONObject(response.getString("result"));
                                    JSONObject sdkConfig = new JSONObject(config.getString("SDK_CONFIG"));
                                    JSONObject boyu = new JSONObject(sdkConfig.getString("BOYU"));
                                    String custId = boyu.getString("custId");
                                    String employNo = boyu.getString("employNo");
                                    // These two values are stored before the version comparison,
                                    // so they are updated even when no update is needed.
                                    Constant.HXLX = custId;
                                    Constant.HXLX_ACCOUNT = employNo;
                                    JSONObject versions = new JSONObject(config.getString("APP_VERSION"));
                                    JSONObject defaults = new JSONObject(versions.getString("default"));
                                    final String isForceUpdate = defaults.getString("isForceUpdate");//是否强制更新
                                    final String versionUrl = defaults.getString("versionUrl");//更新URL地址
                                    // The server sends the version as a string. A non-numeric
                                    // value throws NumberFormatException, which the outer catch
                                    // logs, and no dialog is shown.
                                    final int version = Integer.parseInt(defaults.getString("version"));//当前更新版本号
                                    PackageManager packageManager = mContext.getPackageManager();//包的管理者
                                    String packageName = mContext.getPackageName();//获取包的名字
                                    // Flag 0 asks only for the basic manifest fields. A
                                    // NameNotFoundException here is also caught by the outer
                                    // catch.
                                    packageInfo = packageManager.getPackageInfo(packageName, 0);//包的信息指的是清单文件的基本信息
                                    if (packageInfo != null) {
                                        mVersionCode = packageInfo.versionCode;
                                        mVersionName = packageInfo.versionName;
                                    }
                                    // The update path is taken only when the server version is
                                    // strictly greater than the installed one. For example,
                                    // installed 5 and server "5" reports no update, while server
                                    // "6" shows the dialog.
                                    if (mVersionCode >= version) {
                                        if (onUpDataListener != null){
                                            onUpDataListener.isUpData(false);
                                        }
                                        return;
                                    } else {
                                        // With "0" the dialog offers both cancel and confirm, and
                                        // the listener is told the user's choice when a button is
                                        // pressed.
                                        if(isForceUpdate.equals("0")){
                                            LemonHello.getWarningHello(mContext.getResources().getString(R.string.downloadtip), "").addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                                @Override
                                                public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                                    view.hide();
                                                    if (onUpDataListener != null){
                                                        onUpDataListener.isUpData(false);
                                                    }
                                                }
                                            })).addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                                                @Override
                                                public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                                    view.hide();
                                                    if (onUpDataListener != null){
                                                        onUpDataListener.isUpData(true);
                                                    }
                                                    // The file name joins APPNAME with the server
                                                    // version and then strips every dot. For example, a
                                                    // name "a.b" with version 12 gives "ab12", saved as
                                                    // FILEAPPPATH + "ab12.apk". The same version
                                                    // therefore always maps to the same file, which
                                                    // AppExist checks next.
                                                    final String versionName = (Constants.APPNAME + version).replace(".", "");//版本名字
                                                    final String savepath = Constants.FILEAPPPATH + versionName + ".apk";//保存路径
                                                    Log.d("savepath===versionName", savepath + "   " + versionName);
                                                    // A file already at that path is reused without
                                                    // downloading it again. installApkComp runs
                                                    // immediately, and 300 ms later the install dialog
                                                    // appears on the UI thread. That dialog's button
                                                    // calls installApkComp again.
                                                    if (AppExist(savepath)) {
                                                        LogUtil.d("AppExist");
                                                        if (timer != null) timer.cancel();
                                                        timer = new Timer();
                                                        timer.schedule(new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        showinstalldialog(savepath);
                                                                    }
                                                                });
                                                            }
                                                        }, 300);
                                                        installApkComp(mContext, savepath);
                                                    } else {
                                                        DownLoadApp(versionUrl, savepath);
                                                    }
                                                }
                                            })).show(mContext);
                                        }else{
                                            // In the forced branch the listener is told true
                                            // before the dialog is shown. The dialog has no cancel
                                            // action; confirming runs the same reuse-or-download
                                            // steps as the optional branch.
                                            if(onUpDataListener != null){
                                                onUpDataListener.isUpData(true);
                                            }
                                            LemonHello.getWarningHello(mContext.getResources().getString(R.string.downloadtip), "")
                                                    .addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                                                        @Override
                                                        public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                                            view.hide();
                                                            final String versionName = (Constants.APPNAME + version).replace(".", "");//版本名字
                                                            final String savepath = Constants.FILEAPPPATH + versionName + ".apk";//保存路径
                                                            Log.d("savepath===versionName", savepath + "   " + versionName);
                                                            if (AppExist(savepath)) {
                                                                LogUtil.d("AppExist");
                                                                if (timer != null) timer.cancel();
                                                                timer = new Timer();
                                                                timer.schedule(new TimerTask() {
                                                                    @Override
                                                                    public void run() {
                                                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                showinstalldialog(savepath);
                                                                            }
                                                                        });
                                                                    }
                                                                }, 300);
                                                                installApkComp(mContext, savepath);
                                                            } else {
                                                                DownLoadApp(versionUrl, savepath);
                                                            }
                                                        }
                                                    })).show(mContext);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    LogUtil.d("ex------" + ex.getMessage());
                                }
                            }
                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                LogUtil.d("ex------" + ex.toString());
                            }
                            @Override
                            public void onCancelled(CancelledException cex) {
                            }
                            @Override
                            public void onFinished() {
                                LogUtil.d("onFinished");
                                // The result of getIfAction is read here, but nothing depends on
                                // it.
                                if (method.getIfAction()) {
                                }
                            }
                        });
            }
        }.start();
    }

    /**
     * 下载APP
     */
    public void DownLoadApp(final String downloadpath, final String savepath) {
        Log.d("-------downloadpath", "------" + downloadpath);
        LemonBubble.showRoundProgress(mContext,mContext.getResources().getString(R.string.showwait),false);
        // Resetting the flag to true before each attempt means that only an error in this attempt,
        // not one in an earlier attempt, can trigger the failure dialog.
        downloadsuccess = true;
        RequestParams params = new RequestParams(downloadpath);
        params.setSaveFilePath(savepath);
        x.http().
                get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
                    }
                    @Override
                    public void onStarted() {
                        Log.d("----onStarted---", "---onStarted---");
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        LogUtil.d("total  current" + total + "  " + current);
                    }
                    @Override
                    public void onSuccess(File result) {
                        // installApkComp is called on every successful download. The delayed
                        // install dialog, though, is shown only when type is 1, because this path
                        // casts mContext to MainActivity.
                        installApkComp(mContext, savepath);
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if(type==1) {
                                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showinstalldialog(savepath);
                                        }
                                    });
                                }
                            }
                        }, 300);
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        LogUtil.d("ex------" + ex.toString());
                        downloadsuccess = false;
                    }
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                    // Runs after either success or error. The work moves to a new thread so that
                    // the 300 ms sleep before the flag is read does not block the caller.
                    @Override
                    public void onFinished() {
                        LogUtil.d("onFinished------onFinished()");
                        new Thread(){
                            @Override
                            public void run() {
                                // When type is not 1, nothing here runs: the wait dialog is not
                                // dismissed and no failure dialog is shown.
                                if(type==1) {
                                    ((MainActivity) mContext).dismissWaitDialog();
                                    try {
                                        sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (!downloadsuccess) {
                                        ((MainActivity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LemonHello.getWarningHello("下载失败，请检查网络或SD卡", "")
                                                        .addAction(new LemonHelloAction("退出", new LemonHelloActionDelegate() {
                                                            @Override
                                                            public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                                                view.hide();
                                                                ActivityManagerUtil.getAppManager().finishAllActivity();
                                                            }
                                                        }))
                                                        .addAction(new LemonHelloAction("重新下载", Color.RED, new LemonHelloActionDelegate() {
                                                            @Override
                                                            public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                                                view.hide();
                                                                // The old file at savepath is removed through
                                                                // FileUtil.deleteDirectory before the retry. The
                                                                // retry then calls this method again with the same
                                                                // URL and path, which resets downloadsuccess and
                                                                // shows the bubble again.
                                                                FileUtil.deleteDirectory(savepath);
                                                                DownLoadApp(downloadpath, savepath);
                                                            }
                                                        })).show(mContext);
                                            }
                                        });
                                    }
                                }
                            }
                        }.start();
                    }
                });
    }

    /**
     * 安装APP
     */
    public void installApkComp(Context context, String path) {
        if (path == null || "".equals(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        //如果Android的SDK版本大于或等于Android8.0 必须加上这个判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //如果允许安装第三方程序
            boolean installAllowed = context.getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                installApk(context, path);
            } else {
                //跳转设置开启允许安装
                Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            installApk(context, path);
        }
    }
    /**
     * Neither action is tied to a finished install. "退出" calls AppExit on mContext, and "立即安装"
     * calls installApkComp again without hiding the dialog, so the user can press it more than
     * once.
     */
    public void showinstalldialog(final String path){
        LemonHello.getWarningHello("下载成功，请点击安装。", "")
                .addAction(new LemonHelloAction("退出", new LemonHelloActionDelegate() {
            @Override
            public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                view.hide();
                ActivityManagerUtil.getAppManager().AppExit(mContext);
            }
        }))
        .addAction(new LemonHelloAction("立即安装", Color.RED, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action)
                            throws FileNotFoundException {
                        installApkComp(mContext, path);
                    }
        })).show(mContext);
    }
    /**
     * Checks only whether something exists at the path, not its size or content. The archive is
     * examined later, by isSignedLikeThisApp inside installApk.
     */
    public boolean AppExist(String path) {
        File file = new File(path);
        return file.exists();
    }
    /**
     * An archive whose signature does not match is deleted and nothing is installed. A matching
     * one is opened with the system package installer, and the app then exits straight after
     * startActivity.
     */
    public void installApk(Context context, String path) {
        File file = new File(path);
        if (!isSignedLikeThisApp(context, path)) {
            Log.w("w--------", "安装包签名与当前应用不一致");
            file.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w("w--------", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, "com.ixvorio.register.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
        ActivityManagerUtil.getAppManager().AppExit(context);
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or belongs to a
     * different package name. Otherwise it compares the installed and archive signatures as sets,
     * so order and duplicates are ignored. For example, installed {A} matches archive {A, A} but
     * not {A, B}.
     */
    private boolean isSignedLikeThisApp(Context context, String path) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 接口回调
     */
    public void setOnUpDataListener(OnUpDataListener onUpDataListener){
        this.onUpDataListener = onUpDataListener;
    }
    public interface OnUpDataListener{
        void isUpData(boolean is);
    }
}
