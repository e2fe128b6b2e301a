/*
 * Starts a local update server over a folder of package images, points the app's earbud checks and
 * its upgrade library at that server, and makes the phone's disk room and package signatures such
 * that a downloaded package is accepted. InstallSession then acts as the installer when a session
 * is committed. start must run before anything reads server() or folder(), and before a session
 * commits, because all of them use the static fields that start sets. Calling start again stops
 * the earlier server before it makes a new one, so only one server runs at a time.
 */
package com.vivo.tws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.UpdateServer;

/**
 * The update server of the phone's start: the stand-in ({@link UpdateServer}) runs on this machine
 * over the folder that {@code -Dupdate.dir} names (else a new, empty one), and the app is pointed at
 * it by its settings: {@code tws.server} for the earbud, case and resource checks, and the upgrade
 * library's check and report hosts ({@code appupgrade_checkupgrade_key}, {@code appupgrade_report_key}
 * in its preferences "com.vivo.upgradelibrary"). The phone trusts the server's certificate, has room for downloads,
 * and its app is signed by its maker; Robolectric reads no package's signature, so the package
 * that the upgrade library downloads is read as this app signed the same way. The phone's installer
 * carries out a committed session ({@link InstallSession}, named in robolectric.properties).
 */
public final class UpdateStart {
    /**
     * Static, so that the app start, the tests and the installer shadow all use the same server.
     * It is null until start first runs.
     */
    private static UpdateServer server;
    /**
     * The folder the server serves. InstallSession.commit lists it to find the image whose bytes
     * were written.
     */
    private static File folder;

    private UpdateStart() {
    }

    /** The update server. */
    public static UpdateServer server() {
        return server;
    }

    /** The folder whose images the update server holds. */
    public static File folder() {
        return folder;
    }

    static void start(Application app) {
        try {
            // A second start in the same JVM stops the old server first, so the old one does not
            // stay bound next to the new one.
            if (server != null) {
                server.stop();
            }
            String dir = System.getProperty("update.dir");
            // A given path is made absolute, so the server and later listFiles calls see the same
            // folder whatever the working directory is. A new temporary folder starts empty, so no
            // package is offered until a test writes one.
            folder = dir == null ? Files.createTempDirectory("update").toFile() : new File(dir).getAbsoluteFile();
            server = new UpdateServer(app, folder);
            server.start();
            // This is set after server.start, so the URL is that of the running server.
            System.setProperty("tws.server", server.httpUrl());
            // commit, not apply, so both hosts are written before any upgrade check reads them.
            // The check key and the report key get the same HTTPS host.
            app.getSharedPreferences("com.vivo.upgradelibrary", Context.MODE_PRIVATE).edit()
                    .putString("appupgrade_checkupgrade_key", server.httpsHost())
                    .putString("appupgrade_report_key", server.httpsHost()).commit();
            // This default holds for the whole process: every later HttpsURLConnection uses the
            // context from UpdateServer.tls(), so connections to this server pass the certificate
            // check.
            HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.tls().getSocketFactory());
        } catch (Exception e) {
            // Any failure here, such as creating the folder or starting the server, is rethrown
            // unchecked, so the app start fails instead of running with no server.
            throw new IllegalStateException(e);
        }
        // Gives the files folder 1,000,000 blocks, 500,000 of them free and 500,000 available, so
        // a free-space check before a download passes.
        ShadowStatFs.registerStats(app.getFilesDir(), 1_000_000, 500_000, 500_000);
        String pkg = app.getPackageName();
        // The installed app and the downloaded archive share this one array, so a comparison of
        // their signatures finds them equal.
        Signature[] maker = {new Signature("0102")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = maker;
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = maker;
        // The archive info is bound to this exact path, <files
        // dir>/Download/upgrade/<package>.apk. A download saved to any other path reads no package
        // info.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(app.getFilesDir() + "/Download/upgrade/" + pkg + ".apk", archive);
    }

    /**
     * The phone's installer: a committed session's package (read as this app, above) is installed,
     * and its status goes to the committer's receiver with the extras the installer fills in (the
     * session, the package, STATUS_SUCCESS); Robolectric's session sends it without them. The
     * installed app takes the package's version: Robolectric reads none from a package, so it is the
     * one named by the folder's image with the bytes written (NAME-VERSIONCODE-VERSIONNAME.apk).
     */
    @Implements(PackageInstaller.Session.class)
    public static class InstallSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Each session has its own buffer. It collects whatever the session's writer sends, and
         * commit compares these bytes with each image in the folder.
         */
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) {
            // The name, offset and length are ignored: every write appends to this one buffer in
            // the order it comes.
            return written;
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            Pattern version = Pattern.compile(Pattern.quote(app.getPackageName()) + "-(\\d+)-(.+)\\.apk");
            // The session id is read by reflection from the parent shadow's sessionId field.
            Intent status = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, (int) ReflectionHelpers.getField(this, "sessionId"))
                    .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, app.getPackageName())
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            try {
                // Every image whose name matches and whose bytes equal the written bytes sets the
                // version, so if several match, the last one listed wins. If none match, the
                // installed version is left as it was.
                for (File image : folder.listFiles()) {
                    Matcher matcher = version.matcher(image.getName());
                    if (matcher.matches() && Arrays.equals(written.toByteArray(), Files.readAllBytes(image.toPath()))) {
                        installed.setLongVersionCode(Long.parseLong(matcher.group(1)));
                        installed.versionName = matcher.group(2);
                    }
                }
                // The status is sent whether or not any image matched, and it always reports
                // STATUS_SUCCESS.
                statusReceiver.sendIntent(app, 0, status, null, null);
            } catch (IntentSender.SendIntentException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
