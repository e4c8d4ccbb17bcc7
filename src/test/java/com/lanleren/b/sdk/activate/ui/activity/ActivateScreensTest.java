package com.lanleren.b.sdk.activate.ui.activity;

import static com.lanleren.b.sdk.activate.SdkTestSupport.lookUp;
import static com.lanleren.b.sdk.activate.SdkTestSupport.nextStarted;
import static com.lanleren.b.sdk.activate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvorio.register.activation.bean.LocationBean;
import com.ixvorio.register.activation.other.BoYuanSDK;
import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.api.UActivateConstant;
import com.lanleren.b.sdk.activate.api.UActivatePhoneNumSdk;
import com.lanleren.b.sdk.activate.api.result.UActivateResult;
import com.lanleren.b.sdk.activate.ui.view.camera.CameraActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The SDK screens' rules and error paths, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivateScreensTest {

    private final List<UActivateResult> results = new ArrayList<>();
    private Activity host;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Bundle params(String number, String iccid) {
        Bundle b = new Bundle();
        b.putString(UActivateConstant.ORDER_NO, "HX" + number);
        b.putString(UActivateConstant.CUST_ID, "BY330100");
        b.putString(UActivateConstant.ACTIVATE_ACCOUNT, "E0571001");
        b.putString(UActivateConstant.PHONE_NUM, number);
        b.putString(UActivateConstant.ICCID, iccid);
        return b;
    }

    /** Starts the SDK with a listener that records the results, and opens its first screen. */
    private UploadPicActivity start(Bundle params) {
        UActivatePhoneNumSdk.getInstance().startSdk(host, params, results::add);
        return Robolectric.buildActivity(UploadPicActivity.class, nextStarted(UploadPicActivity.class.getName()))
                .setup().get();
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingParametersAreReportedToTheCaller() {
        Bundle noCustomer = params("17000000503", "89860170000005031851");
        noCustomer.remove(UActivateConstant.CUST_ID);
        UActivatePhoneNumSdk.getInstance().startSdk(host, noCustomer, results::add);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals("传入参数为空: 传入客户标识为空", results.get(0).getDesc());
        assertNull(nextStarted(UploadPicActivity.class.getName()));

        // a screen opened without an ICCID says so, and its exit hands the reason on
        Bundle noIccid = params("17000000503", "");
        Intent intent = new Intent(host, UploadPicActivity.class).putExtra(UActivateConstant.ACTION_DATA, noIccid);
        UploadPicActivity screen = Robolectric.buildActivity(UploadPicActivity.class, intent).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("传入参数为空: 传入ICCID为空", message(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, results.size());
        assertFalse(results.get(1).isSuccess());
        assertEquals("传入参数为空: 传入ICCID为空", results.get(1).getDesc());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingAsksFirstAndBoYuanShowsTheCancel() throws Exception {
        assertEquals(200, lookUp("17000000503", "31851").getInt("code"));
        LocationBean location = new LocationBean();
        new BoYuanSDK().startSDK(host, "17000000503", "89860170000005031851", location);
        UploadPicActivity screen = Robolectric.buildActivity(UploadPicActivity.class,
                nextStarted(UploadPicActivity.class.getName())).setup().get();

        screen.onBackPressed();
        AlertDialog dialog = dialog();
        assertEquals("确定要退出操作流程吗？", message(dialog));
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("号码激活失败: \n错误描述: 用户取消操作", ShadowToast.getTextOfLatestToast());
        assertFalse(host.isFinishing());
    }

    @Test
    public void aRefusedNumberCheckLocksThePageAndEndsTheFlow() throws Exception {
        assertEquals(200, lookUp("17000000504", "41962").getInt("code"));
        UploadPicActivity screen = start(params("17000000504", "89860170000005041962"));
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = dialog();
        assertEquals("该号码已激活", message(dialog));

        screen.findViewById(R.id.ua_image_card).performClick();
        assertNull(nextStarted(CameraActivity.class.getName()));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals("该号码已激活", results.get(0).getDesc());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signingNeedsAgreementAndSignatureAndStopsAtAFailedStep() throws Exception {
        // the card is looked up but its number was never checked, so the server refuses the first upload
        assertEquals(200, lookUp("17000000502", "21814").getInt("code"));
        UActivatePhoneNumSdk.getInstance().startSdk(host, params("17000000502", "89860170000005021814"), results::add);
        Intent intent = new Intent(host, SignActivity.class)
                .putExtra(UActivateConstant.ACTION_DATA, params("17000000502", "89860170000005021814"));
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        View next = sign.findViewById(R.id.ua_btn_next);
        View pad = sign.findViewById(R.id.ua_sign_view);

        tap(next);
        assertEquals("请同意《入网协议》", ShadowToast.getTextOfLatestToast());
        sign.findViewById(R.id.ua_check_protocol).performClick();
        draw(pad);
        tap(sign.findViewById(R.id.ua_btn_resign));
        tap(next);
        assertEquals("请签名后提交", ShadowToast.getTextOfLatestToast());

        // a pad with no size gives no picture: nothing is sent and Next can be tapped again
        draw(pad);
        int right = pad.getRight();
        int bottom = pad.getBottom();
        pad.layout(pad.getLeft(), pad.getTop(), pad.getLeft(), pad.getTop());
        tap(next);
        assertEquals("图片获取失败, 请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(next.isEnabled());
        pad.layout(pad.getLeft(), pad.getTop(), right, bottom);

        tap(next);
        assertFalse(next.isEnabled());
        waitFor("the refused upload", () -> "请先完成号码校验".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(next.isEnabled());
        assertTrue(results.isEmpty());
        assertFalse(sign.isFinishing());
    }

    /** A tap, after the pause that the SDK's buttons need between two taps. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 90, 70, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 150, 50, 0));
    }
}
