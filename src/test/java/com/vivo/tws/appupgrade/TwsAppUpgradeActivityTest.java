package com.vivo.tws.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.vivo.tws.PhoneStart;

import app.resources2.ViewIds;
import app.update.LocalHttps;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The companion app upgrade screen, opened for the action that the home row and the notifications
 * send: it checks the (local) upgrade server, shows the new version, downloads it on a tap and
 * hands the downloaded package to the installer (a PackageInstaller session).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneStart.class)
public class TwsAppUpgradeActivityTest {
    private static final byte[] APK = "the app's next package".getBytes();

    @Rule
    public final LocalHttps https = new LocalHttps();
    private final MockWebServer server = https.server;

    @Test
    public void checkFindsTheNewVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(APK)));
        String answer = "{\"retcode\":0,\"data\":{\"pkgName\":\"" + pkg + "\",\"versionCode\":100,"
                + "\"versionName\":\"9.2.0.0\",\"downloadUrl\":\"" + server.url("/app.apk") + "\",\"apkSize\":"
                + APK.length + ",\"apkSha256\":\"" + sha + "\",\"level\":1,\"allowSiUpdate\":1}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return "/appSelfUpgrade".equals(request.getPath()) ? new MockResponse().setBody(answer)
                        : new MockResponse().setBody(new okio.Buffer().write(APK));
            }
        });
        // the platform's reading of the downloaded package: this app, signed as the installed one
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = archive.signatures;
        String apk = app.getFilesDir() + "/Download/upgrade/" + pkg + ".apk";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, archive);

        Intent intent = new Intent("com.vivo.tws.APPLICATION_UPGRADEUI").setPackage(pkg);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TwsAppUpgradeActivity.class.getName(), info.activityInfo.name);
        TwsAppUpgradeActivity activity = Robolectric.buildActivity(TwsAppUpgradeActivity.class, intent).setup().get();
        TextView found = activity.findViewById(ViewIds.find_new_version);
        await(() -> found.getText().toString().contains("9.2.0.0"));
        assertEquals("/appSelfUpgrade", server.takeRequest().getPath());

        activity.findViewById(ViewIds.download_btn).performClick();
        assertEquals("/app.apk", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // downloaded, it goes to the installer at once; the installer answers the committed session
        await(() -> installReceivers(app) == 1);
        assertArrayEquals(APK, Files.readAllBytes(new File(apk).toPath()));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        app.sendBroadcast(new Intent("com.vivo.packageinstaller.ACTION_INSTALL").setPackage(pkg)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        await(() -> installReceivers(app) == 0);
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
