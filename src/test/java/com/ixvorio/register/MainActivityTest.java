/*
 * Robolectric tests for the main screen, its permission requests, its version check and the update
 * download and install flow, run against a StubServer started once for the class. Before each
 * test, external storage is pointed back at the directory the app recorded at first use and
 * FileProvider's cached roots are cleared. Any earlier download is also deleted, and the package
 * manager is set to report the app as signed with APP and allowed to install packages. Each update
 * test sets the signer the package manager reports for the downloaded file, then follows the
 * dialogs through the Screens helpers. restore resets the StubServer values that a test changed.
 */
package com.ixvorio.register;

import static com.ixvorio.register.Screens.LAUNCHER;
import static com.ixvorio.register.Screens.click;
import static com.ixvorio.register.Screens.hello;
import static com.ixvorio.register.Screens.launch;
import static com.ixvorio.register.Screens.tap;
import static com.ixvorio.register.Screens.toast;
import static com.ixvorio.register.Screens.waitFor;
import static com.ixvorio.register.Screens.waitForHello;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;

import com.ixvorio.register.activation.hx.base.Constant;
import com.ixvorio.register.activity.PhoneConfirmActivity;
import com.ixvorio.register.activity.PhoneQueryActivity;
import com.ixvorio.register.base.Constants;
import com.ixvorio.register.utils.CheckNewVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import server.StubServer;

/** The main screen, the version check and the update. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Extra key under which the system's permission request carries the requested names; the test
     * reads it and echoes it back in the result.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /** The app's signing certificate, and another one. */
    private static final Signature APP = new Signature("3082010a0282010100c1");
    private static final Signature OTHER = new Signature("3082010a0282010100c2");

    private final Application app = RuntimeEnvironment.getApplication();
    private String apk;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void host() throws Exception {
        // Robolectric gives each test a new external storage, while the app keeps the first in
        // Constants.FILEAPPPATH and the FileProvider caches its roots: use that first one again.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILEAPPPATH).getParentFile().getParentFile().toPath());
        // The field is private and static, so reflection makes it accessible and get(null) reads
        // it without an instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The path the app downloads the update to; deleting it makes each test start with no
        // package present.
        apk = Constants.FILEAPPPATH + "HXJHAPP2.apk";
        new File(apk).delete();
        // the host installed the app signed with APP and lets it install packages
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP};
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void restore() {
        // Resets both values that the forced-update test changes, so later tests get the default
        // reply.
        StubServer.set("isForceUpdate", null);
        StubServer.set("apk", null);
    }

    /** What the host's package manager reads from the downloaded package. */
    private void downloadedPackageSignedBy(Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        // Version 2, the same version the version check offers and the one passed to Check(2).
        info.versionCode = 2;
        info.signatures = new Signature[]{signature};
        // Keyed by the download path, so the package manager answers only for the file the app
        // writes at apk.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, info);
    }

    private Intent installer(Activity main) throws Exception {
        // The download completes off the main thread, so this polls the looper until the install
        // intent has been started.
        waitFor("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is exposed through the FileProvider's external root as a content URI, not as
        // a file path.
        assertEquals("content://com.ixvorio.register.fileprovider/external/activation/app/HXJHAPP2.apk",
                install.getData().toString());
        return install;
    }

    private static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null", so a comparison fails instead of
        // throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void mainScreenAsksPermissionsChecksVersionAndLeadsOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        // the system is asked for the app's permissions; the user allows them
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(NAMES);
        // Number of permissions the screen requests at start. The result echoes the same names
        // with a zero-filled results array, which is PERMISSION_GRANTED for each.
        assertEquals(7, names.length);
        shadowOf(app).grantPermissions(names);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));

        // the version check stores the BoYuan account and offers version 2; declined, nothing is fetched
        AlertDialog offer = waitForHello();
        assertEquals("发现新版本，请更新", title(offer));
        // The version check stores these values in Constant even when the update is declined.
        assertEquals("BY330100", Constant.HXLX);
        assertEquals("E0571001", Constant.HXLX_ACCOUNT);
        tap(offer, "取消");
        assertNull(hello());
        // Declining fetches nothing, so the file that host() deleted is still absent.
        assertFalse(new File(apk).exists());

        click(main, R.id.btn_query);
        assertEquals(PhoneQueryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.btn_login_service);
        assertEquals(PhoneConfirmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back twice exits
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only shows a toast; the second, sent straight after, finishes the
        // activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void registrationWaitsForTheLocationPermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LAUNCHER).setup().get();
        click(main, R.id.btn_login_service);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // Request code 100 identifies the location request; the test delivers its result by
        // calling onRequestPermissionsResult directly.
        assertEquals(100, ask.requestCode);
        assertTrue(Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        main.onRequestPermissionsResult(100, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PhoneConfirmActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // refused: the app closes
        main.onRequestPermissionsResult(100, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial shows this toast and finishes the screen instead of opening phone entry.
        assertEquals("请开启位置信息权限", toast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptedUpdateIsDownloadedCheckedAndInstalled() throws Exception {
        // Same signer as the installed app, so the downloaded file is handed to the installer.
        downloadedPackageSignedBy(APP);
        // launch() grants every permission up front, so no permission request comes before the
        // update offer.
        MainActivity main = launch();
        tap(waitForHello(), "确定");
        installer(main);
        // A non-empty file shows that the stub server actually delivered the package.
        assertTrue(new File(apk).length() > 0);
        // the app exits for the installer
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateOffersNoCancelAndRetriesAFailedDownload() throws Exception {
        // A forced update hides the cancel button, which is checked below through BUTTON_NEGATIVE.
        StubServer.set("isForceUpdate", "1");
        // the package is missing on the server: the download fails
        StubServer.set("apk", "missing/update.apk");
        downloadedPackageSignedBy(APP);
        MainActivity main = launch();
        AlertDialog offer = waitForHello();
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        tap(offer, "确定");
        // Waits for a dialog other than the offer, which is the failure dialog.
        waitFor("the failure", () -> hello() != offer && hello() != null);
        AlertDialog failed = hello();
        assertEquals("下载失败，请检查网络或SD卡", title(failed));
        // Restores the default package path before retrying, so the second download succeeds.
        StubServer.set("apk", null);
        tap(failed, "重新下载");
        installer(main);
    }

    @Test
    public void anotherScreenShowsTheInstallPromptAndTheApplicationStartsTheInstaller() throws Exception {
        // a package already downloaded, offered on another screen: the install prompt shows there
        new File(apk).getParentFile().mkdirs();
        // Puts a file at the download path before the check runs; its archive info is then set to
        // report OTHER as signer.
        Files.write(new File(apk).toPath(), new byte[]{1});
        downloadedPackageSignedBy(OTHER);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity, not MainActivity, runs the check for version 2, so the prompt appears
        // on that screen.
        new CheckNewVersion(other).Check(2);
        tap(waitForHello(), "确定");
        waitFor("the install prompt", () -> hello() != null && "下载成功，请点击安装。".equals(title(hello())));

        // from the application, not a screen, the installer opens in a new task
        Files.write(new File(apk).toPath(), new byte[]{1});
        // This time the signer is APP, and installApk receives the application context rather than
        // an activity.
        downloadedPackageSignedBy(APP);
        new CheckNewVersion(app).installApk(app, apk);
        Intent install = shadowOf(app).getNextStartedActivity();
        // From a non-activity context the install intent needs FLAG_ACTIVITY_NEW_TASK, and the
        // read grant lets the installer open the content URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void packageSignedByAnotherIsDeletedNotInstalled() throws Exception {
        // With OTHER as signer, the download does not match the installed app.
        downloadedPackageSignedBy(OTHER);
        MainActivity main = launch();
        AlertDialog offer = waitForHello();
        tap(offer, "确定");
        waitFor("the install prompt", () -> hello() != offer && hello() != null);
        assertEquals("下载成功，请点击安装。", title(hello()));
        // The file is deleted, no installer is started and the main screen stays open, even though
        // the prompt shows the usual success title.
        assertFalse(new File(apk).exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
