/*
 * Tests the ID entry screen: each test opens it with a phone and ICCID, fills the form through
 * photo uploads the StubServer recognises or by typing, and taps Next. photo answers the OCR
 * camera's start with a JPEG written at the path the screen asked for; systemCamera does the same
 * for the system camera path and returns the picture as uploaded, which brightPixels then
 * inspects. Field checks show toasts and mark fields by their background resource, and a passing
 * form reserves an order and starts face liveness with the order id in its extras.
 */
package com.ixvorio.register.activation.hx.activity;

import static com.ixvorio.register.Screens.waitFor;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.alertWith;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.Constant;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import server.StubServer;

/** ID entry, from the three ID photos to the reserved order and face liveness. */
@RunWith(RobolectricTestRunner.class)
public class IdInformationOrderActivityTest {

    /**
     * Set by open, which every test calls before the helpers that read it.
     */
    private IdInformationOrderActivity activity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        HxTestSupport.noCleartext();
    }

    @Before
    public void cameraAndCard() {
        // Each test gets camera and storage permissions and mounted external storage, where
        // systemCamera writes its picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void open(String phone, String iccid) {
        // ICCIDTY gets the last five ICCID digits, e.g. 89860170000003001481 gives 01481.
        Constant.ICCIDTY = iccid.substring(iccid.length() - 5);
        Constant.chnlCode = "CH0571";
        activity = Robolectric.buildActivity(IdInformationOrderActivity.class,
                new Intent().putExtra("phone", phone).putExtra("iccid", iccid)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Takes a photo: the OCR camera writes its picture and answers; then the upload. */
    private void photo(int button) throws Exception {
        // The click records the OCR camera start; the test writes the picture to outputFilePath
        // itself and returns RESULT_OK with the contentType the request carried, then waits for
        // the upload success alert.
        activity.findViewById(button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        writeJpeg(camera.getStringExtra("outputFilePath"), 0xFF9DB4C8);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("contentType", camera.getStringExtra("contentType")));
        waitFor("the upload", () -> alertWith("上传成功") != null);
    }

    /** Picks a date with the date picker the date field opens. */
    private void pickDate(int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // updateDate takes a zero-based month, so month - 1 maps the 1 to 12 argument; idling then
        // runs the posted work that writes the date into the field.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosFillTheFormThenTheOrderIsReservedAndFaceLivenessOpens() throws Exception {
        open("17000000300", "89860170000003001481");
        // The front photo fills name, ID number and birthday from the server's answer, and the
        // back photo fills the end date.
        photo(R.id.uploadidmain_btn);
        assertEquals("周婷", text(R.id.idusername_et));
        assertEquals("370202199107121821", text(R.id.idnumber_et));
        assertEquals("19910712", text(R.id.idbirthday_tv));
        photo(R.id.uploadidother_btn);
        assertEquals("20360301", text(R.id.endtime_tv));
        photo(R.id.uploadidhold_btn);

        // Tapping the front image opens a preview popup, dismissed before the test goes on.
        activity.findViewById(R.id.idmain_iv).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        preview.dismiss();

        // Before any pick the start-date picker already stands at 2016 and zero-based month 2,
        // that is March; dismissing it leaves the field unchanged.
        activity.findViewById(R.id.starttime_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2016, picker.getDatePicker().getYear());
        assertEquals(2, picker.getDatePicker().getMonth());
        picker.dismiss();
        pickDate(R.id.starttime_tv, 2016, 3, 2);
        assertEquals("20160302", text(R.id.starttime_tv));
        type(R.id.contactphone_et, "13800138000");

        // Next reserves the order and opens face liveness; the order id starts with HR and the
        // number, and the static JHPHONE and ORDERID hold the phone and that id.
        activity.findViewById(R.id.account_next2_btn).performClick();
        waitFor("face liveness to open", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent face = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceLivenessExp2Activity.class.getName(), face.getComponent().getClassName());
        assertTrue(face.getStringExtra("orderId").startsWith("HR17000000300"));
        assertTrue(face.getStringExtra("picnamert").startsWith("Z"));
        assertEquals("17000000300", Constant.JHPHONE);
        assertEquals(face.getStringExtra("orderId"), Constant.ORDERID);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fieldChecksStopBeforeTheServer() throws Exception {
        open("17000000301", "89860170000003011518");
        // With all fields empty the first check fails with a toast and the contact field's
        // background becomes redstroke.
        activity.findViewById(R.id.account_next2_btn).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.redstroke, shadowOf(activity.findViewById(R.id.contactphone_ll).getBackground())
                .getCreatedFromResId());

        // Each later tap clears one fault: a seven-digit contact number fails the format check,
        // then a valid number with an end date of 2020-01-01 fails as expired.
        type(R.id.contactphone_et, "1380013");
        type(R.id.idusername_et, "吴军");
        type(R.id.idsex_et, "男");
        type(R.id.idnation_et, "蒙古");
        ((TextView) activity.findViewById(R.id.idbirthday_tv)).setText("19860503");
        type(R.id.idnumber_et, "210103198605031919");
        type(R.id.address_et, "辽宁省沈阳市沈河区示例路10号");
        type(R.id.idissuing_et, "沈阳市公安局沈河分局");
        pickDate(R.id.starttime_tv, 2000, 1, 1);
        pickDate(R.id.endtime_tv, 2020, 1, 1);
        activity.findViewById(R.id.account_next2_btn).performClick();
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());

        type(R.id.contactphone_et, "13800138000");
        activity.findViewById(R.id.account_next2_btn).performClick();
        assertEquals("身份证已过期", ShadowToast.getTextOfLatestToast());

        // valid long-term: the checks go on to the photos, which are missing
        ((TextView) activity.findViewById(R.id.endtime_tv)).setText("长期");
        // With the end date set to the long-term text the date check passes and the missing photos
        // stop it: a toast, the front area set to normal_bg4, and no start.
        activity.findViewById(R.id.account_next2_btn).performClick();
        assertEquals("请重新上传反面照片", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.normal_bg4, shadowOf(activity.findViewById(R.id.idmain_ll).getBackground())
                .getCreatedFromResId());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void anIdNumberNotMatchingTheRegistrationStopsBeforeFaceLiveness() throws Exception {
        open("17000000303", "89860170000003031592");
        photo(R.id.uploadidmain_btn);
        photo(R.id.uploadidother_btn);
        photo(R.id.uploadidhold_btn);
        // The photos fill in an ID number; overwriting it with one the registration lacks makes
        // the server check refuse it, and after idling the screen has neither started anything nor
        // finished.
        type(R.id.idnumber_et, "450102198902112123");
        type(R.id.contactphone_et, "13800138000");
        activity.findViewById(R.id.account_next2_btn).performClick();
        waitFor("the ID number check", () -> "证件号码与登记信息不符".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** The plain-camera path (OPPO): the system camera's picture is watermarked, compressed and uploaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plainCameraPicturesAreWatermarkedAndCompressed() throws Exception {
        // With this manufacturer the screen takes its photos through the system camera's capture
        // intent instead of the OCR camera.
        ShadowBuild.setManufacturer("OPPO");
        open("17000000303", "89860170000003031592");
        // a small dark picture keeps its size: the watermark shows at the bottom left
        Bitmap front = systemCamera(R.id.uploadidmain_btn, 640, 480);
        // The bottom 30 rows of the left half must hold more than 20 bright pixels, and everything
        // above the bottom 60 rows none, placing the watermark at the bottom left.
        assertTrue(brightPixels(front, 0, front.getHeight() - 30, front.getWidth() / 2, front.getHeight()) > 20);
        assertEquals(0, brightPixels(front, 0, 0, front.getWidth(), front.getHeight() - 60));
        // a large noisy picture is scaled down until its JPEG takes at most 150 KB
        systemCamera(R.id.uploadidother_btn, 2000, 1500);
        assertEquals("20360301", text(R.id.endtime_tv));
    }

    /** The system camera writes its picture to the screen's output uri; gives the picture as uploaded. */
    private Bitmap systemCamera(int button, int width, int height) throws Exception {
        // Alerts from earlier uploads are dismissed so alertWith finds only the alert of this
        // upload.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        activity.findViewById(button).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the FileProvider's "external" root is the external storage
        File file = new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF202020);
        Random random = new Random(7);
        // Only pictures wider than 1000 get noise: the top half of 2000 by 1500 takes random
        // colours from seed 7, making a large JPEG that is the same on each run, while 640 by 480
        // stays flat 0x202020.
        for (int y = 0; y < height / 2 && width > 1000; y++) {
            for (int x = 0; x < width; x++) {
                picture.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        OutputStream out = new FileOutputStream(file);
        // Saved at quality 100, so any shrinking of the file comes from the screen.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // a device sets up its native JNI constants at boot; the test host does it on first use, which
        // must not be the screen's two threads decoding the picture at once
        BitmapFactory.decodeFile(file.getPath());
        // The result carries no data; the screen reads the picture from the file it named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the upload", () -> alertWith("上传成功") != null);
        ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        // The screen writes its processed picture back into the same file, so reading it after the
        // upload gives the uploaded bytes, which must be at most 150 * 1024 = 153600.
        for (int b = in.read(); b >= 0; b = in.read()) {
            uploaded.write(b);
        }
        in.close();
        assertTrue(uploaded.size() <= 150 * 1024);
        return BitmapFactory.decodeByteArray(uploaded.toByteArray(), 0, uploaded.size());
    }

    /** How many pixels of the area are clearly lighter than the dark picture. */
    private static int brightPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Counts pixels whose red channel exceeds 0x40; the background's red is 0x20, so only
        // lighter drawn content counts.
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                count += Color.red(bitmap.getPixel(x, y)) > 0x40 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void backAsksBeforeLeaving() {
        open("17000000303", "89860170000003031592");
        // Back asks before leaving, and the negative button keeps the screen; the return arrow
        // asks the same, and the positive button finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alertWith(activity.getString(R.string.giveuptip)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_return).performClick();
        alertWith(activity.getString(R.string.giveuptip)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
