/*
 * Tests the card lookup on the phone entry screen and where Next then leads, all against the stub
 * server. One card type goes to the SDK upload screen with the current location. Other cards go to
 * face liveness or ID entry depending on their order. Cards that owe a number fee, or are refused,
 * start nothing. Results are read from the started intent's extras and from the Constant statics
 * that the lookup fills asynchronously.
 */
package com.ixvorio.register.activity;

import static com.ixvorio.register.Screens.click;
import static com.ixvorio.register.Screens.follow;
import static com.ixvorio.register.Screens.launchMain;
import static com.ixvorio.register.Screens.next;
import static com.ixvorio.register.Screens.openPhoneEntry;
import static com.ixvorio.register.Screens.typeCard;
import static com.ixvorio.register.Screens.toast;
import static com.ixvorio.register.Screens.type;
import static com.ixvorio.register.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixvorio.register.MainActivity;
import com.ixvorio.register.R;
import com.ixvorio.register.activation.hx.activity.FaceLivenessExp2Activity;
import com.ixvorio.register.activation.hx.activity.IdInformationOrderActivity;
import com.ixvorio.register.activation.hx.base.Constant;
import com.lanleren.b.sdk.activate.ui.activity.UploadPicActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Registration from the main screen: the card lookup and where Next leads. */
@RunWith(RobolectricTestRunner.class)
public class PhoneConfirmActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void boyuCardGoesToTheSdkWithTheLocation() throws Exception {
        PhoneConfirmActivity screen = openPhoneEntry();
        // the screen follows the location: a new fix replaces the one it started with
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        // The new fix is pushed through the shadow LocationManager, and the extras below must
        // carry its coordinates as strings.
        moved.setLatitude(31.2304);
        moved.setLongitude(121.4737);
        moved.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(moved);
        typeCard(screen, "17000000113", "31296");
        Intent sdk = next(screen);
        assertEquals(UploadPicActivity.class.getName(), sdk.getComponent().getClassName());
        Bundle data = sdk.getBundleExtra("uData");
        assertEquals("17000000113", data.getString("uPhoneNum"));
        // The full ICCID ends with the five digits typed into the screen.
        assertEquals("89860170000001131296", data.getString("uIccid"));
        assertEquals("BY330100", data.getString("uCustId"));
        assertEquals("E0571001", data.getString("uAccount"));
        assertEquals("31.2304", data.getString("uLatitude"));
        assertEquals("121.4737", data.getString("uLongitude"));
    }

    @Test
    public void htneCardsGoToFaceLivenessOrIdEntryByTheirOrder() throws Exception {
        PhoneConfirmActivity screen = openPhoneEntry();
        typeCard(screen, "17000000110", "01185");
        // The lookup runs asynchronously, so Next is tapped only once Constant.ORDERID holds this
        // card's order.
        waitFor("the card's order", () -> "HT0000000110".equals(Constant.ORDERID));
        Intent face = next(screen);
        assertEquals(FaceLivenessExp2Activity.class.getName(), face.getComponent().getClassName());
        assertEquals("89860170000001101185", face.getStringExtra("iccid"));
        // picnamert is "Z" followed by the phone number.
        assertEquals("Z17000000110", face.getStringExtra("picnamert"));
        assertEquals("CH0571", face.getStringExtra("chnlCode"));
        assertTrue(face.getBooleanExtra("firststart", false));

        // no order yet ("0"): the upload setting first, then ID entry
        PhoneConfirmActivity noOrder = openPhoneEntry();
        typeCard(noOrder, "17000000111", "11222");
        waitFor("the card's order", () -> "0".equals(Constant.ORDERID));
        // the upload setting's reply starts ID entry
        Intent[] id = {next(noOrder)};
        // The ID entry intent may come back from next() or start later, once the upload setting
        // replies. The lambda stores any intent it finds in the one-element array, so the value is
        // still there after the wait ends.
        waitFor("ID entry", () -> id[0] != null || (id[0] = shadowOf(noOrder).getNextStartedActivity()) != null);
        assertEquals(IdInformationOrderActivity.class.getName(), id[0].getComponent().getClassName());
        assertEquals("17000000111", id[0].getStringExtra("phone"));
        // The upload setting's reply leaves CANLOCALUPLOADFLAG at 1.
        assertEquals(1, Constant.CANLOCALUPLOADFLAG);

        // a number fee to pay leads nowhere from here
        screen = openPhoneEntry();
        typeCard(screen, "17000000112", "21259");
        waitFor("the card's order", () -> "HT0000000112".equals(Constant.ORDERID));
        // A null result from next means no activity was started.
        assertNull(next(screen));
    }

    @Test
    public void nextIsRefusedUntilTheCardCanBeActivated() throws Exception {
        PhoneConfirmActivity screen = openPhoneEntry();
        // a card that can be activated first: its lookup does not carry over to the next card
        typeCard(screen, "17000000113", "31296");
        String[][] cases = {
                {"17000000101", "11074", "该号码正在激活中"},
                {"17000000102", "21111", "该号码已激活"},
                {"17000000100", "99999", "ICCID与号码不匹配"},
        };
        for (String[] c : cases) {
            typeCard(screen, c[0], c[1]);
            assertEquals(c[2], toast());
            // Clearing the toasts means the next assertion only passes if tapping Next shows the
            // refusal again.
            ShadowToast.reset();
            assertNull(next(screen));
            assertEquals(c[2], toast());
        }
        // a wrong picture code
        type(screen, R.id.verificationcode_et, "#");
        click(screen, R.id.cardmessagenext_btn);
        assertEquals("图片验证码错误", toast());
    }

    @Test
    public void boyuNeedsALocationFix() throws Exception {
        MainActivity main = launchMain();
        // Removes the last known GPS fix before the screen opens.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(main, R.id.btn_login_service);
        PhoneConfirmActivity screen = follow(main, PhoneConfirmActivity.class);
        typeCard(screen, "17000000503", "31851");
        assertNull(next(screen));
        // Without a fix, Next starts nothing and asks the user to try again later.
        assertEquals("位置信息获取失败，请稍候再试", toast());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
