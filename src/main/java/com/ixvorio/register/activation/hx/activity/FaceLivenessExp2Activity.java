/*
 * Runs a face-liveness capture and then drives a chain of server requests that register the
 * captured photos against an order. When the liveness SDK reports success, the best frame and each
 * action frame are watermarked and saved as JPEG files. The best photo is uploaded, its returned
 * ID is compared against the ID-card photo ID passed in the intent, the first two action photos
 * are uploaded in parallel, and all three IDs go to a face-verify call before moving on to
 * SignInformActivity. Each request runs on its own thread and reports through the shared ifsuccess
 * flag, which is read in the request's onFinished callback. Any failed step offers a dialog that
 * either closes the screen or restarts it with the same extras.
 */
package com.ixvorio.register.activation.hx.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceSDK;
import com.baidu.idl.facesdk.FaceTracker;
import com.baidu.ocr.ui.util.ShuiYinImageUtil;
import com.baidu.ocr.ui.util.TimeUtil;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.FaceCropper;
import com.ixvorio.register.activation.hx.utils.FileUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.activation.hx.utils.ResultUtils;
import com.ixvorio.register.activation.hx.weight.TipActivationDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Builds on the SDK's liveness screen: the base class drives the camera and detection and calls
 * back into onLivenessCompletion, and the fields below carry IDs and results from one asynchronous
 * step to the next.
 */
public class FaceLivenessExp2Activity extends FaceLivenessActivity {
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 801;
    private final int NEED_CAMERA = 200;
    private Toast mToast;
    /**
     * Scratch path reused by upLoadActionResult while it deletes each saved JPEG.
     */
    private String filePath1 = "";
    /**
     * Names of the saved action photos, without the .jpg extension, kept so that
     * upLoadActionResult can delete those files after the uploads finish.
     */
    private List list = new ArrayList();
    /**
     * Set only by submitOrder's onFinished: 1 when the order was accepted and 0 when it was not.
     */
    private int state;
    private String iccid = "";
    private String phone = "";
    private String orderId = "";
    private String chnlCode = "";
    private String mHtPhotoName = "";
    private String picnamehand = "";
    private String picnamert = "";
    private String bestImagePath;
    private String actionPic1 = "";
    private String actionPic2 = "";
    /**
     * When true, the tip dialog must be dismissed before capture starts; a retry started from
     * ErrorTipDialog passes false, so the tip is skipped.
     */
    private boolean firststart = true;
    private boolean isIfsuccess = false;
    private boolean ifsuccess = false;
    private List<String> actionPicId;
    private List<Boolean> upLoadActionSucc;
    private AlertDialog.Builder alertDialog;
    /**
     * Default retry prompt shown when face comparison fails. faceComparison replaces it with a
     * limit message or with the server's message plus the retry question.
     */
    private String comparisonMessage = "人脸识别失败,是否要重新识别？";
    private boolean ifOutLimit = false;

    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised and configured right after super.onCreate and before
        // activationStart can run, so capture uses the settings from setFaceConfig.
        super.onCreate(savedInstanceState);
        initFaceSDK();

        //动态获取权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for CAMERA under PERMISSIONS_REQUEST_CAMERA whenever either the camera or the
            // storage permission is not yet granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        }

        alertDialog = new AlertDialog.Builder(FaceLivenessExp2Activity.this);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Reads the order context that every later request uses. Each value stays as set here, or
        // null if the extra is absent, for the life of this instance.
        Intent intent = getIntent();
        if (intent != null) {
            phone = intent.getStringExtra("phone");
            iccid = intent.getStringExtra("iccid");
            orderId = intent.getStringExtra("orderId");
            picnamert = intent.getStringExtra("picnamert");
            chnlCode = intent.getStringExtra("chnlCode");
            firststart = intent.getBooleanExtra("firststart", true);
        }

        // On a first start, capture begins only after the tip dialog is dismissed; otherwise it
        // begins at once.
        if (firststart) {
            TipActivationDialog tipAlertDialog = new TipActivationDialog(FaceLivenessExp2Activity.this);
            tipAlertDialog.show();

            tipAlertDialog.setOnListener(new TipActivationDialog.dialogInterface() {
                @Override
                public void dialogIsDismiss() {
                    activationStart();
                }
            });
        } else {
            activationStart();
        }
    }

    /**
     * 设置进度条样式
     */
    @Override
    public void onResume() {
        // Picks the progress image from Constant.NUMBERFEE: image 2 when it equals "0", image 3
        // for any other value, including null.
        super.onResume();

        if (getIntent().getBooleanExtra("EXTRA_SMBDJ", false)) {
            if ("0".equals(Constant.NUMBERFEE)) {
                setProgressImage2();
            } else {
                setProgressImage3();
            }
        } else {
            if ("0".equals(Constant.NUMBERFEE)) {
                setProgressImage2();
            } else {
                setProgressImage3();
            }
        }
    }

    /**
     * Must run before any capture: it registers the license with the SDK manager and then pushes
     * the capture thresholds through setFaceConfig.
     */
    private void initFaceSDK() {
        FaceSDKManager.getInstance().initialize(this, Constant.licenseID, Constant.licenseFileName);
        setFaceConfig();
    }

    /**
     * Reads the manager's current FaceConfig, changes it, and writes it back at the end, so any
     * setting not touched here keeps its existing value.
     */
    private void setFaceConfig() {
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作，通过设置list，LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth,
        // LivenessTypeEnum.HeadUp, LivenessTypeEnum.HeadDown, LivenessTypeEnum.HeadLeft,
        // LivenessTypeEnum.HeadRight
        // 用户可以自由搭配顺序和组合
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        // The user is asked for Mouth and then Eye. With random mode off, this order is the order
        // of the prompts.
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.Eye);
        faceConfig.setLivenessTypeList(livenessList);
        faceConfig.setLivenessRandom(false);
        faceConfig.setLivenessRandomCount(2);

        // 设置模糊度阈值
        faceConfig.setBlurnessValue(0.5F);
        // 设置光照阈值（范围0-255）
        faceConfig.setBrightnessValue(40.0F);
        // 设置裁剪图片的宽高
        faceConfig.setCropFaceValue(400);
        // 设置人脸的俯仰角度
        faceConfig.setHeadPitchValue(10);
        // 设置人脸的翻滚角度
        faceConfig.setHeadRollValue(10);
        // 设置人脸的偏航角度
        faceConfig.setHeadYawValue(10);
        // 设置最小检测人脸阈值
        faceConfig.setMinFaceSize(200);
        // 设置非人脸阈值
        faceConfig.setNotFaceValue(0.6F);
        // 设置人脸遮挡阈值
        faceConfig.setOcclusionValue(0.5F);
        // 设置是否进行人脸图片质量检测
        faceConfig.setCheckFaceQuality(true);
        //设置人脸检测线程数量
        faceConfig.setFaceDecodeNumberOfThreads(2);
        //设置活体，截帧音频
        faceConfig.setSound(true);

        // Saving the config back is what makes the changes above take effect for the next liveness
        // session.
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);
    }

    /**
     * The base class is told first, then the result is handled. Only a full success, meaning
     * status OK and mIsCompletion set, leads to saving and uploading. The three timeout statuses
     * offer a retry, and any other status does nothing here.
     */
    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageCropMap) {
        super.onLivenessCompletion(status, message, base64ImageCropMap);
        Log.d("-------", "OK");
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Log.d("-------", "saveImage");
            saveImage(base64ImageCropMap);
        } else if (status == FaceStatusEnum.Error_DetectTimeout ||
                status == FaceStatusEnum.Error_LivenessTimeout ||
                status == FaceStatusEnum.Error_Timeout) {
            ErrorTipDialog("人脸识别采集超时,是否要重新识别？");
        }
    }

    /**
     * Shows a two-button warning on the UI thread, so it can be called from network callback
     * threads. Cancel closes the screen. Confirm starts a fresh copy of this activity with the
     * same order extras and firststart false, then closes this one.
     */
    private void ErrorTipDialog(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonHello.getWarningHello("", str)
                        .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                finish();
                            }
                        }))
                        .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                                Intent intent = new Intent(FaceLivenessExp2Activity.this, FaceLivenessExp2Activity.class);
                                intent.putExtra("phone", phone);
                                intent.putExtra("iccid", iccid);
                                intent.putExtra("picnamert", picnamert);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("chnlCode", chnlCode);
                                // firststart false makes the new instance skip the tip dialog and
                                // begin capture at once. EXTRA_SMBDJ is passed along so onResume
                                // sees the same flag.
                                intent.putExtra("firststart", false);
                                intent.putExtra("EXTRA_SMBDJ", getIntent().getBooleanExtra("EXTRA_SMBDJ", false));
                                startActivity(intent);
                                finish();
                            }
                        }))
                        .show(FaceLivenessExp2Activity.this);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }


    /**
     * Writes the best frame and the action frames to disk, then starts the upload chain. The
     * action files are written first, so photofileList is filled before any upload callback can
     * reach uploadActionPic.
     */
    private void saveImage(HashMap<String, String> base64ImageCropMap) {
        // The SDK returns frames as base64 strings keyed by name; the key "bestImage0" holds the
        // best frame.
        Bitmap bestBmp = base64ToBitmap(base64ImageCropMap.get("bestImage0"));

        int width = 10;
        // Draws a watermark in the lower-left corner: the app-name string, the current date text,
        // a space, and Constant.chnlCode, at text size 14.
        Bitmap outputBmp = ShuiYinImageUtil.drawTextToLeftBottom(this, bestBmp, getResources().getString(R.string.shui_ying_name) + TimeUtil.getShuiYinNowDate() + " " + Constant.chnlCode, 14, Color.parseColor("#9AFFFFFF"), width, 5);

        get2ActionPhoto(base64ImageCropMap); //获取2张动作活体照片

        try {
            // The file name is the short date string, "_", and the phone number, so two captures
            // with the same date text and phone overwrite the same file.
            mHtPhotoName = TimeUtil.getStringDateShort2() + "_" + phone;
            FileUtil fileUtil = new FileUtil("hx/register/image", mHtPhotoName + ".jpg");
            File bestImgFile = new File(fileUtil.getFilePath());
            FileOutputStream fosBest = new FileOutputStream(bestImgFile);
            outputBmp.compress(Bitmap.CompressFormat.JPEG, 80, fosBest);
            fosBest.close();
            // A write failure skips the upload and offers a retry instead.
            upLoadFile(mHtPhotoName, fileUtil.getFilePath());
        } catch (IOException e) {
            e.printStackTrace();
            ErrorTipDialog("人脸识别失败,是否要重新识别？");
        }

    }

    /**
     * One entry per saved action photo, each holding a "name" and a "path". It is rebuilt on every
     * call to get2ActionPhoto and read by uploadActionPic.
     */
    private List<Map<String, String>> photofileList;
    /**
     * Saves every frame except the best one, watermarked like the best frame but at JPEG quality
     * 100. Frames are handled in the map's iteration order, so which one comes first in
     * photofileList depends on the HashMap, not on the order of the actions.
     */
    private void get2ActionPhoto(HashMap<String, String> base64ImageCropMap) //获取2张动作活体照片
    {
        Set<Map.Entry<String, String>> entries = base64ImageCropMap.entrySet();
        photofileList = new ArrayList<>();
        int pho = 0;
        for (Map.Entry<String, String> entry : entries)
        {
            if (entry.getKey().equals("bestImage0")) {
                continue;
            }

            // A running suffix that keeps action photo names apart: the first action frame gets
            // 10, the next 20, and so on, giving names like date + "10" + "_" + phone.
            pho = pho+10;
            Bitmap actionBmp = base64ToBitmap(entry.getValue());
            int width = 10;
            Bitmap outputActionBmp = ShuiYinImageUtil.drawTextToLeftBottom(this, actionBmp, getResources().getString(R.string.shui_ying_name) + TimeUtil.getShuiYinNowDate() + " " + Constant.chnlCode, 14, Color.parseColor("#9AFFFFFF"), width, 5);
            try {
                String photoName = TimeUtil.getStringDateShort2() + pho + "_" + phone;
                // The name is recorded before the write is attempted, so a frame whose write fails
                // is still listed for deletion but has no entry in photofileList.
                list.add(photoName);
                FileUtil fileUtil = new FileUtil("hx/register/image", photoName + ".jpg");
                File actionImgFile = new File(fileUtil.getFilePath());
                FileOutputStream fosAction = new FileOutputStream(actionImgFile);
                outputActionBmp.compress(Bitmap.CompressFormat.JPEG, 100, fosAction);
                fosAction.close();

                Map<String, String> fileMap = new HashMap<>();
                fileMap.put("name", photoName);
                fileMap.put("path", fileUtil.getFilePath());
                photofileList.add(fileMap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds a face in the bitmap and returns a square crop around it, or the bitmap unchanged if
     * the tracker reports no faces. Tracked faces are cleared before detection so earlier frames
     * do not affect the result, and cleared again after cropping.
     */
    private Bitmap detect(Bitmap bitmap) {
        FaceSDKManager.getInstance().getFaceTracker().clearTrackedFaces();
        int[] argb = new int[bitmap.getHeight() * bitmap.getWidth()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The pixel array is passed in height-then-width order, along with the ARGB image type and
        // the RECOGNIZE action, both given as their ordinal values.
        int num = FaceSDKManager.getInstance().getFaceTracker().prepare_data_for_verify(argb,
                bitmap.getHeight(),
                bitmap.getWidth(), FaceSDK.ImgType.ARGB.ordinal(),
                FaceTracker.ActionType.RECOGNIZE.ordinal());
        FaceInfo[] faceInfos = FaceSDKManager.getInstance().getFaceTracker().get_TrackedFaceInfo();
        Log.i("detect", num + " faces->" + faceInfos);
        // Only the first reported face is used; any other faces are ignored.
        if (null != faceInfos) {
            FaceInfo faceInfo = faceInfos[0];

            int w = faceInfo.mWidth;
            int face_cx = faceInfo.mCenter_x;
            int face_cy = faceInfo.mCenter_y;

            // 以人脸中心为准，取边长为人脸宽度的区域
            int half = w / 2;
            // The square's side equals the face width, centred on the face. For example, centre
            // (300, 200) and width 160 give half 80 and the box (220, 120)-(380, 280).
            int x1 = face_cx - half;
            int y1 = face_cy - half;
            int x2 = face_cx + half;
            int y2 = face_cy + half;

            // Clamps the box to the bitmap. For a centre x of 50 and width 160, x1 = -30 becomes
            // 0, so the crop is only 130 pixels wide and is no longer square.
            x1 = x1 < 0 ? 0 : x1;
            x2 = x2 > bitmap.getWidth() ? bitmap.getWidth() : x2;
            y1 = y1 < 0 ? 0 : y1;
            y2 = y2 > bitmap.getHeight() ? bitmap.getHeight() : y2;

            Rect rect = new Rect(x1, y1, x2, y2);
            // FaceCropper.crop pulls the pixels of rect out of the full ARGB array; the stride
            // passed here is rect.width() because those cropped rows are packed.
            bitmap = Bitmap.createBitmap(FaceCropper.crop(argb, bitmap.getWidth(), rect), 0,
                    rect.width(), rect.width(), rect.height(),
                    Bitmap.Config.ARGB_8888);
            FaceSDKManager.getInstance().getFaceTracker().clearTrackedFaces();
        }
        return bitmap;
    }

    /**
     * Builds the App Indexing view action that onStart reports and onStop ends; both call this
     * method so they describe the same page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("FaceLivenessExp Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * The client must be connected before the indexing start call, which uses it.
     */
    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    /**
     * The indexing session is ended while the client is still connected; it is disconnected only
     * after that.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }


    /**
     * First network step: shows the wait bubble, then posts the watermarked best photo as a
     * multipart upload on a new thread. On success the server's "picnamehand" value becomes this
     * capture's photo ID and is also stored in Constant.PICNAMEHAND. onFinished then goes on to
     * faceComparison, or hides the bubble and offers a retry. The wait bubble stays up through the
     * following steps.
     */
    public void upLoadFile(String fileName, final String filePath) {
        showWaiteWithText(getResources().getString(R.string.showwait));
        new Thread() {
            @Override
            public void run() {
                // ifsuccess is shared by every request in this class, so it is reset at the start
                // and read again in onFinished.
                ifsuccess = false;
                String url = "https://backend.example/api/uploadFileSas";
                RequestParams params = new RequestParams(url);
                params.setConnectTimeout(60 * 1000);
                params.setReadTimeout(60 * 1000);
                // Each connection and each read may take up to 60 seconds, and the library may
                // retry the request up to 3 times.
                params.setMaxRetryCount(3);
                params.setMultipart(true);
                params.addQueryStringParameter("fileName", fileName);
                params.addBodyParameter("fechType", "1");
                params.addBodyParameter("type", "3");
                RequestAddHeader.addHeader("", "", params);
                params.addBodyParameter("clientFile", new File(filePath), null);
                LogUtils.d("path", filePath);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.d("onSuccess", s);
                        RequestResultBean resultBean = ResultUtils.GetResultBean(s);
                        // ifsuccess is set before the response data is parsed, so a JSON error
                        // still counts as a successful upload and picnamehand keeps its earlier
                        // value.
                        if (CheckCode(resultBean)) {
                            ifsuccess = true;
                            try {
                                JSONObject json = new JSONObject(resultBean.getDatas());
                                picnamehand = json.getString("picnamehand");
                                Constant.PICNAMEHAND = picnamehand;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        LogUtils.e("onError", throwable.toString());
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        LogUtils.d("onFinished", "onFinished");
                        // onFinished runs after the success, error or cancel callback, so
                        // ifsuccess is final by this point. Errors and cancels leave it false.
                        if (!ifsuccess) {
                            dismissWaitDialog();
                            ErrorTipDialog("人脸识别失败,是否要重新识别？");
                        } else {
                            faceComparison();
                        }
                    }
                });
            }

        }.start();

    }

    /**
     * Shows a round progress bubble with the given text on the UI thread; dismissWaitDialog hides
     * it.
     */
    public void showWaiteWithText(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.showRoundProgress(FaceLivenessExp2Activity.this, title);

            }
        });
    }

    /**
     * Shows a success bubble on the UI thread that closes itself after 2000 ms.
     */
    public void successWaitDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.showRight(FaceLivenessExp2Activity.this, title, 2000);
            }
        });
    }

    public void dismissWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.hide();
            }
        });
    }

    /**
     * Returns true only for a non-null result whose code is 200. For any other code it toasts the
     * server's message and returns false; a null result returns false with no toast.
     */
    public boolean CheckCode(RequestResultBean resultBean) {
        boolean boo = false;
        if (resultBean != null) {
            if (resultBean.getCode() == 200) {
                boo = true;
            } else {
                showToast(resultBean.getMsg());
            }
        }
        return boo;
    }

    /**
     * Toasts nothing while the activity is finishing or when the text is null or empty. One Toast
     * instance is created and then reused with new text, so a new message replaces the one on
     * screen.
     */
    public void showToast(final CharSequence text) {
        if (isFinishing()) {
            return;
        }
        if (text == null || text.equals("")) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(FaceLivenessExp2Activity.this, text, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(text);
                }
                mToast.show();
            }
        });
    }


    /**
     * Shows an error bubble on the UI thread that closes itself after 2000 ms.
     */
    public void errorWaitDialog(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LemonBubble.showError(FaceLivenessExp2Activity.this, title, 2000);
            }
        });
    }

    /**
     * Posts the order ID, the best photo ID and the first two action photo IDs. actionPicId must
     * already hold at least two entries, as after uploadActionPic. Success sets state to 1 and
     * runs smileTimer; failure sets state to 0 and offers a retry.
     */
    private void submitOrder()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                ifsuccess = false;
                String url = "https://backend.example/api/user/submitOrderReservation";
                RequestParams params = new RequestParams(url);
                params.setCharset("UTF-8");
                JSONObject json = new JSONObject();
                try {
                    json.put("orderId",orderId);
                    json.put("piclivebest",picnamehand);//识别照片id
                    json.put("piclivestdA",actionPicId.get(0));//动作活体照片1
                    json.put("piclivestdB",actionPicId.get(1));//动作活体照片2
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.setBodyContent(json.toString());
                RequestAddHeader.addHeader("",json.toString(), params);
                LogUtils.d("json.toString()------",json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s)
                    {
                        LogUtils.d("result------",s);
                        RequestResultBean resultBean = ResultUtils.GetResultBean(s);
                        if (CheckCode(resultBean))
                        {
                            ifsuccess = true;
                        }
                    }
                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback)
                    {
                        LogUtils.d("ex------",throwable.toString());
                        // Each failure type gets a toast: a network-error message for HTTP
                        // exceptions and for anything else, and a check-your-network message for
                        // connection failures. ifsuccess stays false, so onFinished also shows the
                        // retry dialog.
                        if (throwable instanceof HttpException)
                        { // 网络错误
                            showToast("网络错误");
                        }
                        else if(throwable instanceof ConnectException)
                        {// 断网
                            showToast("请检查网络");
                        }
                        else
                        {
                            showToast("网络错误");
                        }
                    }
                    @Override
                    public void onCancelled(CancelledException e) {

                    }
                    @Override
                    public void onFinished()
                    {
                        dismissWaitDialog();
                        if(ifsuccess)
                        {
                            state = 1;
                            smileTimer();
                        }
                        else
                        {
                            ErrorTipDialog("信息提交失败,是否要重新识别？");
                            state = 0;
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Second step: asks the server to compare the uploaded live photo ID with the ID-card photo ID
     * passed in as picnamert, for this order. Code 200 leads on to uploadActionPic. Any other
     * outcome, including a network error, hides the bubble and shows comparisonMessage in the
     * retry dialog.
     */
    private void faceComparison()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Both flags are reset for this request. ifsuccess is read in onFinished below.
                ifsuccess = false;
                ifOutLimit = false;
                String url = "https://backend.example/api/faceComparisonSasNew";
                RequestParams params = new RequestParams(url);
                params.setCharset("UTF-8");
                JSONObject json = new JSONObject();
                try {
                    // picnamez carries the ID-card photo ID received in the intent; piclivebest
                    // carries the ID returned by upLoadFile.
                    json.put("picnamez",picnamert);//身份证照片id
                    json.put("piclivebest",picnamehand);//识别照片id
                    json.put("orderId",orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.setBodyContent(json.toString());
                RequestAddHeader.addHeader("",json.toString(),params);
                LogUtils.d("json.toString()------",json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s)
                    {
                        LogUtils.d("result------",s);
                        RequestResultBean resultBean = ResultUtils.GetResultBean(s);
                        if (resultBean.getCode() == 200)
                        {
                            ifsuccess = true;
                        }
                        else if(resultBean.getCode() == 206)
                        {
                            // Code 206 is treated as the daily limit being reached: ifsuccess
                            // stays false, so onFinished shows the limit message rather than the
                            // generic retry prompt.
                            ifOutLimit = true;
                            comparisonMessage = "今日次数已用完，请明日再激活";
                        }
                        else
                        {
                            Log.d("==================", resultBean.getMsg() + "");
                            ifsuccess = false;
                            // For other codes the server's message is shown with the retry
                            // question added, for example "<msg>,是否要重新识别？".
                            comparisonMessage = resultBean.getMsg() +",是否要重新识别？";
                        }
                    }
                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback)
                    {
                        LogUtils.d("ex------",throwable.toString());
                    }
                    @Override
                    public void onCancelled(CancelledException e) {

                    }
                    @Override
                    public void onFinished()
                    {
                        // After an onError, comparisonMessage keeps its earlier value, so the
                        // dialog shows either the default prompt or the text from a previous
                        // failed comparison.
                        if(!ifsuccess)
                        {
                            Log.d("==================2", "==================2");
                            dismissWaitDialog();
                            ErrorTipDialog(comparisonMessage);
                        }
                        else
                        {
                            uploadActionPic();
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Third step: uploads the first two entries of photofileList at the same time, each on its own
     * thread, to the same endpoint as upLoadFile. Each upload adds one true or false to
     * upLoadActionSucc, and each successful upload adds its photo ID to actionPicId. Every
     * onFinished calls upLoadActionResult, which acts only once both results are in.
     */
    private void uploadActionPic()
    {
        actionPicId = new ArrayList<>();
        upLoadActionSucc = new ArrayList<>();
        // Fewer than two saved action photos ends the flow with a retry dialog, because the verify
        // step needs two action IDs.
        if (photofileList.size() < 2) {
            dismissWaitDialog();
            ErrorTipDialog("信息提交失败,是否要重新识别？");
            return;
        }
        // Only indexes 0 and 1 are uploaded; any further action photos are saved but not sent.
        for(int i = 0;i < 2; i++)
        {
            Map<String, String> fileMap = photofileList.get(i);
            final String filePath = fileMap.get("path");
            final String name = fileMap.get("name");
            new Thread() {
                @Override
                public void run() {
                    String url = "https://backend.example/api/uploadFileSas";
                    RequestParams params = new RequestParams(url);
                    params.setConnectTimeout(60 * 1000);
                    params.setReadTimeout(60 * 1000);
                    params.setMaxRetryCount(3);
                    params.setMultipart(true);
                    params.addQueryStringParameter("fileName", name);
                    params.addBodyParameter("fechType", "1");
                    params.addBodyParameter("type", "3");
                    RequestAddHeader.addHeader("", "", params);
                    params.addBodyParameter("clientFile", new File(filePath), null);
                    LogUtils.d("path", filePath);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.d("onSuccess", s);
                            RequestResultBean resultBean = ResultUtils.GetResultBean(s);
                            if (CheckCode(resultBean)) {
                                ifsuccess = true;
                                try {
                                    JSONObject json = new JSONObject(resultBean.getDatas());
                                    String picId = json.getString("picnamehand");
                                    // IDs are added in the order the responses arrive, not in the
                                    // order of photofileList.
                                    actionPicId.add(picId);
                                    upLoadActionSucc.add(true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    upLoadActionSucc.add(false);
                                }
                            } else {
                                // Each path through onSuccess, onError or onCancelled adds exactly
                                // one entry, so two finished uploads give a list of size 2.
                                upLoadActionSucc.add(false);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            LogUtils.e("onError", throwable.toString());
                            upLoadActionSucc.add(false);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            upLoadActionSucc.add(false);
                        }

                        @Override
                        public void onFinished() {
                            // Constant.ACTIONID refers to the same list as actionPicId, so the
                            // best photo ID that faceVerify adds later also appears there.
                            Constant.ACTIONID  = actionPicId;
                            upLoadActionResult();
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Called after each action upload. The first call sees one result and does nothing. The second
     * sees two and either goes on to faceVerify or offers a retry, then deletes the best photo
     * file and every action photo file listed in list.
     */
    private void upLoadActionResult()
    {
        if(upLoadActionSucc.size()==2)
        {
            if(upLoadActionSucc.get(0) && upLoadActionSucc.get(1))
            {
                faceVerify();
            }
            else
            {
                ErrorTipDialog("信息提交失败,是否要重新识别？");
            }
            // The local files are deleted whether or not both uploads succeeded; faceVerify sends
            // only IDs, so it does not need them.
            filePath1 = new FileUtil("hx/register/image",mHtPhotoName + ".jpg").getFilePath();
            FileUtil.deleteFile(filePath1);
            for(int del = 0; del < list.size(); del++)
            {
                filePath1 = new FileUtil("hx/register/image",list.get(del) + ".jpg").getFilePath();
                FileUtil.deleteFile(filePath1);
            }
        }
    }

    /**
     * Shows the base class's dialog and hides it from a timer thread after 1700 ms. The 2000 ms
     * timer posts an empty task to the UI thread, so this method does not navigate.
     */
    private void smileTimer()
    {
        showDialog();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //延迟隐藏
                dismissDialog();

            }
        }, 1700);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 2000);
    }

    /**
     * Shows the base class's dialog, hides it after 1700 ms, and at 2000 ms opens
     * SignInformActivity on the UI thread and closes this screen. The 300 ms gap lets the dialog
     * close before the screen changes.
     */
    private void smileTimerTwo()
    {
        showDialog();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //延迟隐藏
                dismissDialog();

            }
        }, 1700);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //延迟跳转
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FaceLivenessExp2Activity.this, SignInformActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Final step: sends every collected photo ID and the chosen service number. Code 200 sets
     * isIfsuccess, so onFinished runs smileTimerTwo. A non-200 code or an error shows a retry
     * dialog, and the wait bubble is hidden in every case.
     */
    private void faceVerify()
    {
        // Adds the best photo ID after the two action IDs, so opIds holds three items, for example
        // [actionA, actionB, best].
        actionPicId.add(picnamehand);
        new Thread()
        {
            @Override
            public void run()
            {
                String url = "https://backend.example/api/faceVerify";
                RequestParams params = new RequestParams(url);
                params.setCharset("UTF-8");
                // This uses the fastjson JSONObject rather than org.json, and it writes the
                // actionPicId list as a JSON array.
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                try {
                    json.put("opIds", actionPicId); //动态活体id数组
                    json.put("svcNumber", Constant.PRODUCTNUMBER);  //选好的号码
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.setBodyContent(json.toString());

                RequestAddHeader.addHeader("",json.toString(), params);
                LogUtils.d("json.toString()------",json.toString());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s)
                    {
                        LogUtils.d("result------",s);
                        RequestResultBean resultBean = ResultUtils.GetResultBean(s);
                        // For a non-200 code the dialog shows only the server's message, without
                        // the retry question that the other failures add.
                        if (resultBean.getCode() == 200)
                        {
                            isIfsuccess = true;
                        }
                        else
                        {
                            ErrorTipDialog(resultBean.getMsg());
                        }
                    }
                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback)
                    {
                        LogUtils.d("ex------",throwable.toString());
                        ErrorTipDialog("信息提交失败,是否要重新识别？");
                    }
                    @Override
                    public void onCancelled(CancelledException e) {

                    }
                    @Override
                    public void onFinished()
                    {
                        dismissWaitDialog();
                        if(isIfsuccess)
                        {
                            smileTimerTwo();
                        }
                    }
                });
            }
        }.start();
    }

}
