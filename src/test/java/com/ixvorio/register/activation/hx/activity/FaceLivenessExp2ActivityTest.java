/*
 * Tests the face liveness screen by calling onLivenessCompletion directly with a status and base64
 * JPEG pictures, after open has granted permissions, set the static Constant fields and built the
 * activity from an intent. The StubServer answers the uploads and checks that follow, waitFor
 * polls for their outcome, and alertWith finds the alert each failure shows. The tests assert
 * which screen is started next, what the static Constant fields hold afterwards, and that failures
 * start nothing.
 */
package com.ixvorio.register.activation.hx.activity;

import static com.ixvorio.register.Screens.busy;
import static com.ixvorio.register.Screens.waitFor;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.alertWith;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.weight.TipActivationDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import server.StubServer;

/**
 * Face liveness. The face SDK's licence is always refused, so each test begins behind it by
 * handing the screen a completed liveness with pictures, as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLivenessExp2ActivityTest {

    @BeforeClass
    public static void startServer() {
        // noCleartext sets JVM-wide proxy properties, so plain HTTP stays routed to the
        // unreachable proxy for the rest of the run.
        StubServer.start();
        HxTestSupport.noCleartext();
    }

    /**
     * firstStart is passed as the firststart extra; with true the screen shows its
     * TipActivationDialog first, as the first test checks.
     */
    private static FaceLivenessExp2Activity open(String phone, String orderId, boolean firstStart) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PRODUCTNUMBER starts equal to the intent's phone; a test may overwrite it afterwards so
        // the server sees a different number than the intent carries.
        Constant.PRODUCTNUMBER = phone;
        Constant.chnlCode = "CH0571";
        Intent intent = new Intent().putExtra("phone", phone).putExtra("orderId", orderId)
                .putExtra("picnamert", "Z" + phone).putExtra("chnlCode", "CH0571")
                .putExtra("firststart", firstStart);
        return Robolectric.buildActivity(FaceLivenessExp2Activity.class, intent).setup().get();
    }

    /**
     * Three one-colour pictures, base64 without line breaks, under bestImage0 to bestImage2;
     * removing bestImage2 is how the second test leaves one out.
     */
    private static HashMap<String, String> pictures() {
        HashMap<String, String> map = new HashMap<>();
        map.put("bestImage0", Base64.encodeToString(jpeg(0xFFC0A080), Base64.NO_WRAP));
        map.put("bestImage1", Base64.encodeToString(jpeg(0xFFB09070), Base64.NO_WRAP));
        map.put("bestImage2", Base64.encodeToString(jpeg(0xFFA08060), Base64.NO_WRAP));
        return map;
    }

    @Test
    public void livenessIsUploadedComparedVerifiedThenSigningOpens() throws Exception {
        FaceLivenessExp2Activity activity = open("17000000200", "HT0000000200", true);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipActivationDialog);
        tip.findViewById(R.id.tip_know_btn).performClick();
        // Idling runs what the tip's button posted; afterwards the tip is gone and no activity has
        // been started.
        shadowOf(Looper.getMainLooper()).idle();
        // the licence is refused: nothing goes on by itself
        assertFalse(tip.isShowing());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Completion starts the uploads and checks in the background; waitFor polls until a start
        // is recorded, which must be SignInformActivity.
        activity.onLivenessCompletion(FaceStatusEnum.OK, "", pictures());
        waitFor("signing to open", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SignInformActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The results stay in static Constant fields: PICNAMEHAND starts with H, and ACTIONID
        // holds three ids, the third being PICNAMEHAND.
        assertTrue(Constant.PICNAMEHAND.startsWith("H"));
        assertEquals(3, Constant.ACTIONID.size());
        assertEquals(Constant.PICNAMEHAND, Constant.ACTIONID.get(2));
    }

    @Test
    public void aMissingActionPictureOrAFailedVerifyOfferToTryAgainWithoutTheSpinner() throws Exception {
        // the best picture is no action picture: with one action picture the flow stops
        FaceLivenessExp2Activity oneAction = open("17000000201", "HT0000000201", false);
        // Without bestImage2 only two pictures remain; the submission fails with an alert, nothing
        // is started and busy() must be false.
        HashMap<String, String> two = pictures();
        two.remove("bestImage2");
        oneAction.onLivenessCompletion(FaceStatusEnum.OK, "", two);
        waitFor("the failed submission", () -> alertWith("信息提交失败") != null);
        assertNull(shadowOf(oneAction).peekNextStartedActivity());
        assertFalse(busy());

        FaceLivenessExp2Activity unknown = open("17000000601", "HT0000000601", false);
        // Overwriting PRODUCTNUMBER after open makes the verification use a number the server does
        // not know, while the intent still carries the real one.
        Constant.PRODUCTNUMBER = "17000000999";
        unknown.onLivenessCompletion(FaceStatusEnum.OK, "", pictures());
        waitFor("the refused verify", () -> alertWith("号码不存在") != null);
        assertNull(shadowOf(unknown).peekNextStartedActivity());
        assertFalse(busy());
    }

    @Test
    public void noTriesLeftTodayOrATimeoutOfferToTryAgain() throws Exception {
        // With faceTriesPerDay at 0 the server replies 206; the finally block sets it back to null
        // so the rest of the run sees the server's default even if an assertion fails.
        StubServer.set("faceTriesPerDay", "0");
        try {
            FaceLivenessExp2Activity used = open("17000000202", "HT0000000202", false);
            used.onLivenessCompletion(FaceStatusEnum.OK, "", pictures());
            waitFor("the 206 reply", () -> alertWith("今日次数已用完，请明日再激活") != null);
            // The negative button finishes the screen without starting anything.
            alertWith("今日次数已用完").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(used.isFinishing());
            assertNull(shadowOf(used).peekNextStartedActivity());
        } finally {
            StubServer.set("faceTriesPerDay", null);
        }

        FaceLivenessExp2Activity slow = open("17000000203", "HT0000000203", false);
        // A timeout hands over no pictures; idling lets the retry alert show, and its positive
        // button restarts the same screen with the same orderId and firststart false, then
        // finishes this one.
        slow.onLivenessCompletion(FaceStatusEnum.Error_LivenessTimeout, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = alertWith("人脸识别采集超时,是否要重新识别？");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent retry = shadowOf(slow).getNextStartedActivity();
        assertEquals(FaceLivenessExp2Activity.class.getName(), retry.getComponent().getClassName());
        assertEquals("HT0000000203", retry.getStringExtra("orderId"));
        assertFalse(retry.getBooleanExtra("firststart", true));
        assertTrue(slow.isFinishing());
    }
}
