package com.ixvorio.register;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activity.PhoneConfirmActivity;
import com.ixvorio.register.utils.CodeUtils;

import java.util.concurrent.Callable;

/** Test helper: drives the app's screens as a user would and waits for the server's replies. */
public final class Screens {

    private Screens() {
    }

    /** Opens the app as the launcher does, with every permission allowed and a location fix. */
    public static MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
    }

    /**
     * launch(), then declines the update that the server's sample offers (version 2 over the
     * installed 1); the version check has then stored the BoYuan customer id and account.
     */
    public static MainActivity launchMain() throws Exception {
        MainActivity main = launch();
        tap(waitForHello(), "取消");
        return main;
    }

    /** Opens phone entry (registration) from the main screen, location allowed and on. */
    public static PhoneConfirmActivity openPhoneEntry() throws Exception {
        MainActivity main = launchMain();
        click(main, R.id.btn_login_service);
        return follow(main, PhoneConfirmActivity.class);
    }

    /** Types the card into phone entry; the lookup runs while typing. Waits for its reply. */
    public static void typeCard(PhoneConfirmActivity screen, String phone, String iccid) throws Exception {
        Constant.JHPHONE = null;
        Constant.ORDERID = null;
        ShadowToast.reset();
        type(screen, R.id.iccid_et, "");
        type(screen, R.id.phone_number_et, phone);
        type(screen, R.id.iccid_et, iccid);
        waitFor("the lookup", () -> phone.equals(Constant.JHPHONE) || toast() != null);
    }

    /** Types the picture code and taps Next; returns the screen that Next started, if any. */
    public static Intent next(PhoneConfirmActivity screen) {
        type(screen, R.id.verificationcode_et, CodeUtils.getInstance().getCode());
        click(screen, R.id.cardmessagenext_btn);
        return shadowOf(screen).getNextStartedActivity();
    }

    public static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED};

    /** Runs the main looper until the condition holds (replies come on background threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a progress bubble shows (a request is under way). */
    public static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The dialog with buttons that is showing (not a progress bubble), or null. */
    public static AlertDialog hello() {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    public static AlertDialog waitForHello() throws Exception {
        waitFor("a dialog", () -> hello() != null);
        return hello();
    }

    /** Taps the dialog's button with this text. */
    public static void tap(AlertDialog dialog, String text) {
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE}) {
            Button b = dialog.getButton(which);
            if (b != null && text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that from asked for last (as the system would) and returns it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + screen.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent() != null
                        && screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
