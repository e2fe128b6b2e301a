package com.vivo.tws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.shadows.ShadowStatFs;

import standin.UpdateServer;

/**
 * The update server of the phone's start: the stand-in ({@link UpdateServer}) runs on this machine
 * over the folder that {@code -Dupdate.dir} names (else a new, empty one), and the app is pointed at
 * it by its settings: {@code tws.server} for the earbud, case and resource checks, and the upgrade
 * library's check host ({@code appupgrade_checkupgrade_key} in its preferences
 * "com.vivo.upgradelibrary"). The phone trusts the server's certificate, has room for downloads,
 * and its app is signed by its maker; Robolectric reads no package's signature, so the package
 * that the upgrade library downloads is read as this app signed the same way.
 */
public final class UpdateStart {
    private static UpdateServer server;
    private static File folder;

    private UpdateStart() {
    }

    /** The folder whose images the update server holds. */
    public static File folder() {
        return folder;
    }

    static void start(Application app) {
        try {
            if (server != null) {
                server.stop();
            }
            String dir = System.getProperty("update.dir");
            folder = dir == null ? Files.createTempDirectory("update").toFile() : new File(dir).getAbsoluteFile();
            server = new UpdateServer(app, folder);
            server.start();
            System.setProperty("tws.server", server.httpUrl());
            app.getSharedPreferences("com.vivo.upgradelibrary", Context.MODE_PRIVATE).edit()
                    .putString("appupgrade_checkupgrade_key", server.httpsHost()).commit();
            HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.tls().getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);
        String pkg = app.getPackageName();
        Signature[] maker = {new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = maker;
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = maker;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(app.getFilesDir() + "/Download/upgrade/" + pkg + ".apk", archive);
    }
}
