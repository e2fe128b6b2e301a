/*
 * Renders the home screen for a set of earbuds. The presenter pushes a HomeDeviceBean into
 * onDeviceInfoChanged, which pulls out battery levels, firmware version, feature strings and
 * connection state and fans them out to refresh helpers that drive HomePreferenceHelper, the
 * connect row and the title bar. User input flows the other way: row clicks and title-bar menu ids
 * 7 and 9 reach headsetConnected.onViewClick as view ids, and dialog confirmations call
 * toggleConnection or unpairDevice. viewHelper is created in getLayoutId, so every later method
 * that touches it without a null check relies on that call having run first.
 */
package home;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.settings.home.bean.HomeDeviceBean;
import com.vivo.tws.settings.home.utils.HomeUtils;
import com.vivo.tws.settings.home.utils.ProfileSettingsUtils;
import com.vivo.tws.settings.home.view.HomeActivity;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;
import com.vivo.vivotitleview.BbkTitleView;

import base.BasePresenterFragment;

import contract.HomeView;

import java.util.ArrayList;
import java.util.List;

import app.resources2.DrawableRes;
import app.resources2.StringRes;
import app.resources2.ViewIds;

import app.util3.VersionUtils;
import app.util3.VivoUtils;

import app.util2.TwsLog;
import app.util2.TwsTypeFace;
import app.util2.ViewUtils;

import app.earbuds.helper.HomePreferenceHelper;
import home.presenter.HomePresenter;

import app.bluetooth.AccountManager;
import app.bluetooth3.A2dpProfile;
import app.dialog.NormalDialog;

import ui.DialogHelper;
import remote.RemoteDeviceNameDialog;

/**
 * 首页展示界面
 */

public final class HomeFragment extends BasePresenterFragment<HomePresenter> implements HomeView, View.OnClickListener {
    /**
     * Looks up the title bar and the unpair and connect rows. When ViewUtils.isSupportedDevice is
     * true, both row labels get the weight-80 normal typeface from TwsTypeFace. findViewById
     * returns null for an id missing from the layout, which is why bindClickListeners and
     * refreshConnectView null-check these fields.
     */
    private void initViews(View view) {
        titleView = view.findViewById(ViewIds.toolbar);
        // initTitleBar dereferences titleView, so it must run after the toolbar lookup.
        initTitleBar();

        unpairLayout = view.findViewById(ViewIds.rl_unpair);
        connectLayout = view.findViewById(ViewIds.rl_connect);
        connectText = view.findViewById(ViewIds.tv_connect);
        connectIcon = view.findViewById(ViewIds.iv_connect);

        if (ViewUtils.isSupportedDevice()) {
            Typeface typeface = TwsTypeFace.getTypeface(80, Typeface.NORMAL);
            connectText.setTypeface(typeface);

            TextView unpairText = view.findViewById(ViewIds.tv_unpair);
            unpairText.setTypeface(TwsTypeFace.getTypeface(80, Typeface.NORMAL));
        }
    }

    /**
     * Sets the left button to finish the host activity and registers menu items under ids 7 and 9
     * with their icons. These are the same ids that setTitleText hooks to onMenuClicked and that
     * showFeedbackEntry toggles for id 9.
     */
    private void initTitleBar() {
        titleView.P();
        titleView.setLeftButtonIcon(2);
        titleView.setLeftButtonClickListener(v -> onBackClicked(v));

        titleView.I();
        // 7: 编辑按钮, 9: 帮助按钮
        titleView.t(7, DrawableRes.ic_edit_rom13);
        titleView.t(9, DrawableRes.ic_help_rom13);
    }

    /**
     * Does nothing once the fragment is detached and getActivity returns null.
     */
    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The clicked view's id is the menu id registered in initTitleBar. Ids 7 and 9 are both passed
     * unchanged to headsetConnected.onViewClick, and any other id is only logged.
     */
    private void onMenuClicked(View v) {
        int position = v.getId();
        TwsLog.debug("HomeFragment", "click menu: " + position);
        if (position == 7) {
            if (headsetConnected != null) {
                headsetConnected.onViewClick(position);
            }
        } else if (position == 9) {
            if (headsetConnected != null) {
                headsetConnected.onViewClick(position);
            }
        }
    }

    /**
     * Rows report clicks to onClick, which forwards the row's view id.
     */
    private void bindClickListeners() {
        if (unpairLayout != null) {
            unpairLayout.setOnClickListener(this);
        }
        if (connectLayout != null) {
            connectLayout.setOnClickListener(this);
        }

        if (unpairLayout != null) {
            unpairLayout.setOnClickListener(this);
        }
    }

    /**
     * Hands headsetConnected to the helper. viewHelper must already exist from getLayoutId.
     */
    private void bindPresenter() {
        viewHelper.initPreferences(headsetConnected);
    }

    /**
     * A null config bean hides the help entry (id 9), and a non-null one lets showFeedbackEntry
     * decide. The feedback step runs only when hosted by HomeActivity, while postDeviceUpdate is
     * requested in either case.
     */
    private void refreshAdaptiveView(TwsConfig.TwsConfigBean twsConfigBean) {
        if (twsConfigBean == null) {
            TwsLog.info("HomeFragment", "twsConfigBean is null,excute refreshNoAdaptiveDeviceView");
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                showFeedbackEntry(false);
            }
        } else {
            TwsLog.info("HomeFragment", "twsConfigBean not null,no need refreshNoAdaptiveDeviceView");
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                showFeedbackEntry(true);
            }
        }
        if (headsetConnected != null) {
            headsetConnected.postDeviceUpdate();
        }
    }

    /**
     * Any state other than DISCONNECTED counts as connected for the device card. After the card,
     * it updates the helper's connection state and then the connect row, in that order.
     */
    private void refreshDeviceInfoView(TwsSettingsBitmapBean bitmapBean,
                                         ProfileSettingsUtils.ConnectionState bluetoothConnected,
                                         int leftBattery, int rightBattery, int boxBattery, String deviceName) {
        TwsLog.info("HomeFragment", "refreshDeviceInfoView , " +
                        "bitmapBean == " + bitmapBean + " , bluetoothConnected == " + bluetoothConnected +
                        " , leftBattery == " + leftBattery + " , rightBattery == " + rightBattery + " , boxBattery == " + boxBattery +
                        " , deviceName == " + deviceName);
        if (bluetoothConnected != ProfileSettingsUtils.ConnectionState.DISCONNECTED) {// 连接
            viewHelper.refreshDeviceInfo(bitmapBean, true, leftBattery, rightBattery, boxBattery, deviceName);
        } else {// 断开或未配
            viewHelper.refreshDeviceInfo(bitmapBean, false, leftBattery, rightBattery, boxBattery, deviceName);
        }
        // refresh connect
        updateBluetoothState(bluetoothConnected);
        refreshConnectView(bluetoothConnected);
    }

    /**
     * Does nothing when the config bean is null, so feature preferences keep their previous state.
     * Otherwise the bean's features and device type are pushed with a connected flag derived as in
     * refreshDeviceInfoView.
     */
    private void refreshPreferenceView(TwsConfig.TwsConfigBean twsConfigBean, ProfileSettingsUtils.ConnectionState bluetoothConnected, boolean isGaiaConnect, String features, String deviceAlisName) {
        TwsLog.info("HomeFragment", "refreshPreferenceView , twsConfigBean == " + twsConfigBean +
                        " , bluetoothConnected == " + bluetoothConnected + " , isGaiaConnect == " + isGaiaConnect + ", deviceAlisName == " + deviceAlisName);
        if (twsConfigBean != null) {
            TwsConfig.TwsConfigBean.FeatureBean featureBean = twsConfigBean.getFeature();
            int deviceType = twsConfigBean.getDeviceType();
            if (bluetoothConnected != ProfileSettingsUtils.ConnectionState.DISCONNECTED) {// 连接
                viewHelper.updateFeatures(featureBean, true, isGaiaConnect, features, deviceAlisName, deviceType);
            } else {// 断开或未配
                viewHelper.updateFeatures(featureBean, false, isGaiaConnect, features, deviceAlisName, deviceType);
            }
        }
    }

    /**
     * Null settings are ignored, leaving preferences unchanged. The three noise values go together
     * into updateNoisePreference, and the other three settings are pushed separately.
     */
    private void refreshSettingsView(EarbudSettings earbudSettings) {
        TwsLog.info("HomeFragment", "refreshSettingsView , earbudSettings == " + earbudSettings);
        if (earbudSettings == null) {
            return;
        }

        int noiseReduction = earbudSettings.getNoiseModeConfig();
        int microphone = earbudSettings.getReduceNoiseModelConfig();
        int transparentMode = earbudSettings.getTransparentEffectConfig();
        int wearMonitor = earbudSettings.getWearMonitorSwitch();
        int audioEffect = earbudSettings.getAudioEffectConfig();
        int spatialAudio = earbudSettings.getSpatialAudio();

        viewHelper.updateNoisePreference(noiseReduction, microphone, transparentMode);
        viewHelper.updateWearMonitor(wearMonitor);
        viewHelper.updateAudioEffect(audioEffect);
        viewHelper.updateSpatialAudio(spatialAudio);
    }

    /**
     * Without an OTA state, the version row gets state 0, the box version and an empty latest
     * version. The latest version is passed only when the state is at least 2 and the update info
     * has retcode 0. The option is parsed only for states 3 and 5, so state 3 with option "4"
     * passes 4, while a non-numeric option is logged and 0 is kept.
     */
    private void updateUpgradeData(String boxVersion, OtaState otaState) {
        if (otaState == null) {
            TwsLog.debug("HomeFragment", "updateUpgradePrefData , otaState == null");
            viewHelper.updateVersionPreference(0, boxVersion, "", 0);
            return;
        }
        int state = otaState.getState();

        int option = 0;
        UpdateInfo updateInfo = otaState.getUpdateInfo();
        if (state >= 2 && updateInfo != null && updateInfo.getRetcode() == 0) {
            String version = updateInfo.getData().getVersion();// 最新版本
            if (state == 3 || state == 5) {
                try {
                    option = Integer.parseInt(otaState.getOption());
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("HomeFragment", "otaState-parseInt", e);
                }
            }
            viewHelper.updateVersionPreference(state, boxVersion, version, option);
        } else {
            viewHelper.updateVersionPreference(state, boxVersion, "", option);
        }
    }

    /**
     * 是否显示反馈入口
     */
    private void showFeedbackEntry(boolean isAdaptiveDevice) {
        boolean isNotOverSeas = !ViewUtils.isTargetRegion();
        boolean isExist = VivoUtils.canHandleIntent(requireContext(), new Intent("com.vivo.tws.FEEDBACK", Uri.parse("tws://feedback")));

        TwsLog.info("HomeFragment", "showFeedback , isNotOverSeas == " + isNotOverSeas + " , isExist == " + isExist);
        if (isNotOverSeas && isExist && isAdaptiveDevice) {
            titleView.O(9, true);
        } else {
            titleView.O(9, false);
        }
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    /**
     * Creates viewHelper as a side effect before returning its layout resource, so the helper
     * exists from the first time the layout id is requested. Each further call replaces it with a
     * new instance.
     */
    @Override
    protected int getLayoutId() {
        viewHelper = new HomePreferenceHelper(this);
        return viewHelper.getLayoutRes();
    }

    /**
     * Shows the disconnect icon and text whenever the state is not DISCONNECTED, and the connect
     * ones otherwise, so the row always offers the opposite action. The row is enabled in both
     * cases, and nothing happens if any of the three views was not found.
     */
    public void refreshConnectView(ProfileSettingsUtils.ConnectionState bluetoothConnected) {
        if (connectIcon != null && connectText != null && connectLayout != null) {
            if (bluetoothConnected != ProfileSettingsUtils.ConnectionState.DISCONNECTED) {
                connectIcon.setImageResource(DrawableRes.ic_unconnect_os2);
                connectText.setText(getString(StringRes.vivo_bluetooth_disconnect_device));
            } else {
                connectIcon.setImageResource(DrawableRes.ic_connect_os2);
                connectText.setText(getString(StringRes.vivo_bluetooth_connect_device));
            }
            connectLayout.setEnabled(true);
        }
    }

    public void updateBluetoothState(ProfileSettingsUtils.ConnectionState bluetoothConnected) {
        viewHelper.onConnectionStateChanged(bluetoothConnected);
    }

    /**
     * With no helper yet, the change is rejected by returning false.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return viewHelper != null ? viewHelper.onPreferenceChange(preference, newValue) : false;
    }

    /**
     * Drops the intent without notice when the fragment has no activity.
     */
    @Override
    public void startActivitySafely(Intent intent) {
        if (getActivity() != null) {
            getActivity().startActivity(intent);
        }
    }

    /**
     * Created on first registration, and null before that and again after onDestroy. Duplicates
     * are kept, so a listener added twice is called twice.
     */
    private List<ActivityResultListener> resultListeners;

    @Override
    public void addResultListener(ActivityResultListener listener) {
        if (resultListeners == null) {
            resultListeners = new ArrayList<>();
        }
        resultListeners.add(listener);
    }

    /**
     * Returns early on an invalid bean or when detached. Without an earbud status, batteries stay
     * -1, software versions stay 0 and the version and feature strings stay empty. The OTA row,
     * device card, feature preferences and adaptive view are then refreshed in that order.
     */
    @Override
    public void onDeviceInfoChanged(HomeDeviceBean deviceBean) {
        if (!HomeUtils.isBeanValid(deviceBean) || getActivity() == null) {
            return;
        }
        // 初始化数据
        int leftBattery = -1, rightBattery = -1, boxBattery = -1, leftSw = 0, rightSw = 0;
        String boxVersion = "", features = "";
        boolean isGaiaConnect = false;

        String deviceName = HomeUtils.getDeviceInfoSecondary(deviceBean);
        String earBudsName = HomeUtils.getDeviceInfoPrimary(deviceBean);
        ProfileSettingsUtils.ConnectionState connectionState = deviceBean.getBluetoothConnectedAndActive();

        EarbudStatus earbudStatus = deviceBean.getEarbudStatus();
        if (earbudStatus != null) {
            isGaiaConnect = earbudStatus.getInfoFromEarBud();
            leftBattery = earbudStatus.getLeftBattery();
            rightBattery = earbudStatus.getRightBattery();
            int earState = earbudStatus.getEarState();
            // The box battery stays -1 when the ear state is negative.
            if (earState >= 0) {
                boxBattery = earbudStatus.getBoxBattery();
            }
            features = earbudStatus.getFeatures();
            leftSw = earbudStatus.getLeftSw();
            rightSw = earbudStatus.getRightSw();
            // Uses the lower of the two earbud software versions, so left 120 and right 118 give
            // getVersionString(118).
            boxVersion = VersionUtils.getVersionString(Math.min(leftSw, rightSw));
        }

        TwsConfig.TwsConfigBean twsConfigBean = deviceBean.getConfigBean();
        TwsSettingsBitmapBean bitmapBean = deviceBean.getBitmapBean();

        // Only the left battery is replaced by the Bluetooth-reported level. This happens when the
        // config's device type passes isConnectedState or, with no config, when the name is
        // non-empty and a known wireless model. Right and box values stay as read from the earbud
        // status.
        if (twsConfigBean != null) {
            if (HomeUtils.isConnectedState(twsConfigBean.getDeviceType())) {
                //通过蓝牙接口查询电量
                leftBattery = HomeUtils.getBluetoothDeviceBattery(deviceBean.getDevice());
            }
        } else {
            if (!TextUtils.isEmpty(deviceName) && HomeUtils.isKnownWirelessModel(deviceName)) {
                leftBattery = HomeUtils.getBluetoothDeviceBattery(deviceBean.getDevice());
            }
        }

        updateUpgradeData(boxVersion, deviceBean.getOtaState());
        refreshDeviceInfoView(bitmapBean, connectionState, leftBattery, rightBattery, boxBattery, deviceName);
        refreshPreferenceView(twsConfigBean, connectionState, isGaiaConnect, features, earBudsName);
        refreshAdaptiveView(twsConfigBean);
    }

    @Override
    public void showRemoteDeviceNameDialog(A2dpProfile a2dpProfile) {
        RemoteDeviceNameDialog
                .newInstance(a2dpProfile)
                .showDialog(getFragmentManager(), "RemoteDeviceName");
    }

    /**
     * An empty name falls back to the generic device string, and the message is parsed as HTML.
     * Confirming calls headsetConnected.toggleConnection. The previous disconnectDialog is passed
     * to DialogHelper, and the returned one is kept for onDestroy.
     */
    @Override
    public void showDisconnectDialog(String deviceName) {
        if (getActivity() == null) {
            return;
        }
        deviceName = TextUtils.isEmpty(deviceName)
                ? getActivity().getString(StringRes.bluetooth_device)
                : deviceName;
        String message = getActivity()
                .getString(StringRes.vivo_bluetooth_disconnect_all_profiles, deviceName);
        String title = getActivity().getString(StringRes.bluetooth_disconnect_title);
        NormalDialog.ButtonListener listener = new NormalDialog.ButtonListener() {

            @Override
            public void onPositive() {
                TwsLog.info("HomeFragment", "disconnectDialog onClickPositive click");
                if (headsetConnected != null) {
                    headsetConnected.toggleConnection();
                }
            }

            @Override
            public void onNegative() {
                TwsLog.info("HomeFragment", "disconnectDialog onClickNegative click");
            }
        };
        disconnectDialog = DialogHelper.createDisconnectDialog(getActivity(), disconnectDialog, listener, title,
                Html.fromHtml(message));
    }

    @Override
    public void onEarbudSettingsChanged(EarbudSettings earbudSettings) {
        refreshSettingsView(earbudSettings);
    }

    /**
     * Ignored until initViews has found the title view.
     */
    @Override
    public void refreshTitleView(String title) {
        TwsLog.info("HomeFragment", "refreshTitleView , title == " + title);
        if (titleView != null) {
            setTitleText(title);
        }
    }

    /**
     * Besides setting the text, re-registers the click handlers for menu ids 7 and 9 each time the
     * title changes.
     */
    private void setTitleText(String title) {
        titleView.setCenterText(title);
        ViewUtils.applyTextViewStyle(titleView.getCenterView());

        titleView.M(7, v -> onMenuClicked(v));
        titleView.M(9, v -> onMenuClicked(v));
    }

    @Override
    protected String getLogTag() {
        return "HomeFragment";
    }

    /**
     * Every registered listener receives every result regardless of request code, so any filtering
     * is up to each listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwsLog.info("HomeFragment", "onActivityResult , requestCode == "
                + requestCode + " , resultCode == " + resultCode + " , data == " + data);
        if(resultListeners != null){
            for (ActivityResultListener listener : resultListeners) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reloads data through headsetConnected when it is set.
     */
    @Override
    protected void onRefresh() {
        if (headsetConnected != null) {
            headsetConnected.initData();
        }
    }

    /**
     * Order matters: views must be looked up before listeners are attached to them, and
     * bindPresenter uses viewHelper.
     */
    @Override
    protected void onInitView(View view) {
        initViews(view);
        bindClickListeners();
        bindPresenter();
    }

    /**
     * Forwards the raw view id, so headsetConnected decides what the unpair and connect rows do.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (headsetConnected != null) {
            headsetConnected.onViewClick(id);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (viewHelper != null) {
            viewHelper.onConfigurationChanged(newConfig);
        }
    }

    /**
     * On recreation, the saved state is handed to headsetConnected. On first creation the fragment
     * arguments are used instead, and with no arguments the host activity is finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwsLog.info("HomeFragment", "[onCreate] savedInstanceState == " + savedInstanceState);
        if (savedInstanceState != null) {
            if (headsetConnected != null) {
                headsetConnected.setBundle(savedInstanceState);
            }
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (headsetConnected != null) {
                    headsetConnected.setBundle(bundle);
                }
            } else {
                // bundle null
                TwsLog.debug("HomeFragment", "[onCreate] " +
                        "getArguments == null");
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Clears the listener list, dismisses both dialogs and detaches the helper from this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TwsLog.info("HomeFragment", "onDestroy");
        if (resultListeners != null) {
            resultListeners.clear();
            resultListeners = null;
        }
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }
        if (unpairDialog != null) {
            unpairDialog.dismiss();
            unpairDialog = null;
        }

        if(viewHelper != null){
            viewHelper.detachFragment();
        }
    }

    /**
     * Calls viewHelper.stopNoiseReduction on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        viewHelper.stopNoiseReduction();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An empty name falls back to the generic device string. A non-empty account open id swaps the
     * plain message for the account-specific unpair text. Confirming calls
     * headsetConnected.unpairDevice, and the dialog is kept in unpairDialog for onDestroy.
     */
    @Override
    public void showUnpairDialog(String deviceName) {
        if (getActivity() == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = getActivity().getString(StringRes.bluetooth_device);
        }
        String deviceNameFinal = deviceName;
        NormalDialog.ButtonListener listener = new NormalDialog.ButtonListener() {

            @Override
            public void onPositive() {
                TwsLog.info("HomeFragment",
                        "disconnectDialog onClickPositive click");
                if (headsetConnected != null) {
                    headsetConnected.unpairDevice();
                }
            }

            @Override
            public void onNegative() {
                TwsLog.info("HomeFragment", "disconnectDialog onClickNegative click");
            }
        };
        String message = String.format(getString(StringRes.str_unpair_message), deviceNameFinal);
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccountOpenId())) {
            message = getActivity().getString(StringRes.vivo_account_unpair_tips, deviceNameFinal);
        }
        unpairDialog = DialogHelper.createUnpairDialog(getActivity(), unpairDialog, listener,
                getString(StringRes.bluetooth_device_context_unpair), message);
    }

    private BbkTitleView titleView;
    private RelativeLayout unpairLayout;
    private RelativeLayout connectLayout;
    private TextView connectText;
    private ImageView connectIcon;
    /**
     * Kept so DialogHelper receives the previous instance and onDestroy can dismiss it.
     */
    private NormalDialog disconnectDialog;
    private NormalDialog unpairDialog;
    /**
     * Created in getLayoutId and shared by view setup, every refresh helper and the lifecycle
     * callbacks.
     */
    private HomePreferenceHelper viewHelper;

    /**
     * Callback through which onActivityResult relays each result to every listener registered by
     * addResultListener.
     */
    public interface ActivityResultListener{
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
