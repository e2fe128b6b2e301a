/*
 * Checks for, downloads and installs a newer build of a companion app package, and shows each step
 * with views and dialogs. onResume attaches a listener to the shared TwsFrontUpgradeManager,
 * registers a connectivity receiver and starts a version check. The check result flows through
 * refreshUpgradeStatus into mDisplayState, and updateVersionInfo then picks which views and which
 * button text appear. Download callbacks and notification intents move the button between
 * download, progress and install. Network loss, mobile data permission and Bluetooth state lead
 * the user to dialogs. Installing first asks the earbud for its OTA state and installs only when
 * that state is not 5; onPause undoes the listener and receiver registration.
 */
package com.vivo.tws.appupgrade;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.settings.home.bean.HomeDeviceBean;
import com.vivo.tws.settings.home.utils.HomeUtils;
import com.vivo.tws.upgrade.widget.DownloadProgressButton;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vivotitleview.BbkTitleView;

import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.dialog.NormalDialog;

import app.upgrade2.TwsFrontUpgradeManager;

import app.util2.TwsLog;
import app.util2.ViewUtils;

import app.util3.NetworkUtils2;

import app.upgrade3.InstallListener;
import app.upgrade3.MobileDataController;
import app.upgrade3.UpgradeInfo;

import mobiledata.MobileDataSettings;

import support.JoviSupport;

import vipc.RequestSender;
import request.ResponseCallback;

public class TwsAppUpgradeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Posted 800 ms after a connectivity broadcast that has no active network, and removed by any
     * later broadcast that does have one, so only a loss lasting that long marks the network
     * unavailable.
     */
    private static final int MESSAGE_CHECK_NETWORK = 1;
    /**
     * Posted 400 ms after a check result of 3 to show the network dialog, unless the download
     * error dialog is already on screen.
     */
    private static final int MESSAGE_SHOW_NETWORK_DIALOG = 102;
    private static final String TAG = "TwsAppUpgradeActivity";
    /**
     * Static, and reassigned in onCreate from mIsThirdApp; every check, download, stop and install
     * call in this class passes this value.
     */
    private static String twsPackageName = "com.android.vivo.tws.vivotws";
    private UpgradeInfo mAppUpgradeInfo;
    private Context mContext;
    private TwsFrontUpgradeManager mUpgradeManager;
    private ConnectivityManager connectivityManager;
    private boolean mNetworkAvailable = true;
    private LinearLayout mVersionInfoContainer;
    private TextView mCheckingUpdateText;
    private View mNewVersionContainer;
    private TextView mFindNewVersionText;
    private TextView mNewVersionSizeText;
    private LinearLayout mUpgradeLogContainer;
    private TextView mUpgradeLogTitle;
    private TextView mUpgradeLogText;
    private DownloadProgressButton mDownloadButton;
    private TextView mDownloadText;
    private View mCheckingUpdateContainer;
    private ProgressBar mCheckingProgress;
    private TextView mAppNameText;
    private BluetoothDevice mBtDevice;
    /**
     * Set by download callbacks and by a failed-download notification. It gates the error dialog
     * in the handler, the restart logic in the network receiver and resetDownloadButton.
     */
    private boolean mIsDownloading;
    /**
     * Default shows only the current version, can-update shows size, log and a download button,
     * and downloaded shows an install button. refreshUpgradeStatus chooses among them from the
     * check result code, and a successful download moves to the downloaded state.
     */
    private static final int DISPLAY_STATE_DEFAULT = 0;
    private static final int DISPLAY_STATE_CAN_UPDATE = 1;
    private static final int DISPLAY_STATE_DOWNLOADED = 2;
    private int mDisplayState = DISPLAY_STATE_DEFAULT;
    /**
     * True only while onNewIntent runs handleNotification; onResume skips all of its work while
     * this is set.
     */
    private boolean mIsHandlingNewIntent = false;
    /**
     * Read from the launching intent. It picks the package name, the toolbar title and which
     * download path a click takes.
     */
    private boolean mIsThirdApp = false;//第三方应用
    /**
     * Built without an explicit Looper, so messages run on the thread that constructs the
     * activity; both cases return true so they count as handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_NETWORK:
                    // The network has stayed absent for the whole delay: mark it unavailable,
                    // report an interrupted download, and stop any download of the package.
                    mNetworkAvailable = false;
                    if (mIsDownloading) {
                        showDownloadError();
                    }
                    MobileDataController.getInstance(mContext).stopDownload(twsPackageName);
                    return true;
                case MESSAGE_SHOW_NETWORK_DIALOG:
                    showNetworkDisconnectDialog();
                    return true;
            }
            return false;
        }
    });
    private boolean mHasPendingUpgrade = false;
    /**
     * Last check result code read from the manager, -1 until the first result. updateVersionInfo
     * uses 0 and 6 to set the download button.
     */
    private int mUpgradeStatusCode = -1;
    /**
     * Passed to every installApk call here; it only logs the result.
     */
    private InstallListener installListener = new InstallListener() {

        @Override
        public void onInstall(String packageName, boolean success) {
            TwsLog.debug(TAG, "onInstall: success == " + success);
        }
    };
    /**
     * Set when the user retries from the download error dialog. The next updateVersionInfo in the
     * can-update state clears it and calls startDownload, so the retry begins once a fresh check
     * result has arrived.
     */
    private boolean mPendingDownload = false;
    private IntentFilter mNetworkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Added in onResume and removed in onPause, so these callbacks update views only while the
     * activity is in the foreground.
     */
    private TwsFrontUpgradeManager.UpgradeListener mUpgradeCallback = new TwsFrontUpgradeManager.UpgradeListener() {
        @Override
        public void onBluetoothOffChanged(boolean bluetoothOff) {
            TwsLog.debug(TAG, "onBluetoothOff:" + bluetoothOff);
        }

        @Override
        public void onCheckResult(int state, UpgradeInfo upgradeInfo) {
            TwsLog.debug(TAG, "onUpdateInfoGet code == " + state);
            // Hides the spinner that onCreate shows. The state argument is only logged, because
            // refreshUpgradeStatus reads the result again from the manager.
            mCheckingProgress.setVisibility(View.GONE);
            refreshUpgradeStatus();
        }

        @Override
        public void onApkDownload(int code, String path) {
            TwsLog.debug(TAG, "onApkDownload code: " + code);
            // Each callback first marks a download in progress and shows progress state 2; the
            // branches below override that for success or failure. Codes not listed, such as 2,
            // keep the progress look.
            mIsDownloading = true;
            mDownloadText.setText(StringRes.vivo_downloading);
            mDownloadButton.setState(2);
            // Success switches to the install button and calls checkOtaState(false), which
            // installs at once unless the earbud reports state 5, and then shows no tip.
            if (code == 0) {
                TwsLog.debug(TAG, "onApkDownload : success");
                mIsDownloading = false;
                mDownloadText.setText("");
                mDownloadButton.setState(4);
                mDownloadButton.setCurrentText(StringRes.upgrade_install_now);
                mDisplayState = DISPLAY_STATE_DOWNLOADED;
                setDownloadEnabled(true);
                updateVersionInfo();
                checkOtaState(false);
            } else if (code == 1 || code == 3 || code == 4
                    || code == 7 || code == 8 || code == 10) {
                // Each of these codes resets the button and offers a retry through the error
                // dialog.
                showDownloadError();
            } else if (code == 9) {
                // For code 9 the cause is checked: with Bluetooth off the button is reset and the
                // Bluetooth dialog shown; otherwise the generic error dialog appears.
                if (mUpgradeManager.isBluetoothOff()) {
                    // resetDownloadButton acts only when mIsDownloading is true, which the lines
                    // above have just ensured.
                    resetDownloadButton();
                    showBluetoothDisconnectDialog();
                } else {
                    showDownloadError();
                }
            }
        }

        @Override
        public void onProgress(float progress) {
            TwsLog.debug(TAG, "onProgress: " + progress);
            showDownloadProgress(progress);
        }
    };
    private boolean mReceiverRegistered;

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network schedules the delayed check; a non-null one cancels any
            // pending check and updates mNetworkAvailable.
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            if (active != null) {
                mNetworkAvailable = active.isAvailable();
                if (mHandler.hasMessages(MESSAGE_CHECK_NETWORK)) {
                    mHandler.removeMessages(MESSAGE_CHECK_NETWORK);
                }
                if (mNetworkAvailable) {
                    // Only an ongoing download is affected: the network dialog is dismissed,
                    // mobile data without permission asks the user, and Wi-Fi or allowed mobile
                    // data restarts the download.
                    if (mIsDownloading) {
                        if (mNetworkDialog != null && mNetworkDialog.isShowing()) mNetworkDialog.dismiss();
                        if (active.getType() == ConnectivityManager.TYPE_MOBILE
                                && !MobileDataSettings.isMobileDataAllowed(mContext)) {
                            showMobileDataDialog();
                        }
                        if (active.getType() == ConnectivityManager.TYPE_WIFI ||
                                MobileDataSettings.isMobileDataAllowed(mContext)) {
                            // The restart happens only when the error dialog has been created and
                            // is not currently shown.
                            if (mDownloadErrorDialog != null && !mDownloadErrorDialog.isShowing()) {
                                mUpgradeManager.downloadUpgrade(twsPackageName);
                            }
                        }
                    }
                }
            } else {
                // Gives the connection 800 ms to return before the handler treats it as lost.
                mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_NETWORK, 800);
            }
        }
    };

    /**
     * With no upgrade info, the new-version block, the button and the log are hidden whatever
     * mDisplayState holds.
     */
    private void updateVersionInfo() {
        if (mAppUpgradeInfo == null) {
            TwsLog.debug(TAG, "updateVersionInfo mAppUpgradeInfo == null");
            mNewVersionContainer.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.GONE);
            mUpgradeLogContainer.setVisibility(View.GONE);
            return;
        }
        // Default state: only the current version line shows, and the log title is centred with
        // the no-update text.
        if (mDisplayState == DISPLAY_STATE_DEFAULT) {
            mNewVersionContainer.setVisibility(View.VISIBLE);
            mCheckingUpdateText.setVisibility(View.VISIBLE);
            mUpgradeLogContainer.setVisibility(View.GONE);
            mDownloadButton.setVisibility(View.GONE);
            mNewVersionSizeText.setVisibility(View.GONE);
            mFindNewVersionText.setVisibility(View.GONE);
            mUpgradeLogTitle.setGravity(Gravity.CENTER);
            mUpgradeLogTitle.setText(this.getString(StringRes.vivo_check_has_no_update));//无新版本
            // Fills the current-version string with this app's own package version name.
            mCheckingUpdateText.setText(getString(StringRes.vivo_current_version, BuildInfo.getPackageVersionName(this)));
        } else if (mDisplayState == DISPLAY_STATE_CAN_UPDATE) {
            mNewVersionContainer.setVisibility(View.VISIBLE);
            mUpgradeLogContainer.setVisibility(View.VISIBLE);
            mNewVersionSizeText.setVisibility(View.VISIBLE);
            mFindNewVersionText.setVisibility(View.VISIBLE);

            mCheckingUpdateText.setVisibility(View.GONE);
            // The size label is the update-length text followed by the byte count formatted by
            // Formatter.formatFileSize.
            mNewVersionSizeText.setText(this.getString(StringRes.update_length) + Formatter.formatFileSize(this, mAppUpgradeInfo.getFileSize()));
            mFindNewVersionText.setText(this.getString(StringRes.vivo_find_new_version, mAppUpgradeInfo.getVersionName()));
            // A null or empty update log is replaced by the default log text.
            mUpgradeLogText.setText(TextUtils.isEmpty(mAppUpgradeInfo.getUpdateLog()) ? getString(StringRes.vivo_upgrade_default_log) : mAppUpgradeInfo.getUpdateLog());
            mDownloadButton.setVisibility(View.VISIBLE);
            // Code 0 offers a fresh download and code 6 restores the manager's current progress;
            // any other code leaves the button as it is.
            switch (mUpgradeStatusCode) {
                case 0:
                    mDownloadText.setText("");
                    setDownloadEnabled(true);
                    mDownloadButton.setState(0);
                    mDownloadButton.setCurrentText(StringRes.vivo_download_now);
                    break;
                case 6:
                    float progress = mUpgradeManager.getProgress();
                    showDownloadProgress(progress);
                    break;
            }
            // Consumes the retry request from the error dialog, so the download starts once, after
            // this state has been drawn.
            if (mPendingDownload) {
                mPendingDownload = false;
                startDownload();
            }
        } else if (mDisplayState == DISPLAY_STATE_DOWNLOADED) {
            mNewVersionContainer.setVisibility(View.VISIBLE);
            mUpgradeLogContainer.setVisibility(View.VISIBLE);
            mNewVersionSizeText.setVisibility(View.VISIBLE);
            mFindNewVersionText.setVisibility(View.VISIBLE);

            mCheckingUpdateText.setVisibility(View.GONE);
            mNewVersionSizeText.setText(this.getString(StringRes.update_length) + Formatter.formatFileSize(this, mAppUpgradeInfo.getFileSize()));
            mFindNewVersionText.setText(this.getString(StringRes.vivo_find_new_version, mAppUpgradeInfo.getVersionName()));
            mUpgradeLogText.setText(TextUtils.isEmpty(mAppUpgradeInfo.getUpdateLog()) ? getString(StringRes.vivo_upgrade_default_log) : mAppUpgradeInfo.getUpdateLog());

            mDownloadButton.setState(0);
            mDownloadButton.setCurrentText(StringRes.upgrade_install_now);
            mDownloadButton.setVisibility(View.VISIBLE);

            mDownloadText.setText("");
            setDownloadEnabled(true);
        }
    }

    /**
     * Bluetooth must be on, or a toast is shown and nothing starts. mNetworkAvailable comes from
     * the connectivity receiver; when it is false the network dialog is shown.
     */
    private void startDownload() {
        if (mUpgradeManager.isBluetoothOff()) {
            Toast.makeText(mContext, "请开启蓝牙以升级TWS应用", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mNetworkAvailable) {
            showNetworkDisconnectDialog();
        } else {
            // && binds tighter than ||, so this means Wi-Fi, or mobile data that the user has
            // allowed. Mobile data without permission asks; a network that is neither does
            // nothing.
            if (NetworkUtils2.isWifi(mContext) || NetworkUtils2.isMobile(mContext) && MobileDataSettings.isMobileDataAllowed(mContext)) {
                mDownloadButton.setState(1);
                mDownloadText.setText(StringRes.vivo_downloading);
                setDownloadEnabled(false);
                mUpgradeManager.downloadUpgrade(twsPackageName);
            } else if (NetworkUtils2.isMobile(mContext)) {
                showMobileDataDialog();
            }
        }
    }

    private void applyConfiguration(Configuration configuration) {

    }


    /**
     * The toast flag is true only for a user click on install. With Bluetooth off a toast is shown
     * and nothing else happens; without a device the package is installed directly.
     */
    private void checkOtaState(final boolean toast) {
        if (mUpgradeManager.isBluetoothOff()) {
            Toast.makeText(mContext, "请开启蓝牙以升级TWS应用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mBtDevice != null) {
            // Builds a get_state request for the device's Bluetooth address with an empty payload.
            com.vivo.vipc.databus.request.Request message = RequestSender.buildOtaRequest("get_state", mBtDevice.getAddress(), "");
            RequestSender.send(message, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    TwsLog.debug(TAG, "GET_OTA_STATE=>onResponse:" + response);
                    try {
                        Gson mGson = new Gson();
                        // Gson turns a null or empty response into null, so getState throws; the
                        // catch below logs it and nothing is installed.
                        OtaState otaState = mGson.fromJson(response, OtaState.class);
                        // State 5 blocks installing; the tip dialog is shown only when the user
                        // asked to install.
                        if (otaState.getState() == 5) {
                            if (toast) {
                                showEarbudUpgradeTip();
                            }
                        } else {
                            MobileDataController.getInstance(mContext).installApk(twsPackageName, installListener);
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "syncData-onResponse: format json error" + response, e);
                    }
                }
            });
        } else {
            MobileDataController.getInstance(mContext).installApk(twsPackageName, installListener);
        }
    }


    /**
     * Reacts to "download_error_code" from the notification intent. 1 means the file is ready to
     * install, 0 means the download failed, and 2 means progress should be shown. -1 (missing) and
     * other values do nothing. The code is removed once read, so it is handled only once.
     */
    private void handleNotification(Intent intent) {
        int downloadErrorInt = intent.getIntExtra("download_error_code", -1);
        // Removing the extra also matters for onNewIntent, which stores this same intent through
        // setIntent before onResume reads it.
        intent.removeExtra("download_error_code");
        TwsLog.info(TAG, "handleNotification , download_errorInt == " + downloadErrorInt);
        if (downloadErrorInt == 1) {
            showInstallReady();
            // After showing the install button, the earbud state decides whether the install goes
            // ahead, with no tip shown.
            checkOtaState(false);
        } else if (downloadErrorInt == 0) {
            // Marks a download as running, so the network receiver and resetDownloadButton treat
            // this as an interrupted download.
            mIsDownloading = true;
            showDownloadError();
        } else if (downloadErrorInt == 2) {
            if (mUpgradeManager != null) {
                TwsLog.debug(TAG, "handleNotification download_progress == " + mUpgradeManager.getProgress());
                try {
                    showDownloadProgress(mUpgradeManager.getProgress());
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "refreshDownloadProgress failed ", e);
                }
            }
        }
    }

    /**
     * Missing extras leave mIsThirdApp false and mBtDevice null. This must run before onCreate
     * picks the package name.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            mIsThirdApp = getIntent().getBooleanExtra("flag_is_third_app", false);
            mBtDevice = getIntent().getParcelableExtra("bt_device");
            TwsLog.debug(TAG, "isThirdApp == " + mIsThirdApp);
        }
    }

    /**
     * The title depends on mIsThirdApp, and the left button closes the activity.
     */
    private void initToolBar() {
        BbkTitleView toolbar = findViewById(ViewIds.toolbar);
        if (!mIsThirdApp) {
            toolbar.setCenterText(getString(StringRes.tws_application_version_upgrade_title));
        } else {
            toolbar.setCenterText(getString(StringRes.version_upgrade_title));
        }
        ViewUtils.applyTextViewStyle(toolbar.getCenterView());
        toolbar.P();
        toolbar.setLeftButtonIcon(2);
        toolbar.setLeftButtonClickListener(view -> {
            finish();
        });
    }

    /**
     * Order matters: extras are read before the package name is chosen and the toolbar is styled.
     * If no manager is returned, the method stops before any view is bound. The spinner stays
     * visible until the first onCheckResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_tws_application_upgrade_rom13);
        readIntentExtras();
        mContext = TwsAppUpgradeActivity.this;

        twsPackageName = mIsThirdApp ? "com.vivo.vivotws" : "com.android.vivo.tws.vivotws";
        this.mUpgradeManager = TwsFrontUpgradeManager.getInstance(this);
        if (this.mUpgradeManager == null) {
            return;
        }
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initToolBar();
        initViews();
        mCheckingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Drops any pending network check or dialog message, so neither runs after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TwsLog.debug(TAG, "onConfigurationChanged" + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    /**
     * setIntent makes the new intent what getIntent returns later; the flag makes any onResume
     * during handling skip its work.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwsLog.info(TAG, "onNewIntent");
        if (intent != null) {
            setIntent(intent);
            mIsHandlingNewIntent = true;
            handleNotification(intent);
            mIsHandlingNewIntent = false;
        }
    }

    /**
     * Clears the foreground flag and detaches the listener. The receiver is unregistered only if
     * registered, and the flag is reset so a second pause does not unregister it again; exceptions
     * are only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            this.mUpgradeManager.setAppForeground(false);
            this.mUpgradeManager.removeListener(this.mUpgradeCallback);
            if (mReceiverRegistered) {
                unregisterReceiver(this.mNetworkReceiver);
                mReceiverRegistered = false;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "unregisterReceiver mNetworkReceiver failed", e);
        }
    }

    /**
     * Order: the pending notification code is handled, then the manager's downloading and ready
     * flags are shown, then listeners are attached and a new check starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TwsLog.info(TAG, "onResume");
        if (mIsHandlingNewIntent) {
            return;
        }
        if (this.getIntent() != null) {
            // getIntent() is the latest intent; its error code is handled once, as
            // handleNotification removes it.
            handleNotification(this.getIntent());
        }
        // Restores the button after returning to the screen: progress if a download runs, install
        // if a download is ready; ready wins when both are set.
        if (this.mUpgradeManager.downloading) {
            showDownloadProgress(this.mUpgradeManager.getProgress());
        }
        if (this.mUpgradeManager.upgradeReady) {
            showInstallReady();
        }
        try {
            this.mUpgradeManager.setAppForeground(true);
            this.mUpgradeManager.cancelNotification();
            this.mUpgradeManager.addListener(this.mUpgradeCallback);
            // mReceiverRegistered is set only after registration succeeds, so onPause unregisters
            // only what was registered.
            registerReceiver(this.mNetworkReceiver, this.mNetworkFilter);
            mReceiverRegistered = true;
            // The result returns through onCheckResult, which calls refreshUpgradeStatus.
            this.mUpgradeManager.checkNewVersion(false, twsPackageName);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "registerReceiver mNetworkReceiver failed", e);
        }
    }

    /**
     * Puts the button in progress state 2 with the given value and makes it not clickable, so a
     * tap cannot start a second download.
     */
    private void showDownloadProgress(float progress) {
        mDownloadText.setText(StringRes.vivo_downloading);
        setDownloadEnabled(false);
        mDownloadButton.setState(2);
        mDownloadButton.setProgressValue(progress);
    }

    /**
     * Code 2 gives the default state, 0 and 6 can-update, 7 downloaded. Code 3 stops the download
     * and shows the network-unavailable text, and other codes keep the previous state.
     * updateVersionInfo always runs last; for example code 6 gives can-update, where its switch
     * shows the manager's progress.
     */
    private void refreshUpgradeStatus() {
        mAppUpgradeInfo = mUpgradeManager.getUpgradeInfo();
        mUpgradeStatusCode = mUpgradeManager.getCheckResultCode();
        TwsLog.debug(TAG, "mUpgradeStatusCode == " + mUpgradeStatusCode);
        switch (mUpgradeStatusCode) {
            case 2:
                mHasPendingUpgrade = false;
                mDisplayState = DISPLAY_STATE_DEFAULT;
                showNetworkUnavailable(false);
                break;
            case 3:
                MobileDataController.getInstance(mContext).stopDownload(twsPackageName);
                showNetworkUnavailable(true);
                if (mDownloadErrorDialog == null || !mDownloadErrorDialog.isShowing()) {
                    // Removing before sending keeps at most one pending message, so several code-3
                    // results within 400 ms show the dialog only once.
                    if (mHandler.hasMessages(MESSAGE_SHOW_NETWORK_DIALOG)) {
                        mHandler.removeMessages(MESSAGE_SHOW_NETWORK_DIALOG);
                    }
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NETWORK_DIALOG, 400);
                }
                break;
            case 6:
                mDisplayState = DISPLAY_STATE_CAN_UPDATE;
                mHasPendingUpgrade = true;
                showNetworkUnavailable(false);
                break;
            case 0:
                mDisplayState = DISPLAY_STATE_CAN_UPDATE;
                mHasPendingUpgrade = true;
                showNetworkUnavailable(false);
                break;
            case 7:
                mHasPendingUpgrade = true;
                mDisplayState = DISPLAY_STATE_DOWNLOADED;
                showNetworkUnavailable(false);
                break;
        }
        updateVersionInfo();
    }

    /**
     * Must run after setContentView; every click on the download button goes to onClick.
     */
    private void initViews() {
        mVersionInfoContainer = findViewById(ViewIds.version_info_container);
        mCheckingUpdateText = findViewById(ViewIds.checking_update);
        mNewVersionContainer = findViewById(ViewIds.new_version_container);
        mFindNewVersionText = findViewById(ViewIds.find_new_version);
        mNewVersionSizeText = findViewById(ViewIds.new_version_size);
        mUpgradeLogContainer = findViewById(ViewIds.upgrade_log_container);
        mUpgradeLogTitle = findViewById(ViewIds.upgrade_log_title);
        mUpgradeLogText = findViewById(ViewIds.upgrade_log);
        mDownloadButton = findViewById(ViewIds.download_btn);
        mDownloadText = findViewById(ViewIds.download_text);
        mCheckingUpdateContainer = findViewById(ViewIds.checking_update_container);
        mCheckingProgress = findViewById(ViewIds.checking_progress);
        mAppNameText = findViewById(ViewIds.app_name);

        mDownloadButton.setOnClickListener(this);

        applyConfiguration(getResources().getConfiguration());
    }

    /**
     * -1 is the sentinel that hides and clears the status line. The null check covers calls made
     * before initViews.
     */
    private void setUpdateStatusText(int messageResId) {
        if (mCheckingUpdateText == null) return;
        if (messageResId == -1) {
            mCheckingUpdateText.setVisibility(View.GONE);
            mCheckingUpdateText.setText("");
        } else {
            mCheckingUpdateText.setVisibility(View.VISIBLE);
            mCheckingUpdateText.setText(messageResId);
        }
    }

    private void showNetworkUnavailable(boolean show) {
        if (show) {
            setUpdateStatusText(StringRes.network_unavailable);
        } else {
            setUpdateStatusText(-1);
        }
    }


    /**
     * Shows the button in state 4 with install text and enables it; mDisplayState is left
     * unchanged.
     */
    private void showInstallReady() {
        mDownloadText.setText("");
        mDownloadButton.setState(4);
        mDownloadButton.setCurrentText(StringRes.upgrade_install_now);
        mDownloadButton.setVisibility(View.VISIBLE);
        setDownloadEnabled(true);
    }

    /**
     * Acts only while mIsDownloading is true, and leaves that flag as it is.
     */
    private void resetDownloadButton() {
        if (mIsDownloading) {
            mDownloadButton.setState(0);
            mDownloadButton.setCurrentText(StringRes.vivo_download_now);
            mDownloadText.setText("");
            setDownloadEnabled(true);
        }
    }

    /**
     * Clickable and activated always change together, so the look matches whether taps are
     * accepted.
     */
    private void setDownloadEnabled(boolean enabled) {
        mDownloadButton.setClickable(enabled);
        mDownloadButton.setActivated(enabled);
    }

    /**
     * Each NormalDialog field below is created on first use and reused; each show method returns
     * early while its dialog is already showing.
     */
    private NormalDialog mBluetoothDisconnectDialog;

    private void showBluetoothDisconnectDialog() {
        if (mBluetoothDisconnectDialog != null && mBluetoothDisconnectDialog.isShowing()) {
            return;
        }

        if (mBluetoothDisconnectDialog == null) {
            mBluetoothDisconnectDialog = new NormalDialog(this);
        }
        // Without a device the dialog is created but never shown.
        if (mBtDevice == null) return;
        mBluetoothDisconnectDialog.setTitle(StringRes.vivo_bluetooth_disconnected);
        mBluetoothDisconnectDialog.setMessage("由于蓝牙连接断开导致TWS应用下载失败，请检查并恢复蓝牙连接后再尝试重新下载。");
        mBluetoothDisconnectDialog.hidePositiveButton();
        mBluetoothDisconnectDialog.setNegativeText(getString(StringRes.vivo_upgrade_complete_ok));
        // OK dismisses the dialog and also closes the activity.
        mBluetoothDisconnectDialog.setNegativeListener(() -> {
            if (mBluetoothDisconnectDialog != null) {
                mBluetoothDisconnectDialog.dismiss();
            }
            finish();
        });

        mBluetoothDisconnectDialog.setCanceledOnTouchOutside(false);
        mBluetoothDisconnectDialog.show();
    }

    private NormalDialog mDownloadErrorDialog = null;

    /**
     * Resets the button to download-now before offering the retry dialog. Any exception, such as
     * showing a dialog while finishing, is only logged.
     */
    private void showDownloadError() {
        try {
            if (mDownloadErrorDialog != null && mDownloadErrorDialog.isShowing())
                return;
            mDownloadButton.setState(0);
            mDownloadButton.setCurrentText(StringRes.vivo_download_now);
            mDownloadText.setText("");
            setDownloadEnabled(true);
            if (mDownloadErrorDialog == null) {
                mDownloadErrorDialog = new NormalDialog(this);
            }
            mDownloadErrorDialog.setTitle(StringRes.vivo_download_fail);
            mDownloadErrorDialog.setMessage(getString(StringRes.tws_application_download_failed));
            mDownloadErrorDialog.setPositiveText(getString(StringRes.re_download_now));
            mDownloadErrorDialog.setNegativeText(getString(StringRes.confirm_cancel_button));
            mDownloadErrorDialog.setButtonListener(new NormalDialog.ButtonListener() {
                @Override
                public void onNegative() {
                    if (mDownloadErrorDialog != null && mDownloadErrorDialog.isShowing()) {
                        mIsDownloading = false;
                        mDownloadErrorDialog.cancel();
                    }
                }

                @Override
                public void onPositive() {
                    // No network leads to the network dialog, and mobile data without permission
                    // leads to the mobile data dialog. Otherwise, on Wi-Fi or allowed mobile data,
                    // a new check starts and a download waits for it.
                    if (!NetworkUtils2.isAvailable(mContext)) {
                        showNetworkDisconnectDialog();
                    } else if (!(NetworkUtils2.isMobile(mContext) && !MobileDataSettings.isMobileDataAllowed(mContext))) {
                        // Check the version again; the download starts once the result arrives
                        showNetworkUnavailable(false);
                        mUpgradeManager.checkNewVersion(false, twsPackageName);
                        mPendingDownload = true;
                    } else {
                        showMobileDataDialog();
                    }
                }
            });
            mDownloadErrorDialog.setCanceledOnTouchOutside(false);
            mDownloadErrorDialog.show();

        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "showDownloadError", e);
        }
    }

    private NormalDialog mEarbudUpgradeDialog;

    /**
     * The message needs a device sentence from HomeUtils built from mBtDevice; if that returns
     * null, nothing is shown. OK only dismisses, and the activity stays open.
     */
    private void showEarbudUpgradeTip() {
        if (mEarbudUpgradeDialog != null && mEarbudUpgradeDialog.isShowing()) {
            return;
        }

        if (mEarbudUpgradeDialog == null) {
            mEarbudUpgradeDialog = new NormalDialog(this);
        }
        HomeDeviceBean deviceBean = new HomeDeviceBean();
        deviceBean.setDevice(mBtDevice);
        String deviceScentence = HomeUtils.getDeviceInfoPrimary(deviceBean);
        if (deviceScentence == null) return;
        mEarbudUpgradeDialog.show();
        mEarbudUpgradeDialog.setTitle(StringRes.vivo_notify);
        mEarbudUpgradeDialog.setMessage(getString(StringRes.vivo_tws_app_earbud_upgrade_tip, deviceScentence));
        mEarbudUpgradeDialog.hidePositiveButton();
        mEarbudUpgradeDialog.setNegativeText(getString(StringRes.vivo_upgrade_complete_ok));
        mEarbudUpgradeDialog.setNegativeListener(() -> {
            if (mEarbudUpgradeDialog != null) {
                mEarbudUpgradeDialog.dismiss();
            }
        });
        mEarbudUpgradeDialog.setCanceledOnTouchOutside(false);
        mEarbudUpgradeDialog.show();
    }

    private NormalDialog mMobileDataDialog = null;

    private void showMobileDataDialog() {
        // Any running download of the package is stopped before the user is asked.
        MobileDataController.getInstance(mContext).stopDownload(twsPackageName);
        // When no dialog is showing, a new one replaces the old reference; when one is showing,
        // that same one is dismissed and shown again with the content applied again.
        if (mMobileDataDialog == null || !mMobileDataDialog.isShowing()) {
            mMobileDataDialog = new NormalDialog(this);
        } else mMobileDataDialog.dismiss();
        mMobileDataDialog.show();
        View customView;
        // ViewUtils.isSupportedDevice picks which checkbox layout is inflated into the dialog.
        if (ViewUtils.isSupportedDevice()) {
            customView = LayoutInflater.from(this).inflate(LayoutRes.dialog_with_checkbox_os2, null);
        } else customView = LayoutInflater.from(this).inflate(LayoutRes.dialog_with_checkbox, null);
        mMobileDataDialog.addContentView(customView);
        mMobileDataDialog.setTitle(getString(StringRes.vivo_notify));
        mMobileDataDialog.setMessage(getString(StringRes.mobile_usage_notify_message_new));
        CheckBox notifyCheckBox = customView.findViewById(ViewIds.not_notify);
        TextView virtualCheckBox = customView.findViewById(android.R.id.message);
        // Hides the standard message view inside the custom layout, leaving the dialog's own
        // message and the checkbox.
        virtualCheckBox.setVisibility(View.GONE);
        mMobileDataDialog.setPositiveText(getString(StringRes.continue_download));
        mMobileDataDialog.setNegativeText(getString(StringRes.confirm_cancel_button));
        mMobileDataDialog.setButtonListener(new NormalDialog.ButtonListener() {
            @Override
            public void onNegative() {
                if (mMobileDataDialog != null) {
                    // Cancelling records mobile data as not allowed, whether or not the checkbox
                    // is checked; only continuing stores the checkbox.
                    MobileDataSettings.setMobileDataAllowed(mContext, false);
                    mDownloadButton.setState(0);
                    mDownloadButton.setCurrentText(StringRes.vivo_download_now);
                    mDownloadText.setText("");
                    mMobileDataDialog.dismiss();
                    setDownloadEnabled(true);
                }
            }

            @Override
            public void onPositive() {
                // Continue stores the checkbox as the mobile data permission, so an unchecked box
                // means the user is asked again next time; the download then starts.
                MobileDataSettings.setMobileDataAllowed(mContext, notifyCheckBox.isChecked());
                mDownloadButton.setState(1);
                mDownloadText.setText(StringRes.vivo_downloading);
                setDownloadEnabled(false);
                mUpgradeManager.downloadUpgrade(twsPackageName);
            }
        });
        mMobileDataDialog.setCanceledOnTouchOutside(false);
    }


    private NormalDialog mNetworkDialog = null;

    /**
     * Cancel resets the button, clears mIsDownloading and closes the activity. Settings opens the
     * Wi-Fi settings screen and keeps this dialog.
     */
    private void showNetworkDisconnectDialog() {
        if (mNetworkDialog != null && mNetworkDialog.isShowing()) {
            return;
        }

        if (mNetworkDialog == null) mNetworkDialog = new NormalDialog(this);
        mNetworkDialog.setTitle(this.getString(StringRes.network_disconnect));
        mNetworkDialog.setMessage(this.getString(StringRes.network_setting_now));
        mNetworkDialog.setPositiveText(this.getString(StringRes.network_setting));
        mNetworkDialog.setNegativeText(this.getString(StringRes.confirm_cancel_button));
        mNetworkDialog.setButtonListener(new NormalDialog.ButtonListener() {
            @Override
            public void onNegative() {
                if (mNetworkDialog != null) {
                    mIsDownloading = false;
                    mDownloadButton.setState(0);
                    mDownloadButton.setCurrentText(StringRes.vivo_download_now);
                    mDownloadText.setText("");
                    mNetworkDialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onPositive() {
                try {
                    // Same action string as Settings.ACTION_WIFI_SETTINGS; a failure to start it,
                    // such as a missing handler, is only logged.
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } catch (Exception e) {
                    TwsLog.errorWithThrowable(TAG, "start activity exception", e);
                }
            }
        });
        mNetworkDialog.setCanceledOnTouchOutside(false);
        mNetworkDialog.show();
    }

    @Override
    public void onClick(View v) {
        TwsLog.info(TAG, "onClick v == " + (v == null ? "null" : v.getId()));
        if (v == null) return;
        // Only the download button is handled. In the default state a click does nothing;
        // downloaded runs checkOtaState(true), so state 5 shows the tip.
        if (v.getId() == ViewIds.download_btn) {
            switch (mDisplayState) {
                case DISPLAY_STATE_CAN_UPDATE:
                    if (!mIsThirdApp) {
                        startDownload();
                    } else {
                        resumeDownloadByPolicy();
                    }
                    break;
                case DISPLAY_STATE_DOWNLOADED:
                    checkOtaState(true);
                    break;
            }
        }
    }


    /**
     * Checks connectivity directly through NetworkUtils2, not through mNetworkAvailable. On mobile
     * data the policy string, "0" when unset, decides: "0" asks with the mobile data dialog, "1"
     * downloads at once, "2" shows the traffic notice, and any other value does nothing. Wi-Fi
     * downloads at once; any other available network shows the download error dialog.
     */
    private void resumeDownloadByPolicy() {
        if (NetworkUtils2.isAvailable(mContext)) {
            if (NetworkUtils2.isMobile(mContext)) {
                String trafficDataPolicy = JoviSupport.getStringValue("tws_devices_update_data_traffic_download", "0", mContext);
                switch (trafficDataPolicy) {
                    case "0":
                        showMobileDataDialog();
                        break;
                    case "1":
                        mDownloadButton.setState(1);
                        mDownloadText.setText(StringRes.vivo_downloading);
                        setDownloadEnabled(false);
                        mUpgradeManager.downloadUpgrade(twsPackageName);
                        break;
                    case "2":
                        showTrafficDialog();
                        break;
                }
            } else if (NetworkUtils2.isWifi(mContext)) {
                mDownloadButton.setState(1);
                mDownloadText.setText(StringRes.vivo_downloading);
                setDownloadEnabled(false);
                mUpgradeManager.downloadUpgrade(twsPackageName);
            } else {
                showDownloadError();
            }

        } else {
            showNetworkDisconnectDialog();
        }
    }

    private NormalDialog trafficDialog = null;

    /**
     * Notice-only dialog with a single OK button, reused while showing; it starts no download.
     */
    public void showTrafficDialog() {
        if (trafficDialog != null && trafficDialog.isShowing()) {
            return;
        }
        if (trafficDialog == null) trafficDialog = new NormalDialog(this);
        trafficDialog.show();
        trafficDialog.setMessage(this.getString(StringRes.non_wlan_non_traffic_tip));
        trafficDialog.setSubMessage(this.getString(StringRes.non_wlan_non_traffic_tip_setting_new2));
        trafficDialog.setTitle(this.getString(StringRes.dialog_tip));
        trafficDialog.setNegativeText(this.getString(StringRes.vivo_upgrade_complete_ok));
        trafficDialog.hidePositiveButton();
        trafficDialog.setNegativeListener(() -> dismissTrafficDialog());
    }

    /**
     * Called from the OK button, so trafficDialog has been created by then.
     */
    private void dismissTrafficDialog() {
        trafficDialog.dismiss();
    }
}
