/*
 * Runs the firmware upgrade screen for one Bluetooth device, which arrives as the "bt_device"
 * extra. It builds a data-bound view model over an upgrade repository, reads state and error codes
 * from the launching intent, and turns view-model property changes into dialogs shown through
 * UpgradeDialogHelper. A broadcast receiver for adapter, A2DP/headset connection and connectivity
 * changes closes the matching dialog once its cause clears. A config request decides between the
 * smart-upgrade prompt and closing the screen, and the device picture is decoded on a pool thread
 * and applied on the main thread through mHandler. onCreate must run its setup in order because
 * the handler, receiver and callbacks all use mPresenter and mViewModel, and onDestroy releases
 * what onCreate acquired.
 */
package com.vivo.tws.upgrade.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;

import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudModels;
import com.vivo.tws.bean.OtaEvent;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.bean.VivoUpgradeError;
import com.vivo.vivotitleview.BbkTitleView;

import java.io.File;

import app.resources2.BindingVariables;
import app.resources2.DimenRes;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.databinding.UpgradeProgressBinding;

import bluetooth.gatt.GattConstants;

import upgrade.UpgradeRepository;

import upgrade2.OtaDisplayUtils;
import upgrade2.UpgradeViewModel;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

import app.util3.BitFlags;
import app.util3.EarReportUtils;
import app.util3.NetworkUtils2;
import app.util3.PrefsUtils;
import app.util3.ThreadPool;
import app.util3.VivoUtils;

import app.bitmap.BitmapUtils;

import vipc.RequestSender;
import request.ResponseCallback;

public class UpgradeActivity extends AppCompatActivity implements UpgradeDialogHelper.UpgradeDialogListener {

    /**
     * Set to the activity itself in onCreate; the handler, the receiver and the dialog helper all
     * use it, and none of them is set up before this assignment.
     */
    private Context context;

    /**
     * Asset file name for the device picture, read from "device_exhibit" only when the intent
     * carries neither an upgrade nor a download error code; loadDeviceBitmap uses it only when the
     * per-model directory is absent, and it stays null if never read.
     */
    private String mDeviceExhibit;

    /**
     * Decoded device picture, written by loadDeviceBitmap on a pool thread and recycled in
     * onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Latches after the first F property change, so the picture is chosen and loaded once per
     * activity instance; onDestroy clears it again.
     */
    private boolean mBitmapExposure;
    private ImageView mDeviceImage;

    /**
     * Becomes true once message 101 has shown the install-in-box dialog; it blocks rescheduling of
     * 101, enables the resume toast, and resetUpgradeState clears it.
     */
    private boolean mUpgradeResumed;

    private BbkTitleView mTitleView;
    /**
     * Parsed result of the get_config_by_name request; it stays null when parsing fails, which
     * makes the finally block in getDeviceConfigBean close the screen.
     */
    private TwsConfig.TwsConfigBean mConfig;

    private UpgradeDialogHelper mPresenter;
    private UpgradeViewModel mViewModel;
    private UpgradeRepository mRepository;

    /**
     * Bound to the looper of the thread that constructs the activity. Message 101 shows the
     * install-in-box dialog only when game mode is off and the view model is in state 5. Message
     * 102 shows the network-unavailable dialog. observeViewModel sends both with a delay and
     * removes any pending copy first.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    if (!VivoUtils.isGameMode(context) && mViewModel.getState() == 5) {
                        mPresenter.showInstallInBoxDialog(mViewModel.getVersion());
                        mUpgradeResumed = true;
                    }
                    break;
                case 102:
                    mPresenter.showNetworkUnavailableDialog(context);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; each branch closes the dialog whose cause
     * has just gone away.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                int state;
                BluetoothDevice device;
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) { // 蓝牙状态变化
                    state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    // Only the change to STATE_ON matters; other states leave the dialog up, and a
                    // missing extra reads as Integer.MIN_VALUE, which matches nothing.
                    if (state == BluetoothAdapter.STATE_ON) {
                        mPresenter.dismissUpgradeDialog();
                    }
                } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())
                        || BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int connectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    if (mViewModel != null) {
                        // Only a connection of the same device the view model holds closes the
                        // connection dialog. Other devices, or a disconnected state, are ignored;
                        // disconnected is also the value used when the extra is missing.
                        if (device != null && connectState == BluetoothProfile.STATE_CONNECTED && device.equals(mViewModel.getDevice())) {
                            mPresenter.dismissConnectionDialog();
                        }
                    }
                }
                // This is a separate if rather than another else branch, but the actions are
                // distinct, so at most one branch acts per broadcast. The dialog closes only if
                // the network is available when the broadcast arrives.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && NetworkUtils2.isAvailable(UpgradeActivity.this.context)) { // 网络状态变化，确定已联网
                    mPresenter.dismissNetworkDialog();
                }
            }
        }
    };

    /**
     * Both callbacks are empty; the instance is kept in a field so the same object reaches
     * unbindService in onDestroy.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 绑定适配器服务
     */
    private void bindAdapterService() {
        Intent intent = new Intent();
        // Targets the service by explicit component name inside this package; with
        // BIND_AUTO_CREATE the system creates it if needed, and a failure to bind is only logged.
        intent.setComponent(new ComponentName(context.getPackageName(), "com.android.vivo.tws.vivotws.service.VivoAdapterService"));
        try {
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "bind service failed", e);
        }
    }

    /**
     * Shows the smart-upgrade prompt when smart upgrade is not enabled and the do-not-notify flag
     * is still true. With nothing stored, the defaults are true and 0, so a first-time device gets
     * the prompt.
     */
    private void checkSmartUpgrade() {
        if (mViewModel.getDevice() == null) {
            return;
        }

        String deviceAddress = mViewModel.getDevice().getAddress();
        // Both values are looked up with the device address, and the defaults given here apply to
        // devices never stored.
        boolean notNotify = PrefsUtils.getBooleanMultiProcess(context, deviceAddress, true, "smart_upgrade_not_notify");
        boolean isSmartUpgrade =  PrefsUtils.getIntMultiProcess(context, deviceAddress, 0, "smart_upgrade") == 1;

        if (!isSmartUpgrade && notNotify) {
            if (null != mHandler) {
                // Posted 400 ms later on mHandler, so onDestroy's removeCallbacksAndMessages drops
                // it if the screen closes first. Device and version are read when it runs, not
                // when it is posted.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.showSmartUpgradeDialog(mViewModel.getDevice(), mViewModel.getVersion());
                    }
                }, 400);
            }
        }


    }

    /**
     * 是否是智能升级版本
     */
    private boolean isSmartUpgradeSupports() {
        // Returns true unconditionally, so in getDeviceConfigBean only the feature's smart-upgrade
        // value decides the branch.
        return true;
    }

    /**
     * Gives title item 9 the settings drawable through t and onSettingsClicked through M, then
     * requests the config by device address and name. The callback routes its view work and
     * finish() through runOnUiThread.
     */
    private void getDeviceConfigBean() {
        mTitleView.I();
        mTitleView.t(9, DrawableRes.ic_settings);
        mTitleView.M(9, this::onSettingsClicked);

        if (mViewModel.getDevice() != null) {
            // Without a device no request is sent; initViewModel has already called finish() in
            // that case.
            RequestSender.send(RequestSender.buildConfigRequest("get_config_by_name", mViewModel.getDevice().getAddress(), mViewModel.getDevice().getName()), new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    TwsLog.debug("UpgradeActivity", "GET_CONFIG_BY_NAME => onResponse:" + result);
                    try {
                        // If fromJson throws, mConfig keeps its earlier value, null on first use,
                        // and the finally block then closes the screen; a null or empty response
                        // parses to null with the same effect.
                        mConfig = new Gson().fromJson(result, TwsConfig.TwsConfigBean.class);
                        TwsLog.debug("UpgradeActivity", mConfig == null ? "data is null" : "data is not null");
                        if (mConfig == null) {
                            TwsLog.debug("UpgradeActivity", "This Device is not tws Device ");
                        } else if (mConfig.getFeature() == null) {
                            TwsLog.debug("UpgradeActivity", "This Device Feature is null");
                        } else {

                            // A smart-upgrade value of 0 calls O(9, false) on the title view; any
                            // other value runs checkSmartUpgrade on the UI thread.
                            if ((mConfig.getFeature().getSmartUpgrade() == 0) || !isSmartUpgradeSupports()) {
                                runOnUiThread(() -> {
                                    mTitleView.O(9, false);
                                });

                            } else {
                                runOnUiThread(
                                        () -> {
                                            checkSmartUpgrade();
                                        }
                                );
                            }
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("UpgradeActivity", "GET_CONFIG_BY_NAME", e);
                    } finally {
                        // Runs after both success and failure, so a missing config or feature
                        // always ends in finish().
                        runOnUiThread(() -> {
                            if (mConfig == null || mConfig.getFeature() == null) {
                                TwsLog.debug("UpgradeActivity", "config data is null ,so finnish view");
                                finish();
                            }
                        });
                    }

                }
            });
        }
    }

    private void onSettingsClicked(View view) {
        goToUpgradeSettings();
    }

    /**
     * Reports ear info asynchronously, then opens the settings screen by an action limited to this
     * package, passing the device as "bt_device". A missing target activity is logged instead of
     * crashing.
     */
    private void goToUpgradeSettings() {
        fetchEarInfo();
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.vivo.tws.UPGRADE_SETTINGS");
        Bundle bundle = new Bundle();
        bundle.putParcelable("bt_device", mViewModel.getDevice());
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        try {
            startActivity(intent);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "goToUpgradeSettings==> ", e);
        }
    }

    private void showDownloadFailed() {
        String title = getString(StringRes.vivo_download_fail);
        // The view model's "version", the device's name, is formatted into the message, so the
        // view model must already hold it before this is called.
        String content = getString(StringRes.vivo_download_failed_message, mViewModel.getVersion());
        int okButtonStringId = StringRes.re_download_now;
        int cancelButtonStringId = android.R.string.cancel;
        // Failure dialog with a re-download button and a cancel button.
        mPresenter.showDownloadError(title, content, okButtonStringId, cancelButtonStringId);
    }

    /**
     * 显示升级失败的dialog
     */
    private void handleInstallFailed(@VivoUpgradeError.Type int error) {
        // These defaults give a reinstall-and-cancel dialog with the board failure message, and
        // the switch overrides them per code. For example, error 10 falls through with 1 to the
        // reinstall confirmation with a re-download button, while an unlisted code such as 3 keeps
        // the defaults and goes through showUpgradeDialogWithRetry.
        int okString = StringRes.re_install_now;
        int cancelString = android.R.string.cancel;
        String title = getString(StringRes.vivo_install_fail);
        String content = getString(StringRes.vivo_install_fail_board_message, mViewModel.getVersion());
        String titleHint = null;

        TwsLog.info("UpgradeActivity", "handleInstallFailed , error == " + error);

        switch (error) {

            // Codes 5 to 8 share one shape: okString is -1 in place of a positive button string
            // id, the cancel button reads got_it, and only the message resource differs.
            case 5:
                okString = -1;
                cancelString = StringRes.got_it;
                content = getString(StringRes.failed_upgrade_message_battery_low_new);
                mPresenter.showUpgradeDialogWithRetry(title, content, okString, cancelString);
                break;
            case 6:
                okString = -1;
                cancelString = StringRes.got_it;
                content = getString(StringRes.failed_upgrade_message_host_battery_low_for_pad_and_device);
                mPresenter.showUpgradeDialogWithRetry(title, content, okString, cancelString);
                break;
            case 7:
                okString = -1;
                cancelString = StringRes.got_it;
                content = getString(StringRes.failed_upgrade_message_in_calling_new);
                mPresenter.showUpgradeDialogWithRetry(title, content, okString, cancelString);
                break;
            case 8:
                okString = -1;
                cancelString = StringRes.got_it;
                content = getString(StringRes.failed_upgrade_message_host_device_battery_low_for_pad_and_device);
                mPresenter.showUpgradeDialogWithRetry(title, content, okString, cancelString);
                break;
            // Only this case builds a hint title, and it uses showProgressDialog with a single
            // got_it button.
            case 9:
                titleHint = getString(StringRes.dialog_title_hint);
                content = getString(StringRes.vivo_install_fail_in_other_device_new, mViewModel.getVersion());
                okString = StringRes.got_it;
                mPresenter.showProgressDialog(content, titleHint, okString);
                break;
            case 1:
            case 10:
                content = getString(StringRes.vivo_install_fail_message_new, mViewModel.getVersion());
                okString = StringRes.re_download_now;
                cancelString = android.R.string.cancel;
                mPresenter.showUpgradeConfirm(content, title, okString, cancelString);
                break;
            case 4:
                // Connection errors get their own dialog, built from the version value alone.
                mPresenter.showConnectionError(mViewModel.getVersion());
                break;
            default:
                mPresenter.showUpgradeDialogWithRetry(title, content, okString, cancelString);
        }
    }

    private void parseIntentExtras() {
        Intent intent;
        if (getIntent() != null) {
            intent = getIntent();
        } else {
            // With no intent, the view model still receives an empty state string before
            // returning.
            mViewModel.handleStateJson("");
            return;
        }

        // An upgrade error code takes priority over a download error code. A code of 0 counts as
        // an error because the test is >= 0, and -1 is the default when the extra is absent.
        int upgrade_errorInt = intent.getIntExtra("upgrade_error_code", -1);
        CharSequence otaStateStr = intent.getCharSequenceExtra("ota_state");
        TwsLog.info("UpgradeActivity", "onResume , upgrade_errorInt == " + upgrade_errorInt + ", otaStateStr = " + otaStateStr);

        // The state is applied before any dialog is built, so the dialogs read the updated view
        // model.
        mViewModel.handleStateJson(otaStateStr);

        if (upgrade_errorInt >= 0) {
            handleInstallFailed(upgrade_errorInt);
        } else {
            int download_errorInt = intent.getIntExtra("download_error_code", -1);

            TwsLog.info("UpgradeActivity", "onResume , download_errorInt == " + download_errorInt);
            if (download_errorInt >= 0) {
                showDownloadFailed();
            } else {
                // Read only on the no-error path, so a later intent carrying an error code keeps
                // the previous exhibit name.
                mDeviceExhibit = intent.getStringExtra("device_exhibit");
            }
        }
    }

    /**
     * Needs setContentView to have run; it sets the typefaces and keeps the picture view for later
     * image loading.
     */
    private void initViews() {
        TextView deviceName = this.findViewById(ViewIds.device_name);
        TextView findNewVersion = this.findViewById(ViewIds.find_new_version);
        TextView version = this.findViewById(ViewIds.new_version_size);

        deviceName.setTypeface(TwsTypeFace.getTypeface(75, 0));
        findNewVersion.setTypeface(TwsTypeFace.getTypeface(60, 0));
        version.setTypeface(TwsTypeFace.getTypeface(60, 0));

        mDeviceImage = this.findViewById(ViewIds.device_pic);
    }

    /**
     * Subscribes the repository here, balanced by unsubscribe in onDestroy. A missing "bt_device"
     * extra calls finish() but still returns the view model, so onCreate continues with no device
     * set.
     */
    private UpgradeViewModel initViewModel(UpgradeProgressBinding mBinding) {
        mRepository = new UpgradeRepository();
        mRepository.subscribe();

        UpgradeViewModel viewModel = new UpgradeViewModel(mRepository);
        mBinding.setViewModel(viewModel);

        // 判断设备状况
        Intent it = getIntent();
        if (it != null && it.getParcelableExtra("bt_device") != null) {
            viewModel.setDevice(it.getParcelableExtra("bt_device"));
        } else {
            TwsLog.warn("UpgradeActivity", "no device");
            finish();
        }
        return viewModel;
    }

    @Override
    public void onUpgradeConfirmed() {
        // Confirming the upgrade starts a download; cancelling instead asks the view model to
        // check again.
        mViewModel.requestDownload();
    }

    @Override
    public void onUpgradeCancelled() {
        mViewModel.requestCheck();
    }

    @Override
    public void onDialogCancelled() {
        // Cancelling a dialog stops the upgrade and shows a short toast only in state 5; in any
        // other state it does nothing.
        if (mViewModel.getState() == 5) {
            mViewModel.stopUpgrade();
            Toast.makeText(context, StringRes.vivo_upgrade_stop, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRetry() {
        // Retry reinstalls the firmware rather than downloading again.
        mViewModel.installFirmware();
    }


    @Override
    public void onReconnect() {
        // Reconnect simply closes the screen.
        finish();
    }

    @Override
    public void onSmartUpgradeSkipped() {
        if (mViewModel.getDevice() != null) {
            // Sends switch_smart_ota with "true" for this device; the response is ignored.
            RequestSender.send(RequestSender.buildOtaRequest("switch_smart_ota",
                    mViewModel.getDevice().getAddress(), Boolean.toString(true)), new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                }
            });
        }
    }

    private void observeViewModel() {
        // On property G the callback compares getInstallProgress with OtaEvent values, on r it
        // checks the mode bits, and on F it picks the device picture once.
        mViewModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {

                if (propertyId == BindingVariables.G) {
                    if (mViewModel.getInstallProgress() == OtaEvent.DOWNLOAD_FAILED.value()) {
                        runOnUiThread(() -> {
                            showDownloadFailed();
                        });
                    } else if (mViewModel.getInstallProgress() == OtaEvent.INSTALL_FAILED.value()) {
                        // For an install failure the error code is read from getNewVersion as a
                        // decimal string. Empty or non-digit values show no dialog, but the state
                        // is reset either way. For example, "9" leads to handleInstallFailed(9)
                        // and the other-device message.
                        String dataStr = mViewModel.getNewVersion();
                        if (!TextUtils.isEmpty(dataStr) && TextUtils.isDigitsOnly(dataStr)) {
                            runOnUiThread(() -> {
                                handleInstallFailed(Integer.parseInt(dataStr));
                            });
                        }
                        resetUpgradeState();
                    } else if (mViewModel.getInstallProgress() == OtaEvent.INSTALL_SUCCESSFUL.value()) {
                        resetUpgradeState();
                    } else if (mViewModel.getInstallProgress() == OtaEvent.CHECK_FAILED.value()) {
                        // After a check failure the network dialog is scheduled only when no
                        // network is available. Removing a pending 102 first keeps at most one
                        // queued, so repeated failures within 400 ms show one dialog.
                        if (!NetworkUtils2.isAvailable(context)) {
                            if (mHandler.hasMessages(102)) {
                                mHandler.removeMessages(102);
                            }
                            mHandler.sendEmptyMessageDelayed(102, 400);
                        }
                    }
                } else if (propertyId == BindingVariables.r) {
                    // Both mode flags set ends the resumed phase. The resume toast appears only if
                    // the install-in-box dialog had been shown and the state is still 5; then the
                    // state is reset.
                    if (BitFlags.isFlag1(mViewModel.getMode()) && BitFlags.isFlag2(mViewModel.getMode())) {
                        runOnUiThread(() -> {
                            if (mUpgradeResumed && mViewModel.getState() == 5) {
                                Toast.makeText(UpgradeActivity.this, StringRes.vivo_upgrade_resume, Toast.LENGTH_SHORT).show();
                            }
                            resetUpgradeState();
                        });

                    } else if (!mUpgradeResumed && ((!BitFlags.isFlag1(mViewModel.getMode()) && mViewModel.getDownloadProgress() != -1)
                            || (!BitFlags.isFlag2(mViewModel.getMode()) && mViewModel.getPercent() != -1))) {
                        // Reached when not yet resumed and a phase whose flag is clear has a
                        // progress value other than -1. Each such change pushes 101 another 500 ms
                        // ahead, so the dialog appears only after 500 ms without a new change.
                        // Example: flag1 set, flag2 clear and percent 40 queues 101.
                        if (mHandler.hasMessages(101)) {
                            mHandler.removeMessages(101);
                        }
                        mHandler.sendEmptyMessageDelayed(101, 500);
                    }
                } else if (propertyId == BindingVariables.F) {
                    // mBitmapExposure makes this run once. With no attributes, or a model for
                    // which isAdapterTwsNoNeedOnline is true, the bundled picture is used;
                    // otherwise the picture is decoded in the background.
                    if (!mBitmapExposure) {
                        if (mViewModel.getAttr() == null ||
                                EarbudModels.isAdapterTwsNoNeedOnline(mViewModel.getAttr().getModel())) {
                            showDefaultDeviceImage();
                        }else {
                            loadDeviceImageAsync(mDeviceImage);
                        }
                        mBitmapExposure = true;
                    }
                }
            }
        });
    }

    /**
     * 重置升级状态
     */
    private void resetUpgradeState() {
        // Drops any queued 101, clears the resumed flag and closes that dialog, so after a
        // success, a failure or a finished resume the dialog cannot come back from a stale
        // message.
        if (mHandler.hasMessages(101)) {
            mHandler.removeMessages(101);
        }
        mUpgradeResumed = false;
        mPresenter.dismissInstallDialog();
    }

    private void initToolBar() {
        mTitleView = findViewById(ViewIds.toolbar);
        mTitleView.setCenterText(getString(StringRes.version_upgrade_title));
        ViewUtils.applyTextViewStyle(mTitleView.getCenterView());
        mTitleView.P();
        mTitleView.setLeftButtonIcon(2);
        // The left button closes the screen.
        mTitleView.setLeftButtonClickListener(view -> {
            finish();
        });
    }

    public void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // A registration error is swallowed, which leaves the screen without automatic dialog
            // dismissal.
            registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }

    }

    private void fetchEarInfo() {
        if (mViewModel.getDevice() == null) {
            return;
        }
        // Reports the click only when the response parses to a non-null object; parse failures are
        // logged and nothing is reported.
        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information", mViewModel.getDevice().getAddress(), ""), new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    SimpleEarInfo simpleEarInfo = new Gson().fromJson(result, SimpleEarInfo.class);
                    if (simpleEarInfo == null) {
                        return;
                    }
                    EarReportUtils.reportClick10026(simpleEarInfo);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("UpgradeActivity", "parse SimpleEarInfo failed", e);
                }
            }
        });
    }

    public void unregisterStateReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, and that is swallowed here.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    public void loadDeviceImageAsync(final ImageView imageView) {
        // Decoding runs on the shared pool; loadDeviceBitmap posts the result back to the main
        // thread.
        ThreadPool.getInstance().submit(() -> loadDeviceBitmap(imageView));
    }

    private void showDefaultDeviceImage() {
        // Prefers an already decoded bitmap; otherwise it picks a resource from the secondary
        // attributes through OtaDisplayUtils.
        if (mBitmap != null) {
            mDeviceImage.setImageBitmap(mBitmap);
        } else {
            mDeviceImage.setImageResource(OtaDisplayUtils.getEarbudImageRes(mViewModel.getSecondaryAttr()));
        }
    }

    private void applyDeviceBitmap(final ImageView imageView) {
        // Runs on the main thread through mHandler and falls back to the generic earbuds drawable
        // when decoding produced nothing.
        if (mBitmap != null) {
            imageView.setImageBitmap(mBitmap);
        } else {
            imageView.setImageResource(DrawableRes.ic_earbuds_default);
        }
    }

    private void loadDeviceBitmap(final ImageView imageView) {
        // With no attributes it returns before posting, so the picture view keeps whatever it
        // already shows.
        if (mViewModel.getAttr() == null) {
            TwsLog.info("UpgradeActivity", "setDeviceBitmap EarbudAttr is null return");
            return;
        }
        BitmapUtils.init(this);

        // Looks first in the per-model directory under resDir. For example, model M1 gives resDir
        // + "/M1/setting_connect" and the file name "device_M1". Only if that directory is missing
        // does it fall back to settingConnectDir with the exhibit name from the intent.
        String filePath = GattConstants.resDir + File.separator + mViewModel.getAttr().getModel() + File.separator + "setting_connect";
        File parent = new File(filePath);
        if (!parent.exists()) {
            TwsLog.debug("UpgradeActivity", "loadBitmapsNameBean , filePath is not exists == " + filePath);
            String assetPath = GattConstants.settingConnectDir;

            File assetDir = new File(assetPath);
            if (assetDir.exists()) {
                TwsLog.info("UpgradeActivity", "loadBitmapsNameBean , assets filePath is exists == " + assetPath);
                try {
                    mBitmap = BitmapUtils.decodeFile(assetDir, mDeviceExhibit);
                } catch (Exception e1) {
                    TwsLog.errorWithThrowable("UpgradeActivity", "loadBitmaps exception", e1);
                }
            } else {
                TwsLog.error("UpgradeActivity", "loadBitmapsNameBean , assets filePath is not exists == " + assetPath);
            }
        } else {
            TwsLog.info("UpgradeActivity", "loadBitmapsNameBean , filePath is exists == " + filePath);
            try {
                mBitmap = BitmapUtils.decodeFile(parent, "device_" + mViewModel.getAttr().getModel());
            } catch (Exception e) {
                TwsLog.errorWithThrowable("UpgradeActivity", "loadBitmaps exception", e);
            }
        }

        // Reached on every path past the attribute check, even after a decoding failure, so the
        // view gets either a bitmap or the default drawable.
        mHandler.post(() -> applyDeviceBitmap(imageView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. The views and the title view must exist before getDeviceConfigBean
        // uses mTitleView, and mPresenter is built before the observer and the receiver, which
        // both call it.
        UpgradeProgressBinding mBinding = DataBindingUtil.setContentView(this, LayoutRes.activity_upgrade);// 绑定布局
        context = this;

        initViews();
        initToolBar();
        bindAdapterService();
        mPresenter = new UpgradeDialogHelper(context, this);
        mViewModel = initViewModel(mBinding);

        observeViewModel();
        registerStateReceiver();
        // Extras are parsed only when a device was found; otherwise initViewModel has already
        // called finish().
        if (mViewModel.getDevice() != null) {
            parseIntentExtras();
        }
        getDeviceConfigBean();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRepository.unsubscribe();// 解绑
        unregisterStateReceiver();
        // Clears every pending message and runnable on mHandler, including a queued 101 or 102,
        // the delayed smart-upgrade prompt and a posted picture update.
        mHandler.removeCallbacksAndMessages(null);
        try {
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("UpgradeActivity", "unbind adapter service failed", e);
        }

        // The isRecycled check avoids recycling the same bitmap twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmapExposure = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent, which parseIntentExtras reads, return the new intent; without
        // it the old extras would be parsed again.
        setIntent(intent);
        parseIntentExtras();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TwsLog.debug("UpgradeActivity", "onConfigurationChanged"+newConfig.screenWidthDp);
        super.onConfigurationChanged(newConfig);

        // Only foldable devices adjust the version container width, the device-name top margin and
        // the picture size; others keep the layout values. The casts require the picture, name,
        // container and button parents to be LinearLayouts and the upgrade_info parent to be a
        // RelativeLayout.
        ImageView img = findViewById(ViewIds.device_pic);
        TextView device_tv = findViewById(ViewIds.device_name);
        LinearLayout newVersionContainerInfo_lv = findViewById(ViewIds.new_version_container_info);
        LinearLayout upgradeInfo_lv = findViewById(ViewIds.upgrade_info);
        Button downloadOta = findViewById(ViewIds.download_btn);
        LinearLayout.LayoutParams lpImg = (LinearLayout.LayoutParams) img.getLayoutParams();
        LinearLayout.LayoutParams lpTvDevice = (LinearLayout.LayoutParams) device_tv.getLayoutParams();
        LinearLayout.LayoutParams lpNewVersion = (LinearLayout.LayoutParams) newVersionContainerInfo_lv.getLayoutParams();
        RelativeLayout.LayoutParams lpUpgradeInfo = (RelativeLayout.LayoutParams) upgradeInfo_lv.getLayoutParams();
        LinearLayout.LayoutParams lpDownLoadOta = (LinearLayout.LayoutParams) downloadOta.getLayoutParams();
        if (ViewUtils.isFoldableDevice()){
            // Landscape gives the container the wider 402 dimension and portrait the 270 one;
            // split-screen mode uses the smaller margin and picture dimensions.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                lpNewVersion.width  = (int) context.getResources().getDimension(DimenRes.vivo_dp_402);
            }else {
                lpNewVersion.width = (int) context.getResources().getDimension(DimenRes.vivo_dp_270);
            }
            if (ViewUtils.isInSplitScreenMode(this)){
                lpTvDevice.topMargin = (int) context.getResources().getDimension(DimenRes.vivo_dp_28);
                lpImg.width = (int) context.getResources().getDimension(DimenRes.vivo_dp_156);
                lpImg.height = (int) context.getResources().getDimension(DimenRes.vivo_dp_137);

            }else {
                lpTvDevice.topMargin = (int) context.getResources().getDimension(DimenRes.vivo_dp_32);
                lpImg.width = (int) context.getResources().getDimension(DimenRes.vivo_dp_165);
                lpImg.height = (int) context.getResources().getDimension(DimenRes.vivo_dp_144);

            }
        }

    }
}
