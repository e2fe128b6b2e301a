/*
 * Keeps one shared helper that asks TwsFrontUpgradeManager for a new app version and mirrors the
 * answer onto a VivoVersionPreference. checkForUpdate registers the inner listener and starts the
 * check. onCheckResult stores the status and UpgradeInfo, and refreshPreference turns that status
 * into hasNewVersion and preference updates, while onProgress and onApkDownload keep the download
 * state current. A click through onPreferenceClick either starts a check marked as user-started,
 * whose result then shows a toast or opens the upgrade screen, or opens the upgrade screen at once
 * when a new version is already known. onDestroy unregisters the listener and clears the shared
 * instance, so the next getInstance builds a fresh helper.
 */
package app.earbuds.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.Preference;

import app.resources2.StringRes;
import app.upgrade2.TwsFrontUpgradeManager;
import app.util2.TwsLog;

import com.vivo.tws.settings.home.widget.VivoVersionPreference;
import com.vivo.vipc.common.utils.BuildInfo;

import app.upgrade3.UpgradeInfo;

public class AppUpgradeHelper {

    /**
     * Shared instance; onDestroy sets it back to null so getInstance creates a new helper with the
     * next context passed in.
     */
    public static AppUpgradeHelper instance;

    /**
     * Last status reported by onCheckResult; it stays -1 until a check answers, and
     * refreshPreference handles -1 through its default branch.
     */
    private int mUpgradeStatusCode = -1;
    /**
     * Set only by refreshPreference from the status code; it decides whether a click starts a
     * check or opens the upgrade screen.
     */
    private boolean hasNewVersion = false;
    /**
     * True between a click-started check and its result, so onCheckResult gives feedback only for
     * checks the user asked for; onCheckResult clears it after acting.
     */
    private boolean isClickToCheck = false;

    private BluetoothDevice mBluetoothDevice;
    private Context context;
    private UpgradeInfo mUpgradeInfo;
    private VivoVersionPreference mPreference;

    private AppUpgradeHelper(Context context) {
        this.context = context;
    }

    /**
     * Creates the helper lazily with a double check under a lock on the manager class; the first
     * caller's context is kept and later contexts are ignored until onDestroy resets instance.
     */
    public static AppUpgradeHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TwsFrontUpgradeManager.class) {
                if (instance == null) {
                    instance = new AppUpgradeHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Opens the upgrade screen by action, limited to this app's own package, with the device in
     * the bt_device extra; a failed start is only logged.
     */
    private void launchUpgradeActivity(BluetoothDevice mBluetoothDevice) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.vivo.tws.APPLICATION_UPGRADEUI");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putParcelable("bt_device", mBluetoothDevice);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            TwsLog.error("TwsAppUpgradeHelper", "launch TwsAppUpgradeActivity failed");
        }
    }

    /**
     * Maps mUpgradeStatusCode to hasNewVersion and to the preference's version, progress and
     * download-finished fields; it does nothing after onDestroy has cleared context or before a
     * preference is set. Codes 1, 4, 8, 9 and any unlisted code, including the initial -1, only
     * clear hasNewVersion.
     */
    private void refreshPreference() {
        TwsLog.debug("TwsAppUpgradeHelper", "refreshPreference mUpgradeStatusCode == " + mUpgradeStatusCode);
        if (context == null) {
            return;
        }
        if (mPreference == null) {
            return;
        }
        VivoVersionPreference preference = mPreference;
        switch (mUpgradeStatusCode) {
            case 0:
                hasNewVersion = true;
                preference.setHasNewVersion(true);
                preference.setNewVersion(mUpgradeInfo.getVersionName());
                preference.setDownloadFinished(true);
                preference.setVersionProgress("");
                return;
            case 1:
            case 4:
            case 8:
            case 9:
            default:
                hasNewVersion = false;
                return;
            case 2:
                hasNewVersion = false;
                preference.setCurrentVersion(BuildInfo.getPackageVersionName(context));
                return;
            case 3:
                hasNewVersion = false;
                return;
            // Code 5 changes no preference fields and counts as a new version only when the info
            // carries a non-empty version name.
            case 5:
                if (mUpgradeInfo == null || TextUtils.isEmpty(mUpgradeInfo.getVersionName())) {
                    hasNewVersion = false;
                    return;
                } else {
                    hasNewVersion = true;
                    return;
                }
            case 6:
                hasNewVersion = true;
                preference.setHasNewVersion(true);
                preference.setNewVersion(mUpgradeInfo.getVersionName());
                // The manager reports progress as a fraction: 0.42 becomes 42.0 and is cast to the
                // string 42.
                preference.setVersionProgress(String.valueOf((int) (TwsFrontUpgradeManager.getInstance(context).getProgress() * 100.0f)));
                preference.setDownloadFinished(false);
                return;
            case 7:
                hasNewVersion = true;
                preference.setHasNewVersion(true);
                preference.setNewVersion(mUpgradeInfo.getVersionName());
                preference.setVersionProgress(context.getString(StringRes.vivo_already_download));
                preference.setDownloadFinished(true);
        }
    }

    /**
     * Receives the manager's callbacks once checkForUpdate has registered it, and reads and writes
     * this helper's fields directly.
     */
    private TwsFrontUpgradeManager.UpgradeListener listener = new TwsFrontUpgradeManager.UpgradeListener() {
        @Override
        public void onCheckResult(int status, UpgradeInfo updateInfo) {
            TwsLog.debug("TwsAppUpgradeHelper", "onUpdateInfoGet isClickToCheck == " + isClickToCheck + " hasNewVersion ==" + hasNewVersion);
            // Info and status are stored before refreshPreference, which reads them to compute the
            // hasNewVersion used for the click feedback below.
            mUpgradeInfo = updateInfo;
            mUpgradeStatusCode = status;
            refreshPreference();
            // Only a click-started check ends in a toast or the upgrade screen; a passive check
            // only refreshes the preference.
            if (isClickToCheck && context != null) {
                if (!hasNewVersion) {
                    Toast.makeText(context, context.getString(StringRes.vivo_lastest_version), Toast.LENGTH_SHORT).show();
                } else {
                    launchUpgradeActivity(mBluetoothDevice);
                }
                isClickToCheck = false;
            }
        }

        @Override
        public void onBluetoothOffChanged(boolean off) {
            TwsLog.info("TwsAppUpgradeHelper", "onBluetoothOff " + off);
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onProgress(float progress) {
            if (mPreference == null) {
                return;
            }
            mPreference.setDownloadFinished(false);
            mPreference.setDownloading(true);
            // The fraction is shown as a whole percent, so 0.5 becomes 50.
            mPreference.setVersionProgress(String.valueOf((int) (progress * 100.0f)));
        }

        @Override
        public void onApkDownload(int status, String apkPath) {
            TwsLog.debug("TwsAppUpgradeHelper", "onApkDownload: " + status + "  " + apkPath);
            if (mPreference == null) {
                return;
            }
            // Status 0 shows the downloaded label, the listed error codes clear the progress text,
            // and any other code leaves the preference unchanged.
            if (status == 0) {
                if (context != null) {
                    mPreference.setVersionProgress(context.getString(StringRes.vivo_already_download));
                    mPreference.setDownloadFinished(true);
                }
            } else if (status == 2 || status == 1
                    || status == 3 || status == 4
                    || status == 7 || status == 8
                    || status == 9 || status == 10) {
                mPreference.setDownloadFinished(true);
                mPreference.setVersionProgress("");
            }
        }
    };

    /**
     * The listener is added before the check is requested so the result reaches onCheckResult, and
     * isPassive goes to the manager unchanged. After onDestroy, context is null and nothing
     * happens.
     */
    public void checkForUpdate(boolean isPassive) {
        Context context = this.context;
        if (context == null) {
            return;
        }
        TwsFrontUpgradeManager.getInstance(context).addListener(listener);
        TwsFrontUpgradeManager.getInstance(context).checkNewVersion(isPassive, context.getPackageName());
    }

    /**
     * Unregisters the listener while context is still set, then drops context, the preference and
     * the shared instance and clears both flags.
     */
    public void onDestroy() {
        TwsLog.debug("TwsAppUpgradeHelper", "onDestroy");
        if (context != null) {
            TwsFrontUpgradeManager.getInstance(context).removeListener(listener);
            context = null;
        }
        mPreference = null;
        instance = null;
        hasNewVersion = false;
        isClickToCheck = false;
    }

    /**
     * Keeps the clicked preference when it is a VivoVersionPreference and remembers the device for
     * a later launch of the upgrade screen; it always returns false.
     */
    public boolean onPreferenceClick(Preference preference, BluetoothDevice mBluetoothDevice) {
        if (preference == null) {
            TwsLog.debug("TwsAppUpgradeHelper", "onPreferenceClick preference is null");
            return false;
        }
        TwsLog.debug("TwsAppUpgradeHelper", "onPreferenceClick preference == mPreference: " + (preference == mPreference));
        if (preference instanceof VivoVersionPreference) {
            mPreference = (VivoVersionPreference) preference;
        }
        this.mBluetoothDevice = mBluetoothDevice;
        TwsLog.debug("TwsAppUpgradeHelper", "onClick key == " + preference.getKey());
        // No known new version yet: check first, the result is handled in the listener
        if (!hasNewVersion) {
            isClickToCheck = true;
            checkForUpdate(false);
            return false;
        }
        // Only the upgrade key opens the screen directly; once a new version is known, other keys
        // do nothing.
        if ("tws_application_version_upgrade".equals(preference.getKey())) {
            launchUpgradeActivity(mBluetoothDevice);
        }
        return false;
    }

    public void setPreference(VivoVersionPreference preference) {
        TwsLog.debug("TwsAppUpgradeHelper", "setPref");
        mPreference = preference;
    }
}
