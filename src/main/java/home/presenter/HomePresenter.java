/*
 * Runs the earbud home page. One HomeDeviceBean holds the selected Bluetooth device and its
 * config, status, settings, OTA state and bitmap. The bean is filled from requests sent through
 * RequestSender and from notifications on four subscribed feature channels, and the HomeView is
 * told to redraw through a main-looper handler. The page passes its arguments to setBundle, which
 * stores the device, and then calls initData, which sends the first requests; a response naming
 * another device goes to resetHomeDeviceBean, which may rerun that pair. Preference clicks go to
 * lazily built helpers and preference changes become earbud settings requests.
 */
package home.presenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.preference.Preference;

import app.earbuds.helper.AppUpgradeHelper;
import app.earbuds.helper.EarCustomSoundHelper;
import app.earbuds.helper.FeaturesIntroduceHelper;
import app.earbuds.helper.FindEarbudsHelper;
import app.earbuds.helper.PrivacyHelper;
import app.earbuds.helper.FitTestHelper;
import app.earbuds.helper.JoviHelper;
import app.earbuds.helper.KaraokeHelper;
import app.earbuds.helper.SmartUnlockHelper;
import app.earbuds.helper.TouchOperationHelper;
import app.earbuds.helper.TranslationModeHelper;
import app.earbuds.helper.UniversalConfigurationHelper;
import app.earbuds.helper.VersionUpgradeHelper;

import com.google.gson.Gson;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudSettingsChangedNotification;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.bean.EarbudStatusChangedNotification;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.SimpleEarInfo;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.tws.settings.home.bean.HomeDeviceBean;
import com.vivo.tws.settings.home.utils.BrowserUtil;
import com.vivo.tws.settings.home.utils.HomeUtils;
import com.vivo.tws.settings.home.utils.ProfileSettingsUtils;
import com.vivo.tws.settings.home.widget.VivoNoiseReductionPreference;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import home.HomeFragment;

import contract.HomeView;

import app.resources2.ViewIds;

import app.util2.TwsLog;

import app.util3.EarReportUtils;
import app.util3.ThreadPool;
import app.util3.VivoUtils;

import app.bluetooth3.A2dpProfile;

import base.BasePresenter2;

import app.bitmap.BitmapUtils;

import vipc.RequestSender;
import request.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Listens for both clicks and changes on the page's preferences. Redraws caused by responses run
 * on the main looper through uiHandler, while listener calls run on whatever thread the caller
 * uses.
 */
public class HomePresenter extends BasePresenter2<HomeView>
        implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Shared by the main thread and the ThreadPool task in updateBitmapView. Read it through
     * getHomeDeviceBean, which creates an empty bean when none is held; destroy sets it to null.
     */
    private AtomicReference<HomeDeviceBean> homeDeviceBean = new AtomicReference();
    /**
     * Main-looper handler: messages 1, 2 and 3 redraw status, settings and title. It also runs
     * every MainThreadCallback and dispatchResponse runnable, so clearing it in destroy drops
     * pending work of both kinds.
     */
    private Handler uiHandler = new HomeUiHandler(this, Looper.getMainLooper());

    /**
     * Set only when the view is a HomeFragment, to its activity, and cleared in destroy. initData,
     * onViewClick, onPreferenceClick and showFeedback return early while it is null.
     */
    private Context context;
    private ProfileSettingsUtils profileHelper;
    /**
     * Cached entry for the device, looked up in initData. The smart unlock helper receives
     * whatever value it holds when that helper is first built.
     */
    private A2dpProfile cachedDevice;
    /**
     * Registered on cachedDevice at most once, in showAliasDialog, and unregistered in destroy.
     */
    private A2dpProfile.A2dpProfileListener cachedDeviceListener;

    // Handlers for Preference Click
    private TouchOperationHelper touchOperationHandler;
    private FindEarbudsHelper findEarphoneHandler;
    private PrivacyHelper privacyHandler;
    private VersionUpgradeHelper versionUpgradeHandler;
    private JoviHelper joviVoiceHandler;
    private SmartUnlockHelper smartUnlockHandler;
    private FeaturesIntroduceHelper featuresIntroduceHandler;
    private FitTestHelper earphoneFitTestHandler;
    private TranslationModeHelper translationModeHandler;
    private EarCustomSoundHelper earCustomSoundHandler;
    private UniversalConfigurationHelper universalConfigHandler;
    private KaraokeHelper ktvHandler;
    /**
     * Obtained from AppUpgradeHelper only when a context exists. While it is null, the app update
     * check in initData and the tws_application_version_upgrade click are skipped.
     */
    private AppUpgradeHelper appUpgradeManager;

    public HomePresenter(HomeView view) {
        super(view);

        // Get Activity Context
        if (view instanceof HomeFragment) {
            // getActivity returns null for a fragment that is not attached, which leaves context
            // null.
            context = ((HomeFragment) view).getActivity();
        }

        // Initialize Helpers
        profileHelper = new ProfileSettingsUtils();
        if (context != null) appUpgradeManager = AppUpgradeHelper.getInstance(context);
    }

    /**
     * Coalesces settings redraws by removing a pending message 2 before sending. Because the
     * handler reads the bean when it runs, a burst of updates gives one onEarbudSettingsChanged
     * call with the latest settings.
     */
    private void postSettingsUpdate() {
        if (uiHandler.hasMessages(2)) uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Same coalescing for message 1, which passes the whole bean to onDeviceInfoChanged.
     */
    private void postStatusUpdate() {
        if (uiHandler.hasMessages(1)) uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * Asks for the stored device's earbud information, parses the JSON answer into SimpleEarInfo
     * and reports click 10032. A null parse reports nothing, and a parse exception is only logged.
     */
    private void reportAudioEffect() {
        BluetoothDevice device = getHomeDeviceBean().getDevice();
        if (device == null) {
            TwsLog.error("HomePresenter", "reportAudioEffect failed cause null device");
            return;
        }

        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information", device.getAddress(), ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            SimpleEarInfo simpleEarInfo = new Gson().fromJson(result, SimpleEarInfo.class);
                            if (simpleEarInfo == null) {
                                return;
                            }

                            EarReportUtils.reportClick10032(simpleEarInfo);
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("HomePresenter", "parse SimpleEarInfo failed", e);
                        }
                    }
                });
    }

    /**
     * Builds event 10046 from the stored earbud status and skips while no status has arrived.
     * showFeedback calls it after each help launch.
     */
    private void reportSimpleEarInfo() {
        if (getHomeDeviceBean() == null) {
            TwsLog.debug("HomePresenter", "getHomeDeviceBean() is null");
            return;
        }
        if (getHomeDeviceBean().getEarbudStatus() == null) {
            TwsLog.debug("HomePresenter", "EarbudStatus is null");
            return;
        }
        SimpleEarInfo simpleEarInfo = SimpleEarInfo.newInstance(getHomeDeviceBean().getEarbudStatus());
        TwsLog.debug("HomePresenter", "BuildConfig.CUR_MODEL = 100");
        EarReportUtils.reportEvent10046(simpleEarInfo);
    }

    /**
     * Fetches earbud information and then reports the chosen noise mode. payload is the mode as a
     * string, and mode is the reduction model value after the -1 substitution in
     * onPreferenceChange.
     */
    private void reportSelectNoiseControlModel(String payload, int mode) {
        BluetoothDevice device = getHomeDeviceBean().getDevice();
        if (device == null) {
            TwsLog.error("HomePresenter", "reportSelectNoiseControlModel failed cause null device");
            return;
        }

        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information", device.getAddress(), ""),
                new ResponseCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            SimpleEarInfo simpleEarInfo = new Gson().fromJson(result, SimpleEarInfo.class);
                            if (simpleEarInfo == null) {
                                return;
                            }

                            // Any mode other than -1 reports type 10049 with the payload string;
                            // for example, mode 4 with payload "1" sends 10049 with "1".
                            if (mode != -1) {
                                EarReportUtils.reportType10049(simpleEarInfo, payload);
                            } else if (mode != 0) {
                                if (mode != 1) {
                                    if (mode != 2) {
                                        if (mode == 3) {
                                            EarReportUtils.reportType10050(simpleEarInfo, "10");
                                        }
                                    } else {
                                        EarReportUtils.reportType10050(simpleEarInfo, "11");
                                    }
                                } else {
                                    EarReportUtils.reportType10050(simpleEarInfo, "13");
                                }
                            } else {
                                EarReportUtils.reportType10050(simpleEarInfo, "12");
                            }
                        } catch (Exception e) {
                            TwsLog.errorWithThrowable("HomePresenter", "parse SimpleEarInfo failed", e);
                        }
                    }
                });
    }

    /**
     * Requests the config matched by the device's address and name, so device must be non-null
     * because both are read before sending. The answer is handled on the main thread.
     */
    private void requestTwsConfig(BluetoothDevice device) {
        RequestSender.send(
                RequestSender.buildConfigRequest("get_config_by_name",
                        device.getAddress(), device.getName()),
                new MainThreadCallback(uiHandler) {
                    @Override
                    public void onMainThreadResponse(String result) {
                        TwsLog.debug("HomePresenter", "GET_CONFIG_BY_NAME => onResponse:" + result);
                        try {
                            TwsConfig.TwsConfigBean data = new Gson().fromJson(result,
                                    TwsConfig.TwsConfigBean.class);

                            TwsLog.debug("HomePresenter", data == null ? "data is null" : "data is not null");
                            // A null parse leaves the config unset, but the page is still redrawn
                            // from what the bean holds, as long as HomeUtils.isDeviceExist accepts
                            // it.
                            if (data == null) {
                                TwsLog.debug("HomePresenter",
                                        "the Device GET_CONFIG_BY_NAME data is null,maybe not adaptive device");
                                if (HomeUtils.isDeviceExist(getHomeDeviceBean())) {
                                    TwsLog.info("HomePresenter", "this is no-adaptive-Device,configbean is null");
                                    postStatusUpdate();
                                }
                            } else if (HomeUtils.isDeviceExist(getHomeDeviceBean())) {
                                updateTwsConfigBean(data);
                            }

                        } catch (Exception e) {
                            TwsLog.debugWithThrowable("HomePresenter",
                                    "GET_CONFIG_BY_NAME => onResponse:", e);
                        }
                    }
                });
    }

    /**
     * Called from the device-mismatch path of handleResponse. Only a get_config command with no
     * config held triggers requestTwsConfig for the stored device; other commands do nothing, and
     * an exception is logged.
     */
    private void requestConfigBean(String command) {
        if (TextUtils.equals(command, "get_config")) {
            try {
                if (getHomeDeviceBean().getConfigBean() == null) {
                    TwsLog.info("HomePresenter", "requestConfigBean GET_CONFIG");
                    requestTwsConfig(getHomeDeviceBean().getDevice());
                }
            } catch (Exception e) {
                TwsLog.debugWithThrowable("HomePresenter", "GET_CONFIG=>", e);
            }
        }
    }

    /**
     * Tries to recover when a response names a device the bean does not match. It acts only when
     * the bean has no device and a view exists. A resumed fragment whose arguments name the same
     * device reruns setBundle and initData; any other resumed fragment closes the page, and a
     * fragment that is not resumed is left alone.
     */
    private void resetHomeDeviceBean(String device) {
        if (getHomeDeviceBean().getDevice() != null || view == null) {
            TwsLog.info("HomePresenter",
                    "resetHomeDeviceBean getHomeDeviceBean().getDevice(): " +
                            getHomeDeviceBean().getDevice() +
                            " , view == " + String.valueOf(view));
            return;
        }

        try {
            // The cast requires a HomeFragment view; with any other view the cast throws and the
            // catch below logs it.
            HomeFragment homeFragment = (HomeFragment) view;
            boolean isResumed = homeFragment.isResumed();
            Bundle arguments = homeFragment.getArguments();
            TwsLog.info("HomePresenter",
                    "resetHomeDeviceBean resumed: " + isResumed + " , arguments: " + arguments);

            if (isResumed) {
                if (arguments != null) {
                    BluetoothDevice intentDevice =
                            arguments.getParcelable("device");

                    // Same lookup order as setBundle: the parcelable device first, then a device
                    // built from the stored address string.
                    if (intentDevice == null) {
                        String deviceAddress = arguments.getString("device_address");
                        if (!TextUtils.isEmpty(deviceAddress)) {
                            intentDevice = BluetoothAdapter.getDefaultAdapter()
                                    .getRemoteDevice(deviceAddress);
                        }
                    }

                    TwsLog.info("HomePresenter", "resetHomeDeviceBean, bluetoothDevice = " + intentDevice);

                    if (intentDevice != null) {
                        // The incoming device string counts as a match if it equals either the
                        // address or the display name, the same test handleResponse uses.
                        if (TextUtils.equals(intentDevice.getAddress(), device) ||
                                TextUtils.equals(VivoUtils.getDisplayName(intentDevice),
                                        device)) {
                            TwsLog.info("HomePresenter",
                                    "resetHomeDeviceBean setBundle and initData");
                            setBundle(arguments);
                            initData();
                            return;
                        }
                    }
                }
                TwsLog.debug("HomePresenter", "resetHomeDeviceBean error");
                // Reached when the page is resumed but its arguments hold no device that matches.
                view.closePage();
            } else {
                TwsLog.info("HomePresenter", "resetHomeDeviceBean , view is not resumed");
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("HomePresenter",
                    "resetHomeDeviceBean , Exception = ", e);
        }
    }

    /**
     * Opens the rename dialog for the cached device. The first time, it registers
     * CachedDeviceListener so a later device change refreshes the title through postDeviceUpdate.
     */
    private void showAliasDialog() {
        if (cachedDevice == null) {
            TwsLog.debug("HomePresenter", "showAliasDialog mCachedDevice is null");
            return;
        }
        if (cachedDeviceListener == null) {
            cachedDeviceListener = new CachedDeviceListener();
            cachedDevice.registerCallback(cachedDeviceListener);
        }
        view.showRemoteDeviceNameDialog(cachedDevice);
    }

    /**
     * Opens help. On Android 12 (API level S) and later it opens one of four web pages, chosen by
     * night mode and by is2038. Earlier versions start a feedback intent through the view with
     * is2038 as an extra. Either way, event 10046 is reported afterwards.
     */
    private void showFeedback() {
        if (context == null) {
            TwsLog.debug("HomePresenter", "showFeedback mContext is null");
            return;
        }

        HomeDeviceBean bean = getHomeDeviceBean();
        // True only when a config bean with features is held and its device type is 2; false while
        // no config has arrived.
        boolean is2038 = bean != null &&
                bean.getConfigBean() != null &&
                bean.getConfigBean().getFeature() != null &&
                bean.getConfigBean().getDeviceType() == 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean isNight = BrowserUtil.isNightMode(context);
            String url;
            if (isNight) {
                url = is2038
                        ? "https://faq.example/faqstatic/index.html?appCode=sportheadphones&skin=night"
                        : "https://faq.example/faqstatic/index.html?appCode=tws&skin=night";
            } else {
                url = is2038
                        ? "https://faq.example/faqstatic/index.html?appCode=sportheadphones"
                        : "https://faq.example/faqstatic/index.html?appCode=tws";
            }
            BrowserUtil.openUrl(url, context);
            TwsLog.debug("HomePresenter", "isDPD2038OrDPD2038B = " + is2038 + ", isNightMode = " + isNight);
        } else {
            Intent intent = new Intent("com.vivo.tws.FEEDBACK", Uri.parse("tws://feedback"));
            intent.putExtra("is_dpd2038_or_dpd2038b", is2038);
            view.startActivitySafely(intent);
        }
        reportSimpleEarInfo();
    }

    /**
     * Only states 0 and 2 redraw the status. States 1 and 3 and any other value are only logged,
     * and nothing happens while HomeUtils.isDeviceExist rejects the bean.
     */
    private void handleConnectionState(int state) {
        String msg;

        if (!HomeUtils.isDeviceExist(getHomeDeviceBean())) return;

        switch (state) {
            case 0:
                postStatusUpdate();
                msg = "DISCONNECTED";
                break;
            case 2:
                postStatusUpdate();
                msg = "CONNECTED";
                break;
            case 1:
                msg = "CONNECTING";
                break;
            case 3:
                msg = "DISCONNECTING";
                break;
            default:
                msg = "Disconnected";
        }

        TwsLog.debug("HomePresenter", "state=" + state  + ", label:" + msg);
    }

    /**
     * Replaces the stored status and queues a coalesced status redraw; ignored while
     * HomeUtils.isDeviceExist rejects the bean.
     */
    private void updateEarbudStatus(EarbudStatus status) {

        if (!HomeUtils.isDeviceExist(getHomeDeviceBean())) return;
        getHomeDeviceBean().setEarbudStatus(status);
        postStatusUpdate();

    }

    /**
     * Stores the config only the first time; a null config, or one arriving after a config is
     * already held, changes nothing. When no bitmap has been built, the bitmap is built on the
     * ThreadPool, off the main thread, and that task posts its own redraw.
     */
    private void updateTwsConfigBean(TwsConfig.TwsConfigBean configBean) {
        if (context == null) {
            TwsLog.debug("HomePresenter", "updateTwsConfigBean mContext is null");
            return;
        }

        if (configBean == null || getHomeDeviceBean().getConfigBean() != null) {
            return;
        }

        getHomeDeviceBean().setConfigBean(configBean);
        TwsConfig.TwsConfigBean.BitmapDataBean bitmapBean = configBean.getBitmapData();
        if (getHomeDeviceBean().getBitmapBean() == null && context != null) {
            ThreadPool.getInstance().submit(() ->
                    updateBitmapView(configBean, bitmapBean));
        }
    }

    /**
     * Lazily creates the bean, so callers get an object even before setBundle stores a device or
     * after destroy clears it.
     */
    private HomeDeviceBean getHomeDeviceBean() {
        if (homeDeviceBean.get() == null) {
            homeDeviceBean.set(new HomeDeviceBean());
        }
        return homeDeviceBean.get();
    }

    /**
     * Called on the main thread by dispatchResponse.
     */
    private void handleResponse(Response response) {
        // Packets arrive as parcel data; one that does not decode into a TwsVipcPacket is logged
        // and dropped.
        TwsVipcPacket twsVipcPacket = (TwsVipcPacket) response.getParcelData(TwsVipcPacket.class);
        if (twsVipcPacket == null) {
            TwsLog.error("HomePresenter", "receive error response " + response);
            return;
        }

        String device = twsVipcPacket.getDevice();
        String command = twsVipcPacket.getCommand();

        TwsLog.debug("HomePresenter", "handleResponse command: " +
                command + ", device: " + VivoUtils.maskAddress(device));

        // A packet is handled only when its device string equals the stored device's address or
        // display name. With no stored device, or a different one, the reset path runs and the
        // command is used only to request config.
        if (getHomeDeviceBean().getDevice() == null ||
                (!TextUtils.equals(device, getHomeDeviceBean().getDevice().getAddress()) &&
                        !TextUtils.equals(device,
                                VivoUtils.getDisplayName(getHomeDeviceBean().getDevice())))) {
            TwsLog.info("HomePresenter", "handleResponse device: " +
                    device + " , getHomeDeviceBean() device: " + getHomeDeviceBean());
            resetHomeDeviceBean(device);
            requestConfigBean(command);
            return;
        }

        switch (twsVipcPacket.getCommand()) {
            // Settings notifications replace the stored settings as a whole; a null parse or null
            // settings leaves them unchanged.
            case "earbud_settings_changed":
                EarbudSettingsChangedNotification earbudSettingsChangedNotification =
                        new Gson().fromJson(
                        twsVipcPacket.getParam(),
                        EarbudSettingsChangedNotification.class);

                if (earbudSettingsChangedNotification == null) {
                    return;
                }

                EarbudSettings earbudSettings = earbudSettingsChangedNotification.getSettings();
                // A notification carries the earbud's whole settings, so it fills them in even
                // before a get_settings answer has (the earbud connected after the page opened).
                if (getHomeDeviceBean() == null || earbudSettings == null) {
                    return;
                }

                getHomeDeviceBean().setEarbudSettings(earbudSettings);
                TwsLog.info("HomePresenter",
                        "handleResponse EARBUD_SETTINGS_CHANGED earbudSettings == " + earbudSettings);
                postSettingsUpdate();
                return;

            case "connection_state_changed":
                ConnectionStateNotification connectionStateNotification =
                        new Gson().fromJson(twsVipcPacket.getParam(),
                                ConnectionStateNotification.class);

                if (connectionStateNotification != null) {
                    TwsLog.info("HomePresenter", "handleResponse CONNECTION_STATE_CHANGED notification1.getConnectionState() == " + connectionStateNotification.getConnectionState());
                    handleConnectionState(connectionStateNotification.getConnectionState());
                }
                return;

            // A null OTA state keeps the previous one, but the status is still redrawn; parse
            // errors are logged.
            case "ota_state_changed":
                try {
                    OtaState otaState =
                            new Gson().fromJson(twsVipcPacket.getParam(), OtaState.class);

                    if (HomeUtils.isDeviceExist(getHomeDeviceBean())) {
                        if (otaState != null) getHomeDeviceBean().setOtaState(otaState);
                        TwsLog.debug("HomePresenter", "handleResponse OTA_STATE_CHANGED state == " + otaState);
                        postStatusUpdate();
                    }
                    return;
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("HomePresenter", "OTA_STATE_CHANGED=>", e);
                    return;
                }

            // The status comes wrapped in a notification; a missing wrapper or a missing status is
            // ignored.
            case "earbud_status_changed":
                EarbudStatusChangedNotification earbudStatusChangedNotification =
                        new Gson().fromJson(twsVipcPacket.getParam(),
                                EarbudStatusChangedNotification.class);

                if (earbudStatusChangedNotification != null && earbudStatusChangedNotification.getStatus() != null) {
                    TwsLog.info("HomePresenter", "handleResponse EARBUD_STATUS_CHANGED notification.getStatus == " + earbudStatusChangedNotification.getStatus());
                    updateEarbudStatus(earbudStatusChangedNotification.getStatus());
                }
                return;

            // This replaces the stored status with the one parsed from the packet.
            case "get_earbud_status":
                EarbudStatus earbudStatus =
                        new Gson().fromJson(twsVipcPacket.getParam(), EarbudStatus.class);
                TwsLog.info("HomePresenter", "handleResponse GET_EARBUD_STATUS earbudStatus == " + earbudStatus);
                if (earbudStatus != null) {
                    updateEarbudStatus(earbudStatus);
                }
                return;
            default:
        }
    }

    /**
     * Posts handleResponse to the main-looper handler, so bean updates and view calls from
     * subscriptions happen on the main thread. Runnables still queued when destroy runs are
     * removed.
     */
    private void dispatchResponse(final Response response) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(response);
            }
        });
    }

    /**
     * Falls back to DISCONNECTED once destroy has cleared profileHelper.
     */
    private ProfileSettingsUtils.ConnectionState queryProfileState(BluetoothDevice device) {
        if (profileHelper == null) {
            return ProfileSettingsUtils.ConnectionState.DISCONNECTED;
        }
        return profileHelper.getConnectionState(device);
    }

    /**
     * Runs on a ThreadPool thread. The model comes from the config unless the stored earbud status
     * has attributes, whose model wins; for example, config model 1 with status model 3 builds the
     * bitmap for model 3. The bean is written from this thread, and the redraw is posted to the
     * main thread.
     */
    private void updateBitmapView(
            TwsConfig.TwsConfigBean configBean,
            TwsConfig.TwsConfigBean.BitmapDataBean bitmapDataBean) {
        BitmapUtils.init(context);
        int i = configBean.getModel();

        EarbudStatus earbudStatus = getHomeDeviceBean().getEarbudStatus();
        if ((earbudStatus != null) && earbudStatus.getAttr() != null) {
            i = getHomeDeviceBean().getEarbudStatus().getAttr().getModel();
        }

        TwsSettingsBitmapBean bitmapBean = BitmapUtils.createBitmapBean(bitmapDataBean, i);
        getHomeDeviceBean().setBitmapBean(bitmapBean);
        TwsLog.info("HomePresenter", "updateTwsConfigBean finish refreshView");
        postStatusUpdate();
    }

    /**
     * Unpairs the stored device through the profile helper and closes the page; after destroy it
     * does nothing.
     */
    public void unpairDevice() {
        if (profileHelper == null || getHomeDeviceBean() == null) {
            return;
        }

        profileHelper.unpairDevice(getHomeDeviceBean().getDevice());
        view.closePage();
    }

    /**
     * Handles row clicks only when a device is present and a context is held. Unpair always asks
     * for confirmation first. The connect row asks for confirmation only when disconnecting and
     * connects at once when not connected. viewId 7 opens the rename dialog and 9 opens help.
     */
    public void onViewClick(int viewId) {
        if (!HomeUtils.isDeviceExist(getHomeDeviceBean()) ||
                context == null) {
            TwsLog.debug("HomePresenter",
                    "onViewClick " +
                            "HomeUtils.isDeviceExist(getHomeDeviceBean()): " +
                            HomeUtils.isDeviceExist(getHomeDeviceBean()) +
                            " , mContext: " + context);
            return;
        }

        // Open a Dialog
        if (viewId == ViewIds.rl_unpair) {
            String info = HomeUtils.getDeviceInfoPrimary(getHomeDeviceBean());
            view.showUnpairDialog(info);

        } else if (viewId == ViewIds.rl_connect) {
            if (getHomeDeviceBean() != null) {
                if (getHomeDeviceBean().isConnected()) {
                    String info = HomeUtils.getDeviceInfoPrimary(getHomeDeviceBean());
                    view.showDisconnectDialog(info);
                } else {
                    toggleConnection();
                }
            }

        } else if (viewId == 7) {
            showAliasDialog();

        } else if (viewId == 9) {
            // A failure while opening help is logged and does not propagate out of the click.
            try {
                showFeedback();
            } catch (Exception e) {
                TwsLog.errorWithThrowable("HomePresenter", "startFeedbackActivity error", e);
            }
        }
    }

    /**
     * Sends each preference key to its helper, creating the helper on the first click and reusing
     * it afterwards; unknown keys return false. Helpers keep the context, and the smart_unlock and
     * ear_custom_sound helpers also keep the cachedDevice or device current when they were built.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (context == null) {
            TwsLog.debug("HomePresenter", "onPreferenceClick mContext is null");
            return false;
        }

        switch (preference.getKey()) {
            case "universal_configuration":
                if (getHomeDeviceBean() != null) {
                    if (universalConfigHandler == null) universalConfigHandler = new UniversalConfigurationHelper(context);
                    return universalConfigHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            case "jovi_voice":
                if (getHomeDeviceBean() != null) {
                    if (joviVoiceHandler == null) joviVoiceHandler = new JoviHelper(context);
                    return joviVoiceHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            case "smart_unlock":
                if (smartUnlockHandler == null) smartUnlockHandler = new SmartUnlockHelper(context, cachedDevice);
                return smartUnlockHandler.onPreferenceClick(preference, view);

            case "features_introduce":
                if (getHomeDeviceBean() != null) {
                    if (featuresIntroduceHandler == null)
                        featuresIntroduceHandler = new FeaturesIntroduceHelper(context);
                    return featuresIntroduceHandler.onPreferenceClick(preference,
                            getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            case "find_earphone":
                if (getHomeDeviceBean() != null) {
                    if (findEarphoneHandler == null)
                        findEarphoneHandler = new FindEarbudsHelper(context);
                    return findEarphoneHandler.onPreferenceClick(preference,
                            getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            // spatial_audio has no click handling here and falls through to the final return
            // false.
            case "spatial_audio":
                break;

            case "earphone_fit_test":
                if (getHomeDeviceBean() != null) {
                    if (earphoneFitTestHandler == null) earphoneFitTestHandler = new FitTestHelper(context);
                    return earphoneFitTestHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            case "translation_mode":
                if (translationModeHandler == null) translationModeHandler = new TranslationModeHelper(context);
                return translationModeHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice());

            case "privacy":
                if (getHomeDeviceBean() != null) {
                    if (privacyHandler == null) privacyHandler = new PrivacyHelper(context);
                    return privacyHandler.onPrivacyClick(preference, getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            case "version_upgrade":
                if (getHomeDeviceBean() != null) {
                    if (versionUpgradeHandler == null) versionUpgradeHandler = new VersionUpgradeHelper(context);
                    return versionUpgradeHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice(),
                            getHomeDeviceBean().getOtaState(), getHomeDeviceBean().getConfigBean());
                } else {
                    return false;
                }

            // ktv reaches the final return false only when no bean exists.
            case "ktv":
                if (getHomeDeviceBean() != null) {
                    if (ktvHandler == null) ktvHandler = new KaraokeHelper(context);
                    return ktvHandler.onPreferenceClick(preference);
                }
                break;

            case "touch_operation":
                // touch_operation needs the config's feature set, so it returns false until a
                // config has arrived.
                if (getHomeDeviceBean() != null && getHomeDeviceBean().getConfigBean() != null &&
                        getHomeDeviceBean().getConfigBean().getFeature() != null) {

                    if (touchOperationHandler == null) touchOperationHandler = new TouchOperationHelper(context);
                    return touchOperationHandler.onPreferenceClick(preference, getHomeDeviceBean().getDevice(),
                            getHomeDeviceBean().getConfigBean().getFeature().getTouchOperation(),
                            getHomeDeviceBean().getConfigBean());
                } else {
                    return false;
                }

            case "ear_custom_sound":
                if (earCustomSoundHandler == null) earCustomSoundHandler = new EarCustomSoundHelper(context, getHomeDeviceBean().getDevice());
                return earCustomSoundHandler.onPreferenceClick(preference);

            case "tws_application_version_upgrade":
                if (getHomeDeviceBean() != null && appUpgradeManager != null) {
                    return appUpgradeManager.onPreferenceClick(preference, getHomeDeviceBean().getDevice());
                } else {
                    return false;
                }

            default:
                return false;
        }

        // The result is discarded; this call only makes sure a bean exists before the click is
        // reported as unhandled.
        getHomeDeviceBean();
        return false;
    }

    /**
     * Sends earbud settings for noise reduction, earphone monitor, audio effect and spatial 3D
     * audio, and applies recording mode locally. It always returns the view's answer, which under
     * the Preference listener contract decides whether the new value is kept. Without a device,
     * only the view is consulted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (preference == null) {
            TwsLog.info("HomePresenter", "onPreferenceChange , preference == null");
            return false;
        }

        if (!HomeUtils.isDeviceExist(getHomeDeviceBean())) {
            return view.onPreferenceChange(preference, value);
        }

        TwsLog.info("HomePresenter",
                "onPreferenceChange , key == " +
                        preference.getKey() + " , newValue == " + value);

        if (TextUtils.equals(preference.getKey(), "noise_reduction")) {
            try {

                // Get the values that need to be updated.
                final int[] payload = (int[]) value;
                // value must be an int array of noise mode, reduction model and transparent
                // effect. Any other type throws a ClassCastException, which the catch below logs.
                TwsLog.debug("HomePresenter",
                        "onPreferenceChange SET_NOISE_MODE payload == " + Arrays.toString(payload));

                if (getHomeDeviceBean() != null &&
                        getHomeDeviceBean().getEarbudSettings() != null) {

                    EarbudSettings earbudSettings =
                            getHomeDeviceBean().getEarbudSettings();

                    int noiseModeConfig = earbudSettings.getNoiseModeConfig();
                    int reduceNoiseModelConfig = earbudSettings.getReduceNoiseModelConfig();
                    int transparentEffectConfig = earbudSettings.getTransparentEffectConfig();


                    // Only send when the payload differs from the current settings.
                    if (payload.length == 3 &&
                            (payload[0] != noiseModeConfig
                                    || payload[1] != reduceNoiseModelConfig
                                    || payload[2] != transparentEffectConfig)) {

                        if (payload[1] == -1) {
                            // -1 keeps the current noise reduction model.
                            payload[1] = reduceNoiseModelConfig;
                        }

                        // Builds the command string. For example, payload {1, -1, 2} with stored
                        // reduction model 4 becomes "1,4", or "1,4,2" when the preference's noise
                        // reduction version is 2 or 3.
                        StringBuilder strPayloadBuilder = new StringBuilder();
                        strPayloadBuilder
                                .append(payload[0])
                                .append(",")
                                .append(payload[1]);

                        if ((preference instanceof VivoNoiseReductionPreference) &&
                                (((VivoNoiseReductionPreference) preference).getNoiseReductionVersion() >= 2) &&
                                (((VivoNoiseReductionPreference) preference).getNoiseReductionVersion() <= 3)) {
                            strPayloadBuilder
                                    .append(",")
                                    .append(payload[2]);
                        }
                        String strPayload = strPayloadBuilder.toString();

                        // The callback reads payload after this method returns and sees the
                        // adjusted array. In the example above, it reports mode string "1" with
                        // model 4.
                        RequestSender.send(
                                RequestSender.buildSettingsRequest(
                                        "set_noise_mode",
                                        getHomeDeviceBean().getDevice().getAddress(),
                                        strPayload),
                                new ResponseCallback() {
                                    @Override
                                    public void onResponse(String result) {
                                        TwsLog.debug("HomePresenter",
                                                "onPreferenceChange SET_NOISE_MODE =>onResponse:" + result);

                                        reportSelectNoiseControlModel(String.valueOf(payload[0]), payload[1]);
                                    }
                                });
                    }
                }


            } catch (Exception e) {
                TwsLog.errorWithThrowable("HomePresenter",
                        "onPreferenceChange , updateNoisePreference", e);
            }

        } else if (TextUtils.equals(preference.getKey(), "earphone_monitor")) {

            // Earphone Monitor use the wear monitor interface.
            int newEarphoneMonitorValue = ((Boolean) value) ? 1 : 0;

            // Sent only when the new switch value differs from the stored one; true maps to 1 and
            // false to 0.
            if (getHomeDeviceBean() != null &&
                    getHomeDeviceBean().getEarbudSettings() != null &&
                    getHomeDeviceBean().getEarbudSettings().getWearMonitorSwitch() != newEarphoneMonitorValue) {
                RequestSender.send(
                        RequestSender.buildSettingsRequest(
                                "set_wear_monitor",
                                getHomeDeviceBean().getDevice().getAddress(),
                                String.valueOf(newEarphoneMonitorValue)),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                TwsLog.debug("HomePresenter",
                                        "onPreferenceChange SET_WEAR_MONITOR =>onResponse:" + result);
                            }
                        });
            }

        } else if (TextUtils.equals(preference.getKey(), "audio_effect")) {
            // The audio effect is reported and sent on every change, with no comparison against
            // the stored settings, and value is sent in its String.valueOf form.
            reportAudioEffect();
            RequestSender.send(
                    RequestSender.buildSettingsRequest(
                            "set_audio_effect",
                            getHomeDeviceBean().getDevice().getAddress(),
                            String.valueOf(value)),
                    new ResponseCallback() {
                        @Override
                        public void onResponse(String result) {
                            TwsLog.debug("HomePresenter",
                                    "onPreferenceChange SET_AUDIO_EFFECT =>onResponse:" + result);
                        }
                    });

        } else if (TextUtils.equals(preference.getKey(), "recording_mode")) {
            // Recording mode is applied through AudioManager.setParameters as a key=value string;
            // it is not sent to the earbuds.
            if (context != null) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).
                        setParameters("TWS_RECORDING_MODE=" + value);
                TwsLog.debug("HomePresenter", "set the recording mode: TWS_RECORDING_MODE=" + value);
            } else {
                TwsLog.debug("HomePresenter", "mContext is NULL, cannot set the recoding mode!");
            }

        } else if (TextUtils.equals(preference.getKey(), "spatial_audio_3d")) {
            // Like the monitor switch, this is sent only when the 1 or 0 value differs from the
            // stored spatial audio setting.
            int newValue = ((Boolean) value) ? 1 : 0;
            HomeDeviceBean bean = getHomeDeviceBean();
            if (bean != null && bean.getEarbudSettings() != null &&
                    bean.getEarbudSettings().getSpatialAudio() != newValue) {
                RequestSender.send(
                        RequestSender.buildSettingsRequest(
                                "set_spatial_audio",
                                bean.getDevice().getAddress(),
                                String.valueOf(newValue)),
                        new ResponseCallback() {
                            @Override
                            public void onResponse(String result) {
                                TwsLog.debug("HomePresenter",
                                        "onPreferenceChange SET_SPATIAL_AUDIO => onResponse:" + result);
                            }
                        });
            }
        }

        // Every key that was not rejected above ends here, including keys with no handling.
        return view.onPreferenceChange(preference, value);
    }

    /**
     * The handler is cleared first, dropping queued redraws and responses before the bean is
     * destroyed. The bean is then set to null, so a later getHomeDeviceBean call makes a fresh
     * empty one. Afterwards profileHelper and context are null, and most entry points return
     * early.
     */
    @Override
    public void destroy() {
        super.destroy();
        TwsLog.debug("HomePresenter", "destroy");

        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);

        if (cachedDevice != null) {
            if (cachedDeviceListener != null) {
                cachedDevice.unregisterCallback(cachedDeviceListener);
                cachedDeviceListener = null;
            }
        }

        if (profileHelper != null) {
            profileHelper.unregisterListeners();
            profileHelper = null;
        }

        if (homeDeviceBean != null) {
            getHomeDeviceBean().destroy();
            homeDeviceBean.set(null);
        }

        if (appUpgradeManager != null) {
            appUpgradeManager.onDestroy();
            appUpgradeManager = null;
        }

        context = null;
    }

    /**
     * Information, OTA, settings and config responses are moved onto the UI thread.
     */
    @Override
    protected void subscribeFeatures() {
        // Each of the four subscriptions uses action 2 with an empty body and forwards only
        // successful responses; failed ones are logged and dropped.
        Request.obtain("com.vivo.tws", "information_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response r) {
                TwsLog.debug("HomePresenter", "InformationFeature.SCHEMA onResponse" + r.toString());
                if (r.isSuccess()) {
                    dispatchResponse(r);
                }
            }
        });

        Request.obtain("com.vivo.tws", "ota_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response r) {
                TwsLog.debug("HomePresenter", "OtaFeature.SCHEMA onResponse" + r.toString());
                if (r.isSuccess()) {
                    dispatchResponse(r);
                }
            }
        });

        Request.obtain("com.vivo.tws", "settings_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response r) {
                TwsLog.debug("HomePresenter", "SettingsFeature.SCHEMA onResponse" + r.toString());
                if (r.isSuccess()) {
                    dispatchResponse(r);
                }
            }
        });

        Request.obtain("com.vivo.tws", "config_feature").action(2).body("").asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response r) {
                TwsLog.debug("HomePresenter", "ConfigFeature.SCHEMA onResponse" + r.toString());
                if (r.isSuccess()) {
                    dispatchResponse(r);
                }
            }
        });
    }

    /**
     * Device held in the bean; null before setBundle stores one.
     */
    public BluetoothDevice getDevice() {
        return getHomeDeviceBean().getDevice();
    }

    /**
     * Must follow setBundle, which stores the device. It looks up the cached device entry, then
     * sends the config, earbud status, settings, OTA state and OTA check requests, starts the app
     * update check and requests information for event 10055. Each answer is handled on the main
     * thread through MainThreadCallback.
     */
    public void initData() {
        if (!HomeUtils.isDeviceExist(getHomeDeviceBean()) ||
                context == null) {
            TwsLog.debug("HomePresenter",
                    "initData HomeUtils.isDeviceExist(getHomeDeviceBean()): " +
                            HomeUtils.isDeviceExist(getHomeDeviceBean()) +
                            " , mContext: " + context);
            return;
        }

        // A missing profile manager stops here, before cachedDevice is looked up or any request is
        // sent.
        if (HomeUtils.getProfileManager(context) == null) {
            TwsLog.debug("HomePresenter", "initData: getLocalBtManager return null");
            return;
        }

        BluetoothDevice bluetoothDevice = getHomeDeviceBean().getDevice();
        // cachedDevice is replaced on each initData run, including reruns from
        // resetHomeDeviceBean.
        cachedDevice = HomeUtils.getProfileManager(
                        context)
                .getCachedDeviceManager()
                .findDevice(bluetoothDevice);

        TwsLog.info("HomePresenter",
                "initData , device == " +
                        (bluetoothDevice != null ? "exist" : "none"));
        if (bluetoothDevice == null) {
            return;
        }
        TwsLog.info("HomePresenter",
                "initData , deviceName == " + bluetoothDevice.getName());
        requestTwsConfig(bluetoothDevice);

        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_status", bluetoothDevice.getAddress(), ""), new MainThreadCallback(uiHandler) {
            @Override
            public void onMainThreadResponse(String result) {
                TwsLog.debug("HomePresenter", "GET_EARBUD_STATUS => onResponse:" + result);
                try {
                    // The status is stored even when the parse yields null, which clears any
                    // earlier status.
                    getHomeDeviceBean().setEarbudStatus(new Gson().fromJson(result,
                            EarbudStatus.class));
                    if (HomeUtils.isDeviceExist(getHomeDeviceBean())
                    ) {
                        postStatusUpdate();
                    }
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("HomePresenter",
                            "GET_EARBUD_STATUS => onResponse:", e);
                }
            }
        });

        RequestSender.send(RequestSender.buildSettingsRequest("get_settings", bluetoothDevice.getAddress(), ""), new MainThreadCallback(uiHandler) {
            @Override
            public void onMainThreadResponse(String result) {
                TwsLog.debug("HomePresenter", "GET_SETTINGS => onResponse:" + result);
                try {
                    // Settings are overwritten the same way, including with null, and a settings
                    // redraw follows.
                    getHomeDeviceBean().setEarbudSettings(new Gson().fromJson(result,
                            EarbudSettings.class));

                    if (HomeUtils.isDeviceExist(getHomeDeviceBean())
                    ) {
                        postSettingsUpdate();
                    }
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("HomePresenter",
                            "GET_SETTINGS => onResponse:", e);
                }
            }
        });

        RequestSender.send(RequestSender.buildOtaRequest("get_state", bluetoothDevice.getAddress(), ""), new MainThreadCallback(uiHandler) {
            @Override
            public void onMainThreadResponse(String result) {
                TwsLog.debug("HomePresenter", "GET_STATE => onResponse:" + result);
                try {
                    OtaState otaState =
                            new Gson().fromJson(result, OtaState.class);
                    // Unlike status and settings, a null OTA state keeps the previous one.
                    if (HomeUtils.isDeviceExist(getHomeDeviceBean())
                    ) {
                        if (otaState != null) {
                            getHomeDeviceBean().setOtaState(otaState);
                        }

                        postStatusUpdate();
                    }
                } catch (Exception e) {
                    TwsLog.debugWithThrowable("HomePresenter",
                            "GET_STATE => onResponse:", e);
                }
            }
        });

        // The check's answer is only logged.
        RequestSender.send(RequestSender.buildOtaRequest("check", bluetoothDevice.getAddress(), ""), new MainThreadCallback(uiHandler) {
            @Override
            public void onMainThreadResponse(String result) {
                TwsLog.debug("HomePresenter", "CHECK => onResponse:" + result);
            }
        });

        if (appUpgradeManager != null) {
            appUpgradeManager.checkForUpdate(true);
        }

        RequestSender.send(RequestSender.buildInformationRequest("get_earbud_information",
                bluetoothDevice.getAddress(), ""), new MainThreadCallback(uiHandler) {
            @Override
            public void onMainThreadResponse(String result) {
                try {
                    SimpleEarInfo simpleEarInfo =
                            new Gson().fromJson(result, SimpleEarInfo.class);
                    if (simpleEarInfo == null) {
                        return;
                    }
                    EarReportUtils.reportEvent10055(simpleEarInfo);
                } catch (Exception e) {
                    TwsLog.errorWithThrowable("HomePresenter", "parse SimpleEarInfo failed", e);
                }
            }
        });
    }

    /**
     * A null device counts as DISCONNECTED without asking the helper.
     */
    public ProfileSettingsUtils.ConnectionState getConnectionState(
            BluetoothDevice device) {
        if (device == null) {
            return ProfileSettingsUtils.ConnectionState.DISCONNECTED;
        }

        return queryProfileState(device);
    }

    /**
     * Chooses by the stored state, not a fresh query: any state other than DISCONNECTED
     * disconnects, and DISCONNECTED connects. setBundle and
     * updateDeviceBluetoothConnectedStateChanged keep that stored state current.
     */
    public void toggleConnection() {
        TwsLog.info("HomePresenter",
                "ckick the connect/disconnect button;  "
                        + "the mProfileHelper:" + profileHelper
                        + " ;the getHomeDeviceBean():" + getHomeDeviceBean());
        if (profileHelper == null || getHomeDeviceBean() == null) {
            return;
        }
        if (getHomeDeviceBean().getBluetoothConnectedAndActive() !=
                ProfileSettingsUtils.ConnectionState.DISCONNECTED) {
            TwsLog.debug("HomePresenter", "start disconnect the device");
            profileHelper.disconnect(getHomeDeviceBean().getDevice());
        } else {
            TwsLog.debug("HomePresenter", "start connect the device");
            profileHelper.connect(getHomeDeviceBean().getDevice());
        }
    }

    /**
     * Coalesced like the other posts; message 3 refreshes the title from the bean's primary device
     * info.
     */
    public void postDeviceUpdate() {
        if (uiHandler.hasMessages(3)) uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * Resolves the page's device from the device parcelable, or else from the address string; with
     * neither, the page closes. With a context, the profile helper is initialised for the device.
     * Then the device and its current connection state go into the bean, and a title redraw is
     * queued.
     */
    public void setBundle(Bundle arguments) {
        BluetoothDevice bluetoothDevice;
        TwsLog.debug("HomePresenter", "setBundle");

        if (arguments == null) return;

        bluetoothDevice = arguments.getParcelable("device");
        TwsLog.info("HomePresenter",
                "setBundle,  bluetoothDevice EXTRA_DEVICE = " +
                        (bluetoothDevice != null ? "exist" : "none"));

        if (bluetoothDevice == null) {
            String deviceAddress = arguments.getString("device_address");
            if (!TextUtils.isEmpty(deviceAddress)) {
                bluetoothDevice = BluetoothAdapter
                        .getDefaultAdapter()
                        .getRemoteDevice(deviceAddress);
            }
            TwsLog.info("HomePresenter",
                    "setBundle,  bluetoothDevice KEY_DEVICE_ADDRESS = " +
                            (bluetoothDevice == null ? "none" : "exist"));
        }

        if (bluetoothDevice == null) {
            TwsLog.error("HomePresenter", "setBundle , bluetoothDevice == null");
            view.closePage();
            return;
        }

        // Without a context the helper is not initialised, but the device is still stored.
        if (context != null) {
            profileHelper.init(context, this, bluetoothDevice);
        }

        getHomeDeviceBean().setDevice(bluetoothDevice);
        getHomeDeviceBean().setBluetoothConnectedAndActive(
                getConnectionState(getHomeDeviceBean().getDevice()));

        postDeviceUpdate();
    }

    /**
     * When the stored state and the current state are both DISCONNECTED, nothing is redrawn.
     * Otherwise the current state is stored, and both status and settings redraws are queued.
     */
    public void updateDeviceBluetoothConnectedStateChanged() {
        if (getHomeDeviceBean() != null) {
            if (getHomeDeviceBean().getBluetoothConnectedAndActive() == ProfileSettingsUtils.ConnectionState.DISCONNECTED &&
                    getConnectionState(getHomeDeviceBean().getDevice()) == ProfileSettingsUtils.ConnectionState.DISCONNECTED) {
                TwsLog.info("HomePresenter", "updateDeviceBluetoothConnectedStateChanged disconnected");
                return;
            } else {
                getHomeDeviceBean().setBluetoothConnectedAndActive(
                        getConnectionState(getHomeDeviceBean().getDevice()));
            }
        }

        TwsLog.info("HomePresenter", "updateDeviceBluetoothConnectedStateChanged update");
        postStatusUpdate();
        postSettingsUpdate();
    }

    /**
     * Static, and holds the presenter through a WeakReference, so pending messages do not keep the
     * presenter alive; a message for a collected presenter is dropped.
     */
    private static class HomeUiHandler extends Handler {
        final WeakReference<HomePresenter> presenterRef;

        HomeUiHandler(HomePresenter presenter, Looper looper) {
            super(looper);
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            TwsLog.info("HomePresenter", "HomeUiHandler , msg.what == " + msg.what);
            HomePresenter homePresenter = presenterRef.get();
            if (homePresenter == null ||
                    homePresenter.getHomeDeviceBean() == null) {
                return;
            }
            // The bean is read when the message runs, so a coalesced message shows the latest
            // state.
            switch (msg.what) {
                case 1:
                    homePresenter.view.onDeviceInfoChanged(homePresenter.getHomeDeviceBean());
                    break;
                case 2:
                    EarbudSettings earbudSettings =
                            homePresenter.getHomeDeviceBean().getEarbudSettings();
                    homePresenter.view.onEarbudSettingsChanged(earbudSettings);
                    break;
                case 3:
                    String info = HomeUtils.getDeviceInfoPrimary(homePresenter.getHomeDeviceBean());
                    homePresenter.view.refreshTitleView(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves a response onto the handler's thread before onMainThreadResponse runs. With a null handler the
     * response is dropped without a call.
     */
    private abstract static class MainThreadCallback implements ResponseCallback {
        private Handler handler;

        public MainThreadCallback(Handler handler) {
            this.handler = handler;
        }

        public abstract void onMainThreadResponse(String result);

        @Override
        public void onResponse(final String result) {
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMainThreadResponse(result);
                    }
                });
            }
        }
    }

    /**
     * An inner class, so it can reach uiHandler, view and postDeviceUpdate; it keeps the presenter
     * referenced until destroy unregisters it.
     */
    class CachedDeviceListener implements A2dpProfile.A2dpProfileListener {
        CachedDeviceListener() {
        }

        @Override
        public void onDeviceChanged() {
            // Skips the title redraw when the handler or view is gone.
            if (uiHandler != null && view != null) {
                postDeviceUpdate();
            }
        }
    }
}
