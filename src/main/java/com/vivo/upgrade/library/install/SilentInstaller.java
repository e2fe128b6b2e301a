/*
 * Silently installs a downloaded APK through a PackageInstaller session and blocks the caller
 * until the system reports the outcome or 20 minutes pass. installSilent checks the file, runs
 * ApkSafetyChecker and reports an upgrade event. doPackageStage then streams the file into a new
 * session and registers an InstallWaiter with a shared SilentReceiver that is registered lazily.
 * It commits with a PendingIntent aimed at this app's own broadcast. The receiver fills in each
 * waiting InstallResult and releases its latch; the waiter is then removed, and the receiver is
 * unregistered once none remain. Every touch of mReceiver and its map happens under sLock.
 */
package com.vivo.upgrade.library.install;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class SilentInstaller {
    /**
     * Guards mReceiver and its waiter map, which are shared by concurrent installs on worker
     * threads and by onReceive on the main thread.
     */
    private static final Object sLock = new Object();
    /**
     * Non-null only while at least one install is waiting. The first waiting install creates it
     * and the last one to finish clears it.
     */
    private static SilentReceiver mReceiver;

    private static final class SilentReceiver extends BroadcastReceiver {
        // package name -> (session key -> waiter)
        private HashMap mPendingWaiters;

        private SilentReceiver() {
            this.mPendingWaiters = new HashMap<>();
        }

        /**
         * Uses a two-level map keyed by package and then by a random key, so several installs of
         * the same package can wait at once. Callers hold sLock.
         */
        final void register(String packageName, String sessionKey, InstallWaiter installWaiter) {
            HashMap hashMap = (HashMap) this.mPendingWaiters.get(packageName);
            if (hashMap == null) {
                hashMap = new HashMap();
                hashMap.put(sessionKey, installWaiter);
                this.mPendingWaiters.put(packageName, hashMap);
                return;
            }
            hashMap.put(sessionKey, installWaiter);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            synchronized (SilentInstaller.sLock) {
                // Results are matched only by package name. Every waiter under that package gets
                // this status and is released, whichever session it committed.
                String packageName = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
                Logger.info("PackageInstallManager", "packageName SilentReceiver " + toString());
                HashMap hashMap = (HashMap) this.mPendingWaiters.get(packageName);
                if (hashMap != null) {
                    if (!hashMap.isEmpty()) {
                        for (InstallWaiter installWaiter : (Collection<InstallWaiter>) hashMap.values()) {
                            if (installWaiter != null) {
                                installWaiter.installResult.packageName = packageName;
                                // If the status extra is absent, STATUS_FAILURE is used, which
                                // getResult treats as failure.
                                installWaiter.installResult.stateCode = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
                                installWaiter.installResult.extraMessage = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                                Logger.info("PackageInstallManager", "packageName SilentReceiver " + installWaiter.installResult.toString());
                                // Releases the thread blocked in doPackageStage. The entry stays
                                // in the map until that thread calls unregister.
                                installWaiter.latch.countDown();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Removes the package entry when its last waiter goes, so pendingCount can reach 0 and the
         * receiver can be unregistered.
         */
        final void unregister(String packageName, String sessionKey) {
            HashMap map = (HashMap) this.mPendingWaiters.get(packageName);
            if (map != null) {
                map.remove(sessionKey);
                if (map.isEmpty()) {
                    this.mPendingWaiters.remove(packageName);
                }
            }
        }

        /**
         * Sums waiters across all packages. For example, two waiters for one package and one for
         * another give 3.
         */
        final int pendingCount() {
            if (this.mPendingWaiters.isEmpty()) {
                return 0;
            }
            int i = 0;
            for (HashMap waiters : (Collection<HashMap>) this.mPendingWaiters.values()) {
                if (waiters != null) {
                    if (!waiters.isEmpty()) {
                        i += waiters.size();
                    }
                }
            }
            return i;
        }
    }

    /**
     * Returns -3 for a null or empty path or an empty, missing or non-regular file, and -2 when
     * the safety check fails. Otherwise it returns doPackageStage's code: 1 on success, -1 on a
     * reported failure or no report, -1000000 on an exception.
     */
    public static int installSilent(Context context, String apkPath, String packageName, DownloadInfo downloadInfo) {
        if (apkPath != null && apkPath.length() != 0) {
            Logger.debug("PackageInstallManager", "filePath:" + apkPath);
            File file = new File(apkPath);
            // File.length() is 0 for a missing file, so the length test already rejects absent
            // paths before exists() runs.
            if (file.length() > 0 && file.exists() && file.isFile()) {
                if (!ApkSafetyChecker.isApkSafe(context, apkPath)) {
                    Logger.debug("PackageInstallManager", "installSilent", "apk is not safe !");
                    return -2;
                }
                // only looks the callback up; nothing is invoked on it
                VivoUpgradeManager.getInstance();
                if (VivoUpgradeManager.getInstance().getCallback() != null) {
                    VivoUpgradeManager.getInstance();
                    VivoUpgradeManager.getInstance();
                }

                // The event is sent before staging begins, using the new version code and type
                // from downloadInfo. It is skipped when downloadInfo is null.
                if (downloadInfo != null) {
                    VivoUpgradeManager.reportUpgradeEventWithResult(context, packageName, downloadInfo.newVerCode, 116, downloadInfo.type, false, 1);
                }
                return doPackageStage(context, file, packageName);
            }
        }
        return -3;
    }

    /**
     * PackageInstaller sessions exist from API 21, so callers on older releases would fail on the
     * first session call.
     */
    @TargetApi(21)
    private static int doPackageStage(Context context, File file, String packageName) {
        // A full-install session carries the complete APK rather than splits added to an installed
        // app.
        android.content.pm.PackageInstaller.SessionParams sessionParams = new android.content.pm.PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        InstallWaiter.InstallResult installResult = new InstallWaiter.InstallResult();
        // Keys this call's waiter so concurrent installs of the same package do not overwrite each
        // other in the map.
        String uuid = UUID.randomUUID().toString();
        android.content.pm.PackageInstaller.Session session = null;
        try {
            int sessionId = packageInstaller.createSession(sessionParams);
            Logger.info("PackageInstallManager", "sessionId is : " + sessionId);
            byte[] bArr = new byte[65536];
            session = packageInstaller.openSession(sessionId);
            InputStream fileInputStream = new FileInputStream(file);
            // Declares the file's full length as the expected size of the single entry written
            // into the session.
            OutputStream openWrite = session.openWrite("PackageInstaller", 0, file.length());
            try {
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    openWrite.write(bArr, 0, read);
                }
                // Flushes the written bytes to storage before the stream is closed and the session
                // committed.
                session.fsync(openWrite);
            } catch (IOException e) {
                Logger.error("PackageInstallManager", "doPackageStage ioException : " + e.getMessage(), e);
                // Returning here still runs the outer finally, which closes the session.
                // Unregistering a key that was never registered leaves the map unchanged.
                return -1000000;
            } finally {
                fileInputStream.close();
                openWrite.close();
            }
            // Counted down once by SilentReceiver when a status for this package arrives.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            synchronized (sLock) {
                // Registered once and shared by concurrent installs. The commit's PendingIntent is
                // sent as this app, so a receiver marked not exported on API 33+ still gets it.
                if (mReceiver == null) {
                    mReceiver = new SilentReceiver();
                    IntentFilter intentFilter = new IntentFilter("com.vivo.packageinstaller.ACTION_INSTALL");
                    if (Build.VERSION.SDK_INT >= 33) {
                        context.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(mReceiver, intentFilter);
                    }
                }
                // The waiter is registered before commit so a result that arrives quickly is not
                // missed.
                mReceiver.register(packageName, uuid, new InstallWaiter(installResult, countDownLatch));
                Logger.info("PackageInstallManager", "silent install num " + mReceiver.pendingCount());
            }
            Logger.info("PackageInstallManager", "doPackageStage start session commit");

            Intent intent = new Intent("com.vivo.packageinstaller.ACTION_INSTALL");
            // Makes the broadcast explicit to this app, so only the receiver registered here can
            // match it.
            intent.setPackage(context.getPackageName());
            int flags;
            if (Build.VERSION.SDK_INT >= 31) {
                // From API 31 a mutability flag is required, and mutable lets the installer add its
                // status extras.
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Using sessionId as the request code gives each session its own PendingIntent, so
            // FLAG_UPDATE_CURRENT does not merge two concurrent commits.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, sessionId, intent, flags);
            if (broadcast == null) {
                return -1000000;
            }
            session.commit(broadcast.getIntentSender());
            // If 20 minutes pass with no broadcast, stateCode stays -1 and the result is -1. An
            // interrupt lands in the catch and yields -1000000.
            countDownLatch.await(20, TimeUnit.MINUTES);
        } catch (Exception e) {
            Logger.error("PackageInstallManager", "doPackageStage Exception : " + e.getMessage(), e);
            return -1000000;
        } finally {
            // Runs on every exit, including the early returns above, so the session is closed and
            // this call's waiter is always removed.
            if (session != null) {
                session.close();
            }
            synchronized (sLock) {
                if (mReceiver != null) {
                    mReceiver.unregister(packageName, uuid);
                    int pendingCount = mReceiver.pendingCount();
                    // When no installs remain, the receiver is unregistered and cleared, so the
                    // next install registers a fresh one.
                    if (pendingCount == 0) {
                        Logger.info("PackageInstallManager", "silent install all is ok");
                        try {
                            context.unregisterReceiver(mReceiver);
                        } catch (Exception e3) {
                            Logger.error("PackageInstallManager", e3.getMessage());
                        }
                        mReceiver = null;
                    } else {
                        Logger.info("PackageInstallManager", "silent install remain " + pendingCount);
                    }
                }
            }
        }

        // Failed and timed-out installs are reported with the raw status code and message; success
        // is not reported here.
        if (installResult.getResult() != 1) {
            VivoUpgradeManager.getInstance().reportStartInstall(context, packageName, String.valueOf(installResult.stateCode), installResult.extraMessage);
        }
        return installResult.getResult();
    }

    /**
     * Pairs the result object that onReceive writes into with the latch it releases. countDown
     * happens-before a successful await returns, so those writes are visible to the waiting
     * thread.
     */
    static final class InstallWaiter {
        InstallResult installResult;
        CountDownLatch latch;

        public InstallWaiter(InstallResult installResult, CountDownLatch latch) {
            this.installResult = installResult;
            this.latch = latch;
        }

        static final class InstallResult {
            String packageName;
            String extraMessage;
            /**
             * Starts at -1 so that, with no broadcast, getResult reports failure.
             */
            int stateCode = -1;

            // 1 when the installer reported STATUS_SUCCESS, otherwise -1
            final int getResult() {
                // Only STATUS_SUCCESS maps to 1. Every other status, including one waiting on user
                // action, maps to -1.
                if (stateCode == PackageInstaller.STATUS_SUCCESS) {
                    return 1;
                }
                return -1;
            }

            @Override
            public final String toString() {
                return "packageName = " + packageName + " stateCode = " + stateCode + " extraMessage = " + extraMessage;
            }
        }
    }

}
