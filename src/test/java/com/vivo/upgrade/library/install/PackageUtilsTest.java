/*
 * Writes a small file where the library looks for its download and registers archive info for it
 * in the shadow package manager. It then calls PackageUtils.installApk and checks whether an
 * install intent was started. archive sets the installed app's signature to "0a0b0c" every time.
 * The two tests differ only in the archive's signature, so they cover the match and the mismatch.
 */
package com.vivo.upgrade.library.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.vivo.upgrade.library.data.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The downloaded apk goes to the installer through the library's FileProvider only when it is
 * this app's own package with this app's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    private static File apk(Application app) throws Exception {
        // The file sits under files/Download/upgrade and is named after the app's own package.
        File dir = new File(app.getFilesDir(), "Download/upgrade");
        dir.mkdirs();
        File file = new File(dir, app.getPackageName() + ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // These few bytes are not a whole package; the package name and signature the install
            // checks come from setPackageArchiveInfo.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        return file;
    }

    private static void archive(Application app, File file, String packageName, String signature) throws Exception {
        // The archive's package and signature are set as given. The installed app's own signature
        // is then overwritten, so only the signature argument decides whether the two match.
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), archive);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    @Test
    public void ownSignedApkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = apk(app);
        archive(app, file, app.getPackageName(), "0a0b0c");

        // A default DownloadInfo is passed, and true means the installer was started.
        assertTrue(PackageUtils.installApk(app, file.getPath(), new DownloadInfo()));

        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer gets a content URI under the app's package plus ".upgrade", not a file
        // path, and the package archive MIME type.
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".upgrade", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void apkWithAnotherSignatureIsNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = apk(app);
        archive(app, file, app.getPackageName(), "0d0e0f");

        // With signature "0d0e0f" against the app's "0a0b0c", installApk returns false and starts
        // nothing.
        assertFalse(PackageUtils.installApk(app, file.getPath(), new DownloadInfo()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
