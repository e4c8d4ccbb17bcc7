/*
 * Walks the notification-signing screen end to end against the stub server. It seeds the Constant
 * statics with an order and uploaded live pictures, opens SignInformActivity, and checks the
 * loaded page URL and its signed headers. It then drives the signature pad through the page's
 * JavaScript interface and submits the order. The WebView shadow below makes the captured page
 * picture either sized or empty. Each toast check depends on the action before it, so the steps
 * must keep this order.
 */
package com.ixvorio.register.activation.hx.activity;

import static com.ixvorio.register.Screens.waitFor;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.stroke;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.uploadFacePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Picture;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.md5.Encrypt;
import com.ixvorio.register.activation.hx.utils.FileUtil;
import com.ixvorio.register.activation.hx.weight.SignatureView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import server.StubServer;

/** The notification page, its signature, the agreement tick and the submitted order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInformActivityTest.CapturingWebView.class)
public class SignInformActivityTest {

    /** Robolectric's WebView draws nothing; a device's capturePicture gives the page's picture. */
    @Implements(WebView.class)
    public static class CapturingWebView extends ShadowWebView {
        /** False: a page with nothing drawn, whose picture has no size. */
        static boolean drawn = true;

        /**
         * Recording a 320x480 frame gives a picture with a real size. Skipping the recording
         * leaves a picture of size 0x0, and the test expects that to end in "提交失败".
         */
        @Implementation
        protected Picture capturePicture() {
            Picture picture = new Picture();
            // drawn is static, so it affects every WebView in the run. The test sets it back to
            // true right after the one click that needs an empty page.
            if (drawn) {
                picture.beginRecording(320, 480);
                picture.endRecording();
            }
            return picture;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        HxTestSupport.noCleartext();
    }

    @Test
    public void signThenSubmitTheOrder() throws Throwable {
        // what the face step left: the order and its uploaded live pictures
        File dir = new File(new FileUtil("hx/register/image", "x").getFilePath()).getParentFile();
        // The activity is started with an empty Intent, so in this test these statics are the only
        // order data it is given.
        Constant.JHPHONE = "17000000400";
        Constant.ORDERID = "HT0000000400";
        Constant.OLD_USER_NAME = "朱琳";
        Constant.PICNAMEHAND = uploadFacePicture(dir, "best_17000000400");
        Constant.ACTIONID = Arrays.asList(uploadFacePicture(dir, "a_17000000400"),
                uploadFacePicture(dir, "b_17000000400"));
        // Counts the files in the shared picture directory after the uploads. The last assertion
        // requires the same count, so anything the activity writes must go somewhere else.
        int shared = dir.list().length;

        ActivityController<SignInformActivity> controller = Robolectric.buildActivity(SignInformActivity.class,
                new Intent()).setup();
        SignInformActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("https://api.service.example/api/html/notificationSign", shadowOf(webView).getLastLoadedUrl());
        // The sign header is the MD5 of secretKey followed by the request's own timestamp header.
        // Because of that, it is recomputed from the header and not compared with a fixed value.
        assertEquals(Encrypt.MD5(Constant.secretKey + headers.get("timestamp")), headers.get("sign"));

        // With no signature yet, Submit only shows a toast.
        activity.findViewById(R.id.but_submit).performClick();
        assertEquals("请签名后操作", ShadowToast.getTextOfLatestToast());

        // the page's android.sign() opens the signature pad
        ((SignInformActivity) shadowOf(webView).getJavascriptInterface("android")).sign("sign");
        Intent signIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signIntent.getComponent().getClassName());
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().get();
        // Runs pending main-thread work so the pad is ready before the stroke is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        stroke((SignatureView) pad.findViewById(R.id.view), 30, 40, 260, 150);
        pad.findViewById(R.id.right).performClick();
        // Polls until the pad closes itself, which the SignatureActivity tests tie to the server
        // accepting the upload.
        waitFor("the accepted signature", pad::isFinishing);

        // Going through restart and resume makes the activity reload the page with the
        // OLD_USER_SIGN and OLD_USER_SIGN_TIME values the pad stored.
        controller.pause().stop().restart().start().resume();
        assertEquals("https://api.service.example/api/html/notificationSign?userSign=" + Constant.OLD_USER_SIGN
                + "&userSignTime=" + Constant.OLD_USER_SIGN_TIME, shadowOf(webView).getLastLoadedUrl());

        // The signature is now present but the agreement is not ticked, so a different toast is
        // expected.
        activity.findViewById(R.id.but_submit).performClick();
        assertEquals("请阅读告知书后操作", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_seen_agreement).performClick();
        // a page with nothing to capture is not submitted, and Submit can be tapped again
        CapturingWebView.drawn = false;
        // Submits while capture yields an empty picture.
        activity.findViewById(R.id.but_submit).performClick();
        CapturingWebView.drawn = true;
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // After a failed submit the button must be enabled again so the user can retry.
        assertTrue(activity.findViewById(R.id.but_submit).isEnabled());
        activity.findViewById(R.id.but_submit).performClick();
        // The button is disabled while the order is being sent.
        assertFalse(activity.findViewById(R.id.but_submit).isEnabled());
        waitFor("the submitted order", activity::isFinishing);
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ixvorio.register.activity.InformationConfirmActivity", confirm.getComponent().getClassName());
        // Once the activity has finished, the button is enabled again.
        assertTrue(activity.findViewById(R.id.but_submit).isEnabled());
        // the signature and the signed page stay in the app's own storage
        assertEquals(shared, dir.list().length);
    }
}
