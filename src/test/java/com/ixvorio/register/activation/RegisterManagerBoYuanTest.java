/*
 * Drives the activation path through the activation SDK on Robolectric: the StubServer answers the
 * network calls, lookUp reads the number's record from it, and nextStarted and waitFor pick up
 * started intents and poll for asynchronous results. The single test photographs both sides of the
 * card through the SDK camera, meets the refused face licence, reports face results by reflection,
 * signs, and reads the record back at the end. photograph, nextAgain and jpeg are steps the test
 * calls in order along that path.
 */
package com.ixvorio.register.activation;

import static com.lanleren.b.sdk.activate.SdkTestSupport.lookUp;
import static com.lanleren.b.sdk.activate.SdkTestSupport.nextStarted;
import static com.lanleren.b.sdk.activate.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixvorio.register.activation.bean.LocationBean;
import com.ixvorio.register.activation.hx.base.Constant;
import com.lanleren.b.sdk.activate.R;
import com.lanleren.b.sdk.activate.ui.activity.SignActivity;
import com.lanleren.b.sdk.activate.ui.activity.UProtocolActivity;
import com.lanleren.b.sdk.activate.ui.activity.UploadPicActivity;
import com.lanleren.b.sdk.activate.ui.view.camera.CameraActivity;
import com.lanleren.b.sdk.common.utils.OnMultiClickHelper;
import com.lanleren.b.sdk.common.view.crop.CropImageView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The BoYuan activation SDK, from RegisterManager to the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterManagerBoYuanTest {

    private static final String NUMBER = "17000000500";
    private static final String ICCID = "89860170000005001740";
    /**
     * The toast expected each time Next runs the certificate check and reaches the face step.
     */
    private static final String LICENCE_REFUSED = "人脸核身初始化失败: 传入keyLicence不可用";

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void activatesThroughTheSdkAndOpensTheConfirmation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ICCID.substring(15) keeps the last five of the twenty digits, here 01740; code 200
        // confirms the server holds the record before the flow starts.
        assertEquals(200, lookUp(NUMBER, ICCID.substring(15)).getInt("code"));
        Constant.HXLX = "BY330100";
        Constant.HXLX_ACCOUNT = "E0571001";
        LocationBean location = new LocationBean();
        location.setLatitude("30.27");
        location.setLongitude("120.15");
        location.setProvince("浙江省");
        location.setCity("杭州市");
        location.setDistrict("西湖区");
        location.setAddress("浙江省杭州市西湖区示例路4号");
        // A plain Activity hosts the SDK; the test ends by waiting for this host to finish.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Robolectric does not launch started activities itself, so each screen the flow opens is
        // built from the intent nextStarted returns.
        RegisterManager.getInstance().jumpDifferentSDK(host, "0", NUMBER, ICCID, location);

        UploadPicActivity upload = Robolectric.buildActivity(UploadPicActivity.class,
                nextStarted(UploadPicActivity.class.getName())).setup().get();
        View card = upload.findViewById(R.id.ua_image_card);
        assertTrue(card.getWidth() > 0);
        // The card's height must equal its width times the fixed factor, truncated by the int
        // cast, so the assertion only holds if layout rounds the same way.
        assertEquals((int) (card.getWidth() * 0.55151516f), card.getHeight());
        // The front picture is landscape and the back one portrait, so both orientations pass
        // through the crop.
        photograph(upload, R.id.ua_image_card, 1600, 1200);
        photograph(upload, R.id.ua_image_card_back, 900, 1600);
        View next = upload.findViewById(R.id.ua_btn_next);
        next.performClick();
        // waitFor polls until any toast appears; the assertion then pins it to the licence
        // refusal.
        waitFor("the certificate check and the face-verification licence",
                () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(LICENCE_REFUSED, ShadowToast.getTextOfLatestToast());

        // Next once more: the certificate check runs again
        nextAgain(next, "the certificate check's end");

        // behind the refused licence: a failed face check is reported; Next runs the certificate
        // check and the face step again
        Method report = UploadPicActivity.class.getDeclaredMethod("reportLivingCode",
                String.class, String.class, String.class, String.class);
        // reportLivingCode is private in UploadPicActivity, so reflection is used to deliver the
        // result the face step would report.
        report.setAccessible(true);
        // After a failing code the screen stays on the upload step, and nextAgain shows that Next
        // runs the certificate check and the face step again.
        report.invoke(upload, "66660015", "比对失败", "", NUMBER);
        nextAgain(next, "the failed face check's report");

        // a passed face check is reported, which leads on to signing
        report.invoke(upload, "8888", "活体检测通过", "", NUMBER);
        // compareAndSet stores only the first non-null intent, so a later poll that finds nothing
        // cannot clear it.
        AtomicReference<Intent> toSign = new AtomicReference<>();
        waitFor("the signing screen", () -> {
            toSign.compareAndSet(null, nextStarted(SignActivity.class.getName()));
            return toSign.get() != null;
        });
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign.get()).setup().get();
        // Opening signing finishes the upload screen.
        assertTrue(upload.isFinishing());

        sign.findViewById(R.id.ua_txt_protocol).performClick();
        UProtocolActivity protocol = Robolectric.buildActivity(UProtocolActivity.class,
                nextStarted(UProtocolActivity.class.getName())).setup().get();
        // The protocol link loads the server's protocol page with the number as svcNumber.
        assertEquals("http://api.example:13000/openForm/protocol?svcNumber=" + NUMBER,
                shadowOf((WebView) protocol.findViewById(R.id.uyou_web_protocol)).getLastLoadedUrl());

        // The protocol box is ticked and a stroke drawn before Next; the stroke is three events
        // with rising event times, down at (20, 20), move to (80, 60), up at (140, 40).
        sign.findViewById(R.id.ua_check_protocol).performClick();
        View pad = sign.findViewById(R.id.ua_sign_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 40, 0));
        sign.findViewById(R.id.ua_btn_next).performClick();

        // The host finishing marks the SDK's result arriving; by then the confirmation screen has
        // been started and signing is finishing.
        waitFor("the result at BoYuanSDK", host::isFinishing);
        assertNotNull(nextStarted("com.ixvorio.register.activity.InformationConfirmActivity"));
        assertTrue(sign.isFinishing());
        // The final lookUp reads the record back from the server; its actiatveStatus must read 1.
        assertEquals("1", lookUp(NUMBER, ICCID.substring(15)).getJSONObject("result").getString("actiatveStatus"));
    }

    /** Once {@code after} has ended, taps Next (it ignores a second tap within a second): the licence is refused again. */
    private static void nextAgain(View next, String after) throws Exception {
        // Next being enabled again marks the end of the previous step; idling the main looper by
        // MIN_CLICK_DELAY_TIME moves the clock past the one-second guard so this tap counts, and
        // resetting the toasts lets the wait below see only the new one.
        waitFor(after, next::isEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnMultiClickHelper.MIN_CLICK_DELAY_TIME));
        ShadowToast.reset();
        next.performClick();
        waitFor("the certificate check again", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(LICENCE_REFUSED, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the card (once the number check has passed it opens the SDK's camera), shoots, crops, uploads. */
    private static void photograph(UploadPicActivity upload, int cardId, int width, int height) throws Exception {
        ImageView card = upload.findViewById(cardId);
        AtomicReference<ShadowActivity.IntentForResult> camera = new AtomicReference<>();
        // Each poll taps the card again, since the camera opens only once the number check has
        // passed; all recorded starts are drained, and the last one aimed at CameraActivity is
        // kept.
        waitFor("the camera", () -> {
            card.performClick();
            for (ShadowActivity.IntentForResult i; (i = shadowOf(upload).getNextStartedActivityForResult()) != null; ) {
                if (i.intent.getComponent().getClassName().equals(CameraActivity.class.getName())) {
                    camera.set(i);
                }
            }
            return camera.get() != null;
        });
        ShadowActivity.IntentForResult shot = camera.get();
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup().get();
        // onPictureTaken gets the JPEG bytes directly, so no camera hardware is involved.
        screen.onPictureTaken(jpeg(width, height));
        CropImageView crop = screen.findViewById(R.id.ua_view_crop_view);
        waitFor("the photo to crop", () -> crop.getCroppedBitmap() != null);
        screen.findViewById(R.id.ua_image_crop).performClick();
        waitFor("the cropped photo", screen::isFinishing);
        // The camera's result code and intent go back to the upload screen against the original
        // request, as on a real finish; the wait ends once the card shows the uploaded bitmap.
        shadowOf(upload).receiveResult(shot.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor("the upload", () -> card.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Draws a light background with a dark block offset by one eighth and sized one third of each
     * side, e.g. 1600 by 1200 gives a 533 by 400 block at (200, 150), then encodes it as JPEG in
     * memory with ImageIO.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xCFE3F7));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(width / 8, height / 8, width / 3, height / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
