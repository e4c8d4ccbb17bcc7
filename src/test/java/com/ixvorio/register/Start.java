/*
 * Launches the app's launcher activity under Robolectric with the StubServer running, grants every
 * runtime permission the activity asks for, then idles the main looper until a dialog shows or 15
 * seconds pass. It prints the visible texts of the screen and of any dialog through print, and
 * draws the decor view into a bitmap that save writes as PNG two directories above the
 * robolectric.properties resource. The dialog picture reuses the same bitmap and canvas, so
 * start.png must be saved before the dimming layer and the centred dialog are drawn over it.
 */
package com.ixvorio.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The start: runs the app in Robolectric as the launcher would, against the server stand-in, lets
 * the version check run, prints what the screen shows and saves it as start.png (with the dialog on top:
 * start-dialog.png) in the build dir.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The package manager resolves this app's launch intent; its component names the main
        // activity, which is loaded by reflection so the test needs no compile-time reference to
        // it. Without a launcher activity the intent is null and the test fails here.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, resume and visible, so any permission request the activity
        // makes at start is already recorded when the next line reads it.
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        // the system asks for the permissions; the user allows them all
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // getNextStartedActivityForResult removes the recorded start, so a start that is not a
        // permission request is dropped here unanswered.
        if (ask != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(ask.intent.getAction())) {
            String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("System asks for: " + String.join(", ", names) + " (allowed)");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            // new int[names.length] is all zeros, and zero is PackageManager.PERMISSION_GRANTED,
            // so every requested permission comes back granted.
            shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
        Dialog dialog = null;
        // Each pass idles the main looper and sleeps 50 ms so background work such as the version
        // check can post back; the loop ends on the first pass that finds a showing dialog, or
        // after 15000 ms with dialog still null. If several dialogs show, the last one listed
        // wins.
        for (long end = System.currentTimeMillis() + 15000; dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    dialog = d;
                }
            }
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        if (dialog != null) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // The resource sits at the root of the test classpath; the two getParentFile calls climb
        // from the file to the directory above that root.
        File dir = new File(Start.class.getClassLoader().getResource("robolectric.properties").toURI())
                .getParentFile().getParentFile();
        View decor = activity.getWindow().getDecorView();
        // createBitmap needs a positive width and height, so this relies on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        save(bitmap, new File(dir, "start.png"));
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // 0x66000000 is black at alpha 0x66, about 40 percent, dimming the screen already
            // drawn; translate then centres the dialog, e.g. a 1080 by 1920 screen and a 900 by
            // 600 dialog give an offset of (90, 660).
            canvas.drawColor(0x66000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            save(bitmap, new File(dir, "start-dialog.png"));
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the stream
     * even if compress throws.
     */
    private static void save(Bitmap bitmap, File png) throws Exception {
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped together with all its
     * children. Button is tested first because a Button is also a clickable TextView, and the
     * indent is passed on unchanged, so every line shares one level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "button" : view.isClickable() ? "link" : "text";
            System.out.println(indent + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
