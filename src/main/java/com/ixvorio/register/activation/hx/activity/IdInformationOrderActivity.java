/*
 * Collects identity-card data for opening a phone line and submits it through a chain of server
 * requests. Each upload button captures one photo type (front, back or hand-held) into a new local
 * file. The photo is uploaded as multipart, and for fechType 1 the server's recognition result
 * fills the name, number, dates and other fields. The next button runs OpenUser, which validates
 * the form and then posts openUserReservation, checkcard and getOpenCardInfo in turn. Each request
 * sets checksuccess in onSuccess, and its onFinished reads that flag to decide whether to start
 * the next step. After the last step the local photos are deleted and FaceLivenessExp2Activity
 * opens. mPhotoType and filePath are set when a capture starts and are read again by the result
 * handler, the watermark thread and upLoadFile, so they always describe the most recent capture.
 */
package com.ixvorio.register.activation.hx.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.util.ImageUtil;
import com.baidu.ocr.ui.util.ShuiYinImageUtil;
import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.BaseActivity;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.bean.RequestResultBean;
import com.ixvorio.register.activation.hx.methods.ReActionMethod;
import com.ixvorio.register.activation.hx.methods.RequestAddHeader;
import com.ixvorio.register.activation.hx.utils.CameraRequestPermission;
import com.ixvorio.register.activation.hx.utils.FileUtil;
import com.ixvorio.register.activation.hx.utils.LogUtils;
import com.ixvorio.register.activation.hx.utils.MachesUtil;
import com.ixvorio.register.activation.hx.utils.PhotoUtil;
import com.ixvorio.register.activation.hx.utils.ResultUtils;
import com.ixvorio.register.activation.hx.utils.TimeUtil;
import com.ixvorio.register.activation.hx.weight.ChooseDateDialog;
import com.ixvorio.register.activation.hx.weight.ChooseDateInterface;
import com.ixvorio.register.activation.hx.weight.PhotoPopWindow;

import java.io.File;
import java.io.FileOutputStream;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.IOUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 信息上传
 * */
public class IdInformationOrderActivity extends BaseActivity  implements View.OnClickListener {

    /**
     * The three photo containers and the date, contact-phone and address rows have their
     * backgrounds swapped by OpenUser and by a successful upload, to mark which field failed or to
     * clear that mark.
     */
    private LinearLayout idhold_ll,idmain_ll,idother_ll,endtime_ll,starttime_ll,contactphone_ll,address_ll;
    /**
     * These rows wrap the edit texts. Tapping a row forwards focus to its field through SetFocus,
     * and OpenUser outlines a row in red when its field is missing.
     */
    private RelativeLayout idissuing_rl,idusername_rl,idnumber_rl,idbirthday_rl,idnation_rl,idsex_rl;
    private LinearLayout iv_return ;
    private TextView endtime_tv,starttime_tv,idbirthday_tv;
    private EditText idissuing_et,idusername_et,idnumber_et,idnation_et,idsex_et,contactphone_et,address_et;
    private ImageView idhold_iv,idmain_iv,idother_iv;
    private Button account_next2_btn,uploadidmain_btn,uploadidother_btn,uploadidhold_btn;
    /**
     * It is set when a capture starts and read again when the capture result returns and when
     * upLoadFile builds its request. If a second capture starts before the first finishes, the
     * later type applies to both.
     */
    private int mPhotoType;// 拍照类型（1: 正面照，2： 反面照，3：手持照）
    /**
     * Each name is the short date string from TimeUtil.getStringDateShort2, then "_", then
     * phonenumber. The same name gives the local .jpg file and the fileName query parameter of the
     * upload.
     */
    private String mMainPhotoName = "", mOtherPhotoName = "",mHoldPhotoName = "";// 拍摄照片的名称
    /**
     * Set to true once a capture result has been handled. The image taps in onClick only open a
     * preview when the matching flag is true, and OpenUser requires all three flags.
     */
    private boolean mMainPhotoExist = false, mOtherPhotoExist = false,mHoldPhotoExist = false;// 标识拍摄的照片是否存在
    /**
     * Absolute path of the most recent capture. It is shared by the camera intent, the thumbnail
     * decode, the watermark thread and the multipart upload. getOpenCardInfo later reuses it as
     * scratch space while deleting the files.
     */
    private String filePath = "";
    /**
     * Only the latest decoded thumbnail is kept here, and it is the one recycled in onDestroy.
     * Earlier thumbnails are replaced without being recycled.
     */
    private Bitmap mBitmap;
    private int tryGetPhotoNum;
    //手机号 iccid
    private String phonenumber ="",iccidnumber = "";
    //身份证正面照片，身份证反面照片，手持身份证照片名字
    private String picnamez= "",picnamef = "",picnamehand = "";
    private String orderid = "";
    //开卡类型，1-实名开卡，2-证件持有人
    private int fechType = 1;

    /**
     * Request code for the bundled CameraActivity, matched in onActivityResult together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Request code for the camera and storage permission request made from the image taps, matched
     * in onRequestPermissionsResult.
     */
    private final int NEED_CAMERA = 200;
    //下一步校验是否通过
    boolean checksuccess = false;
    /**
     * orderId, chnlCode and picname are filled from the getOpenCardInfo response and forwarded to
     * FaceLivenessExp2Activity. idnumber is kept as a field because OpenUser's callback passes it
     * to checkcard after OpenUser has returned.
     */
    private String orderId  = "";
    private String chnlCode= "";
    private String picname = "";
    private String idnumber = "";
    //判断上传照片是否成功,false为不成功，true为成功
    private boolean ifsuccess= false;
    /**
     * Reads the phone and iccid extras. When an intent exists but lacks an extra, the field
     * becomes an empty string, not the Constant fallback; the Constant values are used only when
     * there is no intent at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idinformatiionocrtow);
        // Keeps the soft keyboard closed when the screen opens, even though an edit text may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //获取手机号和iccid
        Intent intent = getIntent();
        if(intent!=null){
            phonenumber = intent.getStringExtra("phone") == null ? "" : intent.getStringExtra("phone");
            iccidnumber = intent.getStringExtra("iccid") == null ? "" : intent.getStringExtra("iccid");
        }else{
            phonenumber = Constant.JHPHONE;
            iccidnumber = Constant.JHICCID;
        }
        findviewbyid();
        // Storage access is requested up front. Camera access is checked again on every capture or
        // preview tap, because it can still be missing here.
        verifyStoragePermissions(this);
    }

    /**
     * Binds every view and registers this activity as their click listener. It must run before any
     * other method touches a field. The edit texts get no listener; their rows forward taps to
     * them instead.
     */
    private void findviewbyid(){
        idhold_ll = findViewById(R.id.idhold_ll);
        idmain_ll = findViewById(R.id.idmain_ll);
        idother_ll = findViewById(R.id.idother_ll);
        endtime_ll = findViewById(R.id.endtime_ll);
        starttime_ll = findViewById(R.id.starttime_ll);
        contactphone_ll = findViewById(R.id.contactphone_ll);

        account_next2_btn = findViewById(R.id.account_next2_btn);
        account_next2_btn.setOnClickListener(this);

        endtime_tv = findViewById(R.id.endtime_tv);
        endtime_tv.setOnClickListener(this);
        starttime_tv = findViewById(R.id.starttime_tv);
        starttime_tv.setOnClickListener(this);
        address_ll = findViewById(R.id.address_ll);
        address_ll.setOnClickListener(this);
        iv_return = findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        idbirthday_tv = findViewById(R.id.idbirthday_tv);
        idbirthday_tv.setOnClickListener(this);

        idissuing_rl = findViewById(R.id.idissuing_rl);
        idissuing_rl.setOnClickListener(this);
        idusername_rl = findViewById(R.id.idusername_rl);
        idusername_rl.setOnClickListener(this);
        idnumber_rl = findViewById(R.id.idnumber_rl);
        idnumber_rl.setOnClickListener(this);
        idbirthday_rl = findViewById(R.id.idbirthday_rl);
        idbirthday_rl.setOnClickListener(this);
        idnation_rl = findViewById(R.id.idnation_rl);
        idnation_rl.setOnClickListener(this);
        idsex_rl = findViewById(R.id.idsex_rl);
        idsex_rl.setOnClickListener(this);

        idissuing_et = findViewById(R.id.idissuing_et);
        idnumber_et = findViewById(R.id.idnumber_et);
        idnation_et = findViewById(R.id.idnation_et);
        idsex_et = findViewById(R.id.idsex_et);
        address_et = findViewById(R.id.address_et);
        idusername_et = findViewById(R.id.idusername_et);
        contactphone_et = findViewById(R.id.contactphone_et);

        idother_iv = findViewById(R.id.idother_iv);
        idother_iv.setOnClickListener(this);
        idmain_iv = findViewById(R.id.idmain_iv);
        idmain_iv.setOnClickListener(this);
        idhold_iv = findViewById(R.id.idhold_iv);
        idhold_iv.setOnClickListener(this);
        uploadidmain_btn = findViewById(R.id.uploadidmain_btn);
        uploadidmain_btn.setOnClickListener(this);
        uploadidother_btn = findViewById(R.id.uploadidother_btn);
        uploadidother_btn.setOnClickListener(this);
        uploadidhold_btn = findViewById(R.id.uploadidhold_btn);
        uploadidhold_btn.setOnClickListener(this);
    }

    /**
     * 选择时间
     */
    private void choosetime(final View view, String date){
        //持有人模式下不能修改有效期
        if(fechType == 2){
            return;
        }
        // The dialog is seeded from the TextView's own text only when it is exactly eight
        // characters, split at characters 0-3, 4-5 and 6-7. Any other text, such as an empty field
        // or the two-character long-term marker, falls back to the date argument. That argument
        // must also have at least eight characters, or substring throws.
        ChooseDateDialog chooseDateDialog = new ChooseDateDialog();
        String[] ymd;
        //当选择的TextView有时间信息时，之前的时间显示该TextView上的，没有时间信息就根据传入的日期显示
        String olddate = ((TextView)view).getText().toString();
        if(olddate.length()==8){
            ymd = new String[]{olddate.substring(0, 4), olddate.substring(4, 6), olddate.substring(6, 8)};
        }else{
            ymd = new String[]{date.substring(0, 4), date.substring(4, 6), date.substring(6, 8)};
        }
        chooseDateDialog.createDialog(this, ymd, new ChooseDateInterface() {
            @Override
            public void sure(int[] date) {
                // The year is used unpadded, while month and day are zero-padded to two digits;
                // month 3 and day 7 become 03 and 07. The result is the eight-digit string that
                // OpenUser's IsTime check and integer comparison expect.
                String mm = String.valueOf(date[0]);
                String dd = date[1] < 10 ? "0" + String.valueOf(date[1]) : String.valueOf(date[1]);
                String ee = date[2] < 10 ? "0" + String.valueOf(date[2]) : String.valueOf(date[2]);
                ((TextView)view).setText(mm + dd + ee);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The image taps only preview a photo that was already captured. The upload buttons start
        // a new capture, and each capture sets mPhotoType, a fresh photo name and filePath before
        // the camera starts.
        switch (v.getId()){
            case R.id.account_next2_btn:
                OpenUser();
                break;
            case R.id.idusername_rl:
                SetFocus(idusername_et);
                break;
            case R.id.idsex_rl:
                SetFocus(idsex_et);
                break;
            case R.id.idnation_rl:
                SetFocus(idnation_et);
                break;
            case R.id.idnumber_rl:
                SetFocus(idnumber_et);
                break;
            case R.id.address_ll:
                SetFocus(address_et);
                break;
            case R.id.idissuing_rl:
                SetFocus(idissuing_et);
                break;
            case R.id.starttime_tv:
            case R.id.endtime_tv:
            case R.id.idbirthday_tv:
                // All three date fields share the picker. Today's short date string is the seed
                // used when the field does not yet hold an eight-character value.
                choosetime(v, TimeUtil.getStringDateShort3());
                break;
            case R.id.idmain_iv:
                // A preview needs both camera and storage permission. Without them the permission
                // dialog is shown instead, and granting it does not reopen the preview, so the
                // user has to tap again.
                if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    if(mMainPhotoExist){
                        PhotoPopWindow photoPopWindow = new PhotoPopWindow(this);
                        // The preview path is built by hand from the external storage root, so it
                        // must stay in step with the directory given to FileUtil when the photo
                        // was captured.
                        photoPopWindow.show(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                "hx/register/image/" + mMainPhotoName + ".jpg");
                    }
                }else{
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},NEED_CAMERA);
                }
                break;
            case R.id.idother_iv:
                if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    if(mOtherPhotoExist){
                        PhotoPopWindow photoPopWindow = new PhotoPopWindow(this);
                        photoPopWindow.show(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                "hx/register/image/" + mOtherPhotoName + ".jpg");
                    }
                }else{
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},NEED_CAMERA);
                }
                break;
            case R.id.idhold_iv:
                if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    if(mHoldPhotoExist){
                        PhotoPopWindow photoPopWindow = new PhotoPopWindow(this);
                        photoPopWindow.show(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                                "hx/register/image/" + mHoldPhotoName + ".jpg");
                    }
                }else{
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},NEED_CAMERA);
                }
                break;
            case R.id.uploadidmain_btn:
                // A capture needs external storage to be available and showCameraContacts to
                // return 1. Any other return value only shows the permission toast.
                if(FileUtil.isSDCardEnable()){
                    CameraRequestPermission cameraRequestPermission = new CameraRequestPermission();
                    int isPermiss = cameraRequestPermission.showCameraContacts(this);
                    if(isPermiss != 1){
                        showToast("请开启相机权限和储存权限");
                    } else {
                        // The type must be set before the camera starts, because the result
                        // handler and upLoadFile read mPhotoType and not the button that was
                        // pressed.
                        mPhotoType = 1;
                        // A new name per capture means a retake writes a different file, and the
                        // exist flag and preview then point at the newest one.
                        mMainPhotoName = TimeUtil.getStringDateShort2() + "_" + phonenumber;
                        filePath = new FileUtil("hx/register/image", mMainPhotoName + ".jpg").getFilePath();
                        // Devices whose manufacturer string matches this check take the
                        // turnCameraPicture route. Its result comes back under
                        // REQUEST_CODE_TAKE_PICTURE and goes through doConfirmResult. All other
                        // devices use CameraActivity under REQUEST_CODE_CAMERA.
                        if(Build.MANUFACTURER.contains("OPPO")){
                            turnCameraPicture(filePath);
                        }else{
                            intent = new Intent(this, CameraActivity.class);
                            intent.putExtra("outputFilePath", filePath);
                            // contentType tells the camera screen which side to capture.
                            // onActivityResult only checks that a contentType comes back non-empty
                            // and uses mPhotoType to choose the branch.
                            intent.putExtra("contentType", "IDCardFront");//设置识别身份证正面
                            intent.putExtra("canuploadLocal", Constant.CANLOCALUPLOADFLAG);
                            intent.putExtra("ChnlCode", Constant.chnlCode);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                    }
                }else{
                    showToast("请检查SD卡");
                }
                break;
            case R.id.uploadidother_btn:
                if(FileUtil.isSDCardEnable()){
                    CameraRequestPermission cameraRequestPermission = new CameraRequestPermission();
                    int isPermiss = cameraRequestPermission.showCameraContacts(this);
                    if(isPermiss != 1){
                        showToast("请开启相机权限和储存权限");
                    } else {
                        // Same flow as the front capture, but with type 2 and the back-side name.
                        mPhotoType = 2;
                        mOtherPhotoName = TimeUtil.getStringDateShort2() + "_" + phonenumber;
                        filePath = new FileUtil("hx/register/image", mOtherPhotoName + ".jpg").getFilePath();
                        if(Build.MANUFACTURER.contains("OPPO")){
                            turnCameraPicture(filePath);
                        }else{
                            intent = new Intent(this, CameraActivity.class);
                            intent.putExtra("outputFilePath", filePath);
                            intent.putExtra("contentType", "IDCardBack");//设置识别身份证反面
                            intent.putExtra("canuploadLocal", Constant.CANLOCALUPLOADFLAG);
                            intent.putExtra("ChnlCode", Constant.chnlCode);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                    }
                }else{
                    showToast("请检查SD卡");
                }
                break;
            case R.id.uploadidhold_btn:
                if(FileUtil.isSDCardEnable()){
                    CameraRequestPermission cameraRequestPermission = new CameraRequestPermission();
                    int isPermiss = cameraRequestPermission.showCameraContacts(this);
                    if(isPermiss != 1){
                        showToast("请开启相机权限和储存权限");
                    } else {
                        // Same flow again with type 3. In onActivityResult any type other than 1
                        // or 2 is treated as the hand-held photo.
                        mPhotoType = 3;
                        mHoldPhotoName = TimeUtil.getStringDateShort2() + "_" + phonenumber;
                        filePath = new FileUtil("hx/register/image", mHoldPhotoName + ".jpg").getFilePath();
                        if(Build.MANUFACTURER.contains("OPPO")){
                            turnCameraPicture(filePath);
                        }else{
                            intent = new Intent(this, CameraActivity.class);
                            intent.putExtra("outputFilePath", filePath);
                            intent.putExtra("contentType", "IDCardBody");//设置识别手持身份证
                            intent.putExtra("canuploadLocal", Constant.CANLOCALUPLOADFLAG);
                            intent.putExtra("ChnlCode", Constant.chnlCode);
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        }
                    }
                }else{
                    showToast("请检查SD卡");
                }
                break;
            // The on-screen return arrow and the hardware back key share the same confirmation
            // dialog.
            case R.id.iv_return:
                showTip();
                break;
            default:
                break;
        }
    }

    /**
     * 聚焦
     * @param editText
     */
    private void SetFocus(EditText editText){
        // In holder mode (fechType 2) row taps neither move focus nor open the keyboard, which
        // matches choosetime refusing to edit dates in that mode.
        if(fechType == 2){
            return;
        }
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//显示输入法
        // toggleSoftInput flips the keyboard state, so tapping a row while the keyboard is already
        // showing can hide it.
        manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A successful result for request code 2 is passed on as a SCANBLUETOOTH_BROADCAST for
        // receivers elsewhere.
        if(requestCode == 2){
            if(resultCode==RESULT_OK){
                sendBroadcast(new Intent("SCANBLUETOOTH_BROADCAST"));
            }
        }
        // On the CameraActivity path the thumbnail is scaled to the target ImageView's size and
        // shown, and the upload starts at once. The exist flag becomes true before the upload
        // result is known, which is why OpenUser also checks the server picture names.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (null != data) {
                if (!TextUtils.isEmpty(data.getStringExtra("contentType"))) {
                    if (mPhotoType == 1){//正面
                        Log.d("filePath Width",filePath + " " + idmain_iv.getWidth());
                        mBitmap = PhotoUtil.getImageThumbnail(filePath,idmain_iv.getWidth(),idmain_iv.getHeight());
                        idmain_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                        upLoadFile(mMainPhotoName);
                        mMainPhotoExist = true;
                    }else if(mPhotoType== 2){//反面
                        Log.d("filePath Width",filePath + " " + idother_iv.getWidth());
                        mBitmap = PhotoUtil.getImageThumbnail(filePath,idother_iv.getWidth(),idother_iv.getHeight());
                        idother_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                        upLoadFile(mOtherPhotoName);
                        mOtherPhotoExist = true;
                    }else{//手持
                        Log.d("filePath Width",filePath + " " + idhold_iv.getWidth());
                        mBitmap = PhotoUtil.getImageThumbnail(filePath,idhold_iv.getWidth(),idhold_iv.getHeight());
                        idhold_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                        upLoadFile(mHoldPhotoName);
                        mHoldPhotoExist = true;
                    }
                }
            }
        }
        // Results for the other camera route come back here. On failure the file for the current
        // type is deleted. If mPhotoType is none of 1 to 3, the name stays empty and the path ends
        // in just .jpg.
        if(requestCode == REQUEST_CODE_TAKE_PICTURE){
            if(resultCode != RESULT_OK){
                showToast("拍照失败");
                String showphotoname = "";
                if(mPhotoType ==1){
                    showphotoname = mMainPhotoName;
                }else if(mPhotoType ==2){
                    showphotoname = mOtherPhotoName;
                }else if(mPhotoType ==3){
                    showphotoname = mHoldPhotoName;
                }
                filePath = new FileUtil("hx/register/image", showphotoname + ".jpg").getFilePath();
                FileUtil.deleteFile(filePath);
                return;
            }
            // doConfirmResult watermarks and uploads on a worker thread. Meanwhile the thumbnail
            // is decoded here right away from the same filePath.
            if(mPhotoType ==1){
                doConfirmResult(mMainPhotoName);
                mBitmap = PhotoUtil.getImageThumbnail(filePath,idmain_iv.getWidth(),idmain_iv.getHeight());
                idmain_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                mMainPhotoExist = true;
            }else if(mPhotoType ==2){
                doConfirmResult(mOtherPhotoName);
                mBitmap = PhotoUtil.getImageThumbnail(filePath,idother_iv.getWidth(),idother_iv.getHeight());
                idother_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                mOtherPhotoExist = true;
            }else{
                doConfirmResult(mHoldPhotoName);
                mBitmap = PhotoUtil.getImageThumbnail(filePath,idhold_iv.getWidth(),idhold_iv.getHeight());
                idhold_iv.setImageBitmap(PhotoUtil.Bitmap2Small(mBitmap,2));
                mHoldPhotoExist = true;
            }
        }
    }

    /**
     * Only the most recent thumbnail is held in mBitmap, so only that one is recycled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBitmap) {
            mBitmap.recycle();
            System.gc();
        }
    }

    /**
     * 点击返回键的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, and the confirmation dialog decides whether the activity
        // finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showTip();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *提示放弃时的提示
     */
    private void showTip(){
        // Cancel only hides the dialog. Confirm hides it and finishes the activity, which drops
        // all captured photos and typed fields held in this screen.
        LemonHello.getWarningHello(getResources().getString(R.string.giveuptip), "")
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide();
                    }
                }))
                .addAction(new LemonHelloAction("确定", Color.RED, new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                        helloView.hide();
                        finish();
                    }
                }))
                .show(IdInformationOrderActivity.this);
    }

    /**
     * 上传图片
     */

    public void upLoadFile(String photoName) {
        // The call and its argument are stored in a ReActionMethod and passed to setMethod before
        // the request. onFinished skips its cleanup when method.getIfAction() reports true.
        final ReActionMethod method = new ReActionMethod();
        method.setActionMethod(this, "upLoadFile",
                new Class[]{String.class}, new Object[]{photoName});
        setMethod(method);
        showWaiteWithText(getResources().getString(R.string.showwait));
        // Reset before every upload so onFinished can tell whether the success dialog has already
        // replaced the wait dialog.
        ifsuccess = false;
        RequestParams params = new RequestParams("https://ams.example/api/uploadFileSas");
        // The request uses 30-second connect and read timeouts, allows one retry and is sent as
        // multipart so the photo file can be attached.
        params.setConnectTimeout(30000);
        params.setReadTimeout(30000);
        params.setMaxRetryCount(1);
        params.setMultipart(true);
        // fileName goes in the query string, while fechType, the current mPhotoType and orderid go
        // in the body. When doConfirmResult calls this method, mPhotoType is read at send time,
        // not at capture time.
        params.addQueryStringParameter("fileName",photoName);
        params.addBodyParameter("fechType",String.valueOf(fechType));
        //1-正面，2-反面，3-手持
        params.addBodyParameter("type",String.valueOf(mPhotoType));
        params.addBodyParameter("orderId",orderid);
        // Unlike the JSON requests, which pass an empty token and their body string, this upload
        // passes the token from GetToken and an empty body string.
        RequestAddHeader.addHeader(GetToken(this),"",params);
        File file = new File(filePath);
        // The attached file is whatever filePath holds when this line runs, which is the latest
        // capture.
        params.addBodyParameter("clientFile", file,null);
        LogUtils.d("path", filePath);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e("onError", ex.toString());
                showToast("上传失败");
            }

            // On success the success dialog is left showing. Otherwise the wait dialog is
            // dismissed here, after either an error or a non-200 code.
            @Override
            public void onFinished() {
                if (method.getIfAction())
                    return;
                LogUtils.d("onFinished", "onFinished");
                if (!ifsuccess)
                    dismissWaitDialog();
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("onSuccess", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                // Only code 200 is processed. Any other code leaves the form unchanged, and
                // onFinished closes the wait dialog.
                if (bean.getCode() == 200) {
                    ifsuccess = true;
                    // A successful upload clears the highlight from all three photo areas, not
                    // just the one that was uploaded.
                    idmain_ll.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.normal_bg3));
                    idother_ll.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.normal_bg3));
                    idhold_ll.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.normal_bg3));

                    successWaitDialog("上传成功");
                    try {
                        // datas is a JSON object. For a front photo in fechType 1, its cardInfo
                        // value is itself a JSON string keyed by the card's field labels, and each
                        // entry is another JSON string whose "words" member holds the recognised
                        // text.
                        JSONObject jsonObject = new JSONObject(bean.getDatas());
                        if(fechType ==1) {
                            if (mPhotoType == 1) {
                                String cardInfo = jsonObject.getString("cardInfo");
                                JSONObject jo = new JSONObject(cardInfo);
                                // The keys are the card labels for name, sex, address, ID number,
                                // birth and ethnicity. If any label is missing, a JSONException
                                // goes to the catch below, and nothing is written to the form or
                                // to picnamez.
                                final String name = new JSONObject(jo.getString("姓名")).getString("words");
                                final String sex = new JSONObject(jo.getString("性别")).getString("words");
                                final String address = new JSONObject(jo.getString("住址")).getString("words");
                                final String number = new JSONObject(jo.getString("公民身份号码")).getString("words");
                                final String birthday = new JSONObject(jo.getString("出生")).getString("words");
                                final String nation = new JSONObject(jo.getString("民族")).getString("words");
                                picnamez = jsonObject.getString("picnamez");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        idusername_et.setText(name);
                                        idnumber_et.setText(number);
                                        idnation_et.setText(nation);
                                        idsex_et.setText(sex);
                                        address_et.setText(address);
                                        idbirthday_tv.setText(birthday);
                                    }
                                });
                            } else if (mPhotoType == 2) {
                                String cardInfo = jsonObject.getString("cardInfo");
                                JSONObject jo = new JSONObject(cardInfo);
                                // The back side gives the issuing authority and the start and end
                                // dates. The end text can be the long-term marker, which OpenUser
                                // later turns into an eight-digit value.
                                final String issuing = new JSONObject(jo.getString("签发机关")).getString("words");
                                final String starttime = new JSONObject(jo.getString("签发日期")).getString("words");
                                final String endtime = new JSONObject(jo.getString("失效日期")).getString("words");
                                picnamef = jsonObject.getString("picnamef");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        idissuing_et.setText(issuing);
                                        starttime_tv.setText(starttime);
                                        endtime_tv.setText(endtime);
                                    }
                                });
                            } else {
                                // The hand-held photo is not recognised, so only the server's
                                // stored picture name is kept.
                                picnamehand = jsonObject.getString("picnamehand");
                            }
                        }else{
                            // In holder mode only the server picture names are stored; the form
                            // fields are not filled from the photos.
                            if (mPhotoType == 1) {
                                picnamez = jsonObject.getString("picnamez");
                            }else if (mPhotoType == 2) {
                                picnamef = jsonObject.getString("picnamef");
                            } else {
                                picnamehand = jsonObject.getString("picnamehand");
                            }
                        }
                    } catch (JSONException e) {
                        // ifsuccess is already true at this point, so onFinished will not dismiss
                        // the dialog again. The dismissal and failure toast here replace it.
                        e.printStackTrace();
                        dismissWaitDialog();
                        showToast("上传失败");
                    }
                }
            }
        });
    }

    /**
     * 开户接口
     * */
    public void OpenUser(){
        // All inputs are trimmed before they are checked. The username is copied to
        // Constant.OLD_USER_NAME before validation, so even a submit that fails overwrites it.
        String issuing = idissuing_et.getText().toString().trim();
        String username = idusername_et.getText().toString().trim();
        Constant.OLD_USER_NAME = username;
        idnumber = idnumber_et.getText().toString().trim();
        String nation = idnation_et.getText().toString().trim();
        String sex = idsex_et.getText().toString().trim();
        String address = address_et.getText().toString().trim();
        String contactPhone = contactphone_et.getText().toString().trim();

        String starttime = starttime_tv.getText().toString().trim();
        String endtime = endtime_tv.getText().toString().trim();
        // The long-term marker becomes 20991231, so it passes both the IsTime check and the
        // integer expiry comparison below.
        if(endtime.equals("长期")){
            endtime = "20991231";
        }
        String birthday = idbirthday_tv.getText().toString().trim();

        // Every highlight is cleared first, so after this run only the first failing field is
        // outlined.
        idmain_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg3));
        idother_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg3));
        idhold_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg3));
        idissuing_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        idusername_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        idnumber_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        idnation_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        idsex_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        address_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        contactphone_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        idbirthday_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        endtime_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));
        starttime_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg2));

        // Fields are checked in a fixed order, and the first empty one stops the submit. The
        // birthday and date rows are not focused because they are filled by the picker, not by
        // typing.
        if(contactPhone.equals("")){
            contactphone_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(contactphone_et);
            showToast("请完善信息");
            return;
        }
        if(username.equals("")){
            idusername_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(idusername_et);
            showToast("请完善信息");
            return;
        }
        if(sex.equals("")){
            idsex_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(idsex_et);
            showToast("请完善信息");
            return;
        }
        if(nation.equals("")){
            idnation_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(idnation_et);
            showToast("请完善信息");
            return;
        }
        if(birthday.equals("")){
            idbirthday_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            showToast("请完善信息");
            return;
        }
        if(idnumber.equals("")){
            idnumber_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(idnumber_et);
            showToast("请完善信息");
            return;
        }
        if(address.equals("")){
            address_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(address_et);
            showToast("请完善信息");
            return;
        }
        if(issuing.equals("")){
            idissuing_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(idissuing_et);
            showToast("请完善信息");
            return;
        }
        if(starttime.equals("")){
            starttime_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            showToast("请完善信息");
            return;
        }
        if(endtime.equals("")){
            endtime_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            showToast("请完善信息");
            return;
        }
        // The format check runs only after every field is non-empty, so an empty field is reported
        // before a malformed phone number.
        if(!MachesUtil.IsPhone(contactPhone)){
            contactphone_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            SetFocus(contactphone_et);
            showToast("手机号码格式错误");
            return;
        }
        // Both values are year-month-day digit strings, so a larger number is always a later day,
        // and today being greater than endtime means the card has expired. A non-date end text is
        // outlined instead.
        if(MachesUtil.IsTime(endtime)){
            int today = Integer.valueOf(TimeUtil.getStringDateShort3());
            if(today>Integer.valueOf(endtime)){
                showToast("身份证已过期");
                return;
            }
        }else{
            endtime_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.redstroke));
            showToast("请检查身份证有效期");
            return;
        }

        // Each photo needs both the name returned by the server and the local exist flag. A
        // capture whose upload failed still has its flag set, but its picture name stays empty.
        if(picnamez.equals("")||!mMainPhotoExist){
            idmain_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg4));
            showToast("请重新上传反面照片");
            return;
        }
        if(picnamef.equals("")||!mOtherPhotoExist){
            idother_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg4));
            showToast("请重新上传正面照片");
            return;
        }
        if(picnamehand.equals("")||!mHoldPhotoExist){
            idhold_ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.normal_bg4));
            showToast("请重新上传免冠照片照片");
            return;
        }

        // Recorded with no arguments, the same way upLoadFile records itself.
        final ReActionMethod method = new ReActionMethod();
        method.setActionMethod(this, "OpenUser",
                null,null);
        setMethod(method);

        // The wait dialog opened here stays up through checkcard and getOpenCardInfo. Each step
        // reopens it and only dismisses it when the chain stops.
        checksuccess = false;
        showWaiteWithText(getResources().getString(R.string.showwait));
        RequestParams params = new RequestParams("https://ams.example/api/user/openUserReservation");
        params.setCharset("UTF-8");
        JSONObject json = new JSONObject();
        // If put throws, the exception is only printed and the body is still sent with whatever
        // keys were added before it.
        try {
            json.put("svcNumber",phonenumber);
            //开卡类型，1-实名开卡，2-证件持有人
            json.put("fechType",fechType);
            //联系号码
            json.put("linkPhone",contactPhone);
            json.put("iccid",iccidnumber);
            json.put("picnamez",picnamez);
            json.put("picnamef",picnamef);
            json.put("picnamehand", picnamehand);
            json.put("custcertno",idnumber);
            json.put("custname",username);
            json.put("gender",sex);
            json.put("nation",nation);
            json.put("birthdayDate",birthday);
            json.put("address",address);
            json.put("issuingauthority",issuing);
            json.put("certvalidDate",starttime);
            json.put("certexpDate",endtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("json.toString()", json.toString());
        params.setBodyContent(json.toString());
        // The header gets an empty token and the exact body string, so any body change must happen
        // before this call.
        RequestAddHeader.addHeader("",json.toString(),params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                handleError(ex);
            }

            // onFinished runs after either success or error. Only a 200 response has set
            // checksuccess, so errors and rejected submits end the chain here.
            @Override
            public void onFinished() {
                if (checksuccess) {
                    checkcard(idnumber);
                } else {
                    dismissWaitDialog();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                // Only code 200 moves on; any other code shows the server's message.
                if (bean.getCode() == 200) {
                    checksuccess = true;
                } else {
                    showToast(bean.getMsg());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. Granting does nothing further, so the tapped
        // action is not resumed.
        switch (requestCode){
            case NEED_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                }else{
                    showToast("该功能需要相机和读写文件权限");
                }
                break;
            default:
                break;
        }
    }
    /**
     * 获取开卡信息
     * */
    public void getOpenCardInfo(final String phone,final String cardNumber) {
        // This is the last step of the chain, reached from checkcard's onFinished with phonenumber
        // and Constant.ICCIDTY. The flag is reset so a failure here does not reuse the earlier
        // step's success.
        checksuccess = false;
        RequestParams params = new RequestParams("https://ams.example/api/user/getSvcNumAndCardInfo");
        params.setCharset("UTF-8");
        JSONObject json = new JSONObject();
        try {
            json.put("svcNumber",phone);
            json.put("cardNumber",cardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                handleError(ex);
            }

            @Override
            public void onFinished() {
                // On success the three local photos are deleted using their current names, and
                // filePath is overwritten along the way. The liveness screen then starts with the
                // order data, and this activity finishes.
                if (checksuccess) {
                    /**
                     * 删除图片
                     * */
                    filePath = new FileUtil("hx/register/image", mMainPhotoName + ".jpg").getFilePath();
                    FileUtil.deleteFile(filePath);

                    filePath = new FileUtil("hx/register/image", mOtherPhotoName + ".jpg").getFilePath();
                    FileUtil.deleteFile(filePath);

                    filePath = new FileUtil("hx/register/image", mHoldPhotoName + ".jpg").getFilePath();
                    FileUtil.deleteFile(filePath);
                    Intent intent = new Intent(IdInformationOrderActivity.this,
                            FaceLivenessExp2Activity.class);
                    intent.putExtra("phone",phone);
                    intent.putExtra("iccid",iccidnumber);
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("picnamert",picname);
                    intent.putExtra("chnlCode",chnlCode);
                    intent.putExtra("firststart",true);
                    // EXTRA_SMBDJ is passed through from the incoming intent, defaulting to false.
                    intent.putExtra("EXTRA_SMBDJ", getIntent().getBooleanExtra("EXTRA_SMBDJ", false));
                    // Storing the phone and iccid in Constant lets a later instance started
                    // without an intent fall back to these values in onCreate.
                    Constant.JHICCID = iccidnumber;
                    Constant.JHPHONE = phone;
                    startActivity(intent);
                    finish();
                }
                // The wait dialog is dismissed whether or not the chain continued to the next
                // screen.
                dismissWaitDialog();
                LogUtils.d("onFinished", "onFinished");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                // checksuccess is set only after orderId, chnlCode and picnamez have all been
                // read. A missing key throws before that point, so the activity stays on this
                // screen even though the earlier keys may already be stored.
                if (bean.getCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(bean.getDatas());
                        orderId = jsonObject.getString("orderId");
                        Constant.ORDERID = orderId;
                        chnlCode = jsonObject.getString("chnlCode");
                        picname =  jsonObject.getString("picnamez");
                        checksuccess = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(bean.getMsg());
                }
            }
        });
    }

    /**
     * 校验身份证号
     * */
    private void checkcard(final String IdNumber) {
        // The flag is reset and the wait dialog shown again. The certificate number and service
        // number are posted, and on code 200 onFinished moves on to getOpenCardInfo.
        checksuccess = false;
        showWaiteWithText(getResources().getString(R.string.showwait));
        RequestParams params = new RequestParams("https://ams.example/api/user/chackCustcertnoSas");
        params.setCharset("UTF-8");
        JSONObject json = new JSONObject();
        try {
            json.put("custcertno",IdNumber);
            json.put("svcNumber",phonenumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(json.toString());
        RequestAddHeader.addHeader("",json.toString(),params);
        LogUtils.d("json.toString()------", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("ex------", ex.toString());
                handleError(ex);
            }

            @Override
            public void onFinished() {
                // Any error or non-200 response stops the chain and dismisses the dialog.
                if (checksuccess) {
                    getOpenCardInfo(phonenumber,Constant.ICCIDTY);
                } else {
                    dismissWaitDialog();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("result------", result);
                RequestResultBean bean = ResultUtils.GetResultBean(result);
                if (bean.getCode() == 200) {
                    checksuccess = true;
                } else {
                    showToast(bean.getMsg());
                }
            }
        });
    }

    private void doConfirmResult(final String photoname){
        // Runs on a worker thread so that decoding, watermarking and re-encoding the photo do not
        // block the UI. filePath is read when the thread runs, not when it is created.
        new Thread(){
            @Override
            public void run() {
                super.run();
                FileOutputStream out = null;
                try {
                    //拿到拍摄的图片
                    Bitmap bitmap = PhotoUtil.GetBitmapByPath(filePath);
                    // Opening the output stream truncates the file, so the photo must be decoded
                    // on the line above first, or the decode would read an empty file.
                    out = new FileOutputStream(filePath);
                    //添加水印
                    Bitmap bitmap2 = ShuiYinImageUtil.drawTextToLeftBottom(IdInformationOrderActivity.this, bitmap, "仅用于示例实名认证 " + com.baidu.ocr.ui.util.TimeUtil.getShuiYinNowDate()+" "+ Constant.chnlCode, 6, Color.parseColor("#40FFFFFF"), 15, 0);
                    System.out.println("bitmap2.getRowBytes() * bitmap2.getHeight():" + bitmap2.getRowBytes() * bitmap2.getHeight() + "   " + bitmap2.getByteCount());
                    //压缩图片
                    bitmap = ImageUtil.compressBitmap(bitmap2, 150);
                    // The bitmap returned by compressBitmap is written over the original file as a
                    // quality-100 JPEG, so the upload sends the watermarked version.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    System.out.println("bitmap.getRowBytes() * bitmap.getHeight():" + bitmap.getRowBytes() * bitmap.getHeight() + "   " + bitmap.getByteCount());
                    // The stream is closed before the upload starts, so the whole JPEG is on disk
                    // when the file is attached. closeQuietly in finally covers the exception
                    // path.
                    out.close();
                    // The upload starts only when filePath is still non-empty. Any exception
                    // before this point is printed and skips the upload, leaving no server picture
                    // name for this type.
                    if(!TextUtils.isEmpty(filePath)){
                        upLoadFile(photoname);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtil.closeQuietly(out);
                }
            }
        }.start();
    }

}
