package com.vivo.tws.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.vivo.tws.PhoneStart;
import com.vivo.tws.UpdateStart;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.tws.settings.home.view.HomeActivityTest;

import app.resources2.StringRes;
import app.resources2.ViewIds;

import mobiledata.MobileDataSettings;

/**
 * The companion app upgrade from the home screen's "App version" row, with the start's update
 * server (the stand-in): while the server holds no package newer than the installed one, a tap says
 * the app is the latest version; once it holds one, a tap opens the upgrade screen, which shows the
 * new version, downloads it on a tap and hands the downloaded package to the installer (a
 * PackageInstaller session), whose answer reaches the upgrade library; installed, it is the latest
 * version; a later check offers a newer one, whose download, failing as the server withdrew it, is
 * reported with the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
// the phone takes audio parameters without the trailing ';' that Robolectric insists on
@Config(application = PhoneStart.class, shadows = HomeActivityTest.AudioParametersShadow.class)
public class TwsAppUpgradeActivityTest {
    private static final byte[] APK = "the app's next package".getBytes();

    @Test
    public void rowFindsTheNewVersionWhichIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PhoneStart.settle();
        Bundle args = new Bundle();
        args.putParcelable("device", PhoneStart.device());
        Activity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(":settings:show_fragment_args", args)).setup().get();
        PhoneStart.settle();
        Preference row = HomeActivityTest.fragment(home).findPreference("tws_application_version_upgrade");

        // a package older than the installed 9.1.22.6 is not offered
        Files.write(new File(UpdateStart.folder(), pkg + "-80-9.1.0.0.apk").toPath(), "an older package".getBytes());
        row.performClick();
        await(() -> app.getString(StringRes.vivo_lastest_version).equals(ShadowToast.getTextOfLatestToast()));
        Files.write(new File(UpdateStart.folder(), pkg + "-100-9.2.0.0.apk").toPath(), APK);
        row.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.tws.APPLICATION_UPGRADEUI", intent.getAction());
        TwsAppUpgradeActivity activity = Robolectric.buildActivity(TwsAppUpgradeActivity.class, intent).setup().get();
        TextView found = activity.findViewById(ViewIds.find_new_version);
        await(() -> found.getText().toString().contains("9.2.0.0"));

        activity.findViewById(ViewIds.download_btn).performClick();
        // downloaded, it goes to the installer at once (a PackageInstaller session); the installer's
        // answer (the package, its status) reaches the library, whose receiver is then let go
        await(() -> answered(app) && installReceivers(app) == 0);
        String apk = app.getFilesDir() + "/Download/upgrade/" + pkg + ".apk";
        assertArrayEquals(APK, Files.readAllBytes(new File(apk).toPath()));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        // installed, the screen's check finds no newer version
        activity.finish();
        Activity installed = Robolectric.buildActivity(TwsAppUpgradeActivity.class, intent).setup().get();
        TextView current = installed.findViewById(ViewIds.checking_update);
        await(() -> current.isShown() && current.getText().toString().equals(app.getString(StringRes.vivo_current_version, "9.2.0.0")));
        installed.finish();
        // a later check from the row offers a newer one, which the server withdraws before its
        // download: the failed download is reported with the server's answer (404)
        File newer = new File(UpdateStart.folder(), pkg + "-101-9.2.0.1.apk");
        Files.write(newer.toPath(), "the app's package after that".getBytes());
        row.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity again = Robolectric.buildActivity(TwsAppUpgradeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView offer = again.findViewById(ViewIds.find_new_version);
        await(() -> offer.getText().toString().contains("9.2.0.1") && again.findViewById(ViewIds.download_btn).isShown());
        Files.delete(newer.toPath());
        again.findViewById(ViewIds.download_btn).performClick();
        await(() -> UpdateStart.server().reports().stream().anyMatch(form -> "404".equals(form.get("failed_type"))));
    }

    @Test
    public void notificationDownloadErrorIsNotShownAgainWhenTheScreenResumes() throws Exception {
        PhoneStart.settle();
        Intent intent = new Intent("com.vivo.tws.APPLICATION_UPGRADEUI").putExtra("download_error_code", 0);
        ActivityController<TwsAppUpgradeActivity> screen = Robolectric.buildActivity(TwsAppUpgradeActivity.class, intent).setup();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.findViewById(ViewIds.tv_negative).performClick();
        assertFalse(error.isShowing());

        // the user leaves the screen and comes back to it
        screen.pause().stop().restart().resume();
        PhoneStart.settle();
        assertFalse(error.isShowing());
    }

    @Test
    public void mobileDataDialogCancelledWithDoNotAskTickedAsksAgainNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        PhoneStart.settle();
        // opened from the notification of a failed download, the screen is on mobile data
        Robolectric.buildActivity(TwsAppUpgradeActivity.class,
                new Intent("com.vivo.tws.APPLICATION_UPGRADEUI").putExtra("download_error_code", 0)).setup();

        // the screen asks before going on over mobile data; the user ticks "don't ask again" and cancels
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && ask.findViewById(ViewIds.not_notify) != null);
        ask.findViewById(ViewIds.not_notify).performClick();
        ask.findViewById(ViewIds.tv_negative).performClick();
        assertFalse(ask.isShowing());
        assertFalse(MobileDataSettings.isMobileDataAllowed(app));
        // the next time it asks again
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Whether the installer's status, with the package and success, went to the app. */
    private static boolean answered(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.vivo.packageinstaller.ACTION_INSTALL".equals(sent.getAction())
                    && app.getPackageName().equals(sent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME))
                    && sent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1) == PackageInstaller.STATUS_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    private static int installReceivers(Application app) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction("com.vivo.packageinstaller.ACTION_INSTALL") ? 1 : 0;
        }
        return count;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
