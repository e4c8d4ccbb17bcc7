/*
 * Tests SignatureActivity against the stub server. Before each test a fresh pad opens with the
 * Constant phone and name set and OLD_MSG cleared. Each test draws with the shared stroke helper
 * and taps confirm. The server's check result is written to Constant.OLD_MSG, "1" for accepted and
 * "0" for refused. The tests poll for it because the upload finishes asynchronously.
 */
package com.ixvorio.register.activation.hx.activity;

import static com.ixvorio.register.Screens.waitFor;
import static com.ixvorio.register.activation.hx.activity.HxTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixvorio.register.activation.R;
import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activation.hx.weight.SignatureView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The handwritten signature, saved, compressed, uploaded and checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private SignatureActivity activity;
    private SignatureView pad;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
        HxTestSupport.noCleartext();
    }

    @Before
    public void openPad() {
        Constant.JHPHONE = "17000000401";
        Constant.OLD_USER_NAME = "胡斌";
        // Clearing OLD_MSG stops a value left by an earlier test from satisfying the waitFor on
        // "0".
        Constant.OLD_MSG = "";
        activity = Robolectric.setupActivity(SignatureActivity.class);
        // Lets the pad finish setting up before the tests draw on it.
        shadowOf(Looper.getMainLooper()).idle();
        pad = activity.findViewById(R.id.view);
    }

    @Test
    public void signatureIsAcceptedAndHandedBack() throws Exception {
        stroke(pad, 30, 40, 260, 150);
        // The hint text hides as soon as the pad has a stroke.
        assertEquals(View.GONE, activity.findViewById(R.id.tv).getVisibility());
        activity.findViewById(R.id.right).performClick();

        waitFor("the accepted signature", () -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Constant.OLD_MSG);
        // The test checks only the shape of the stored values: an id starting with "S" and a time
        // of 14 characters.
        assertTrue(Constant.OLD_USER_SIGN.startsWith("S"));
        assertEquals(14, Constant.OLD_USER_SIGN_TIME.length());
    }

    @Test
    public void noSignatureOrANotMatchingOneIsRefused() throws Exception {
        // An empty pad is refused on the spot, with no upload.
        activity.findViewById(R.id.right).performClick();
        assertEquals("请设置手写签名", ShadowToast.getTextOfLatestToast());

        // a stroke beside the pad leaves no ink: the server reads nothing (checkResult 0)
        stroke(pad, -40, -40, -90, -60);
        // The pad counts the touch as a signature even though the stroke lies outside it.
        assertTrue(pad.isSign());
        activity.findViewById(R.id.right).performClick();
        waitFor("the check result", () -> "0".equals(Constant.OLD_MSG));
        assertEquals("手写内容比对不一致", ShadowToast.getTextOfLatestToast());
        // After the refusal the pad is reset to unsigned and the screen stays open for another
        // attempt.
        assertFalse(pad.isSign());
        assertFalse(activity.isFinishing());

        // left clears the pad and brings the hint back.
        activity.findViewById(R.id.left).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv).getVisibility());
    }
}
