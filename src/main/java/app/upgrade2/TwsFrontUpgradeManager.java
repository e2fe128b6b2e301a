/*
 * Singleton that checks for an app upgrade and downloads it through MobileDataController, passes
 * the results to registered UpgradeListeners and posts status notifications. The callbacks set by
 * checkNewVersion and downloadUpgrade first update shared fields (checkResultCode, upgradeInfo,
 * upgradeReady, downloading, progress), then inform listeners, then call the notification helpers.
 * Every notification is built with one shared Notification.Builder, and notificationId remembers
 * the last one posted so the next can replace it. As a BluetoothProfileListener it tracks the
 * adapter state. Turning Bluetooth off clears notifications and stops the download, unless
 * upgradeDownloading, set by two queries sent from the constructor, is true.
 */
package app.upgrade2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth4.BluetoothProfileListener;
import app.resources2.DrawableRes;
import app.resources2.StringRes;
import app.util2.TwsLog;
import app.util3.PrefsUtils;
import app.util3.VivoUtils;

import app.upgrade3.ApkDownloadCallback;
import app.upgrade3.MobileDataController;
import app.upgrade3.UpgradeCheckCallback;
import app.upgrade3.UpgradeInfo;

import bluetooth.BluetoothStateRegistry;

import vipc.RequestSender;
import request.ResponseCallback;

/**
 * 负责检测升级及通知栏信息提示管理。
 * 在构造函数中初始化Notification
 */
public class TwsFrontUpgradeManager implements BluetoothProfileListener {

    private static final String TAG = "TwsFrontUpgradeManager";

    // 应用升级通知通道ID:
    private final String commonChannelId = "com.android.vivo.tws.upgrade.common";

    /**
     * These channel names are what the system shows in notification settings on API 26 and above;
     * showNotification posts on the common channel, and only notifyDownloadProgress uses the
     * progress channel.
     */
    private final String commonChannelName = "Channel Four";

    // 下载进度通知通道ID
    private final String progressChannelId = "com.android.vivo.tws.upgrade.progress";

    private final String progressChannelName = "Channel Five";

    /**
     * Reused for every notification, so the channel, title, content intent and style from the
     * previous notification stay on it unless the next one overwrites them.
     */
    private Notification.Builder notificationBuilder;

    private NotificationManager notificationManager;

    private Context context;

    /**
     * Result of the latest check; null before any check or when the check returned no info.
     */
    private UpgradeInfo upgradeInfo = null;

    /**
     * Stays -1 until the first check callback arrives.
     */
    private int checkResultCode = -1;

    private List<UpgradeListener> listeners;

    /**
     * True while the progress notification is active. The first progress update sets it, and a
     * successful or failed download clears it, so the next progress call rebuilds that
     * notification.
     */
    public boolean downloading;

    /**
     * Last progress value passed on to listeners; it throttles onProgress to steps of at least
     * 0.01 and is reset to 0 when a download ends.
     */
    private float downloadProgress = 0;

    /**
     * ID of the notification posted last, or -1 if none; the IDs used are 111 new version, 112
     * success, 113 failure, 114 progress and 115 disconnect.
     */
    private int notificationId = -1;

    /**
     * Stays false when there is no default adapter; afterwards only STATE_OFF and STATE_ON change
     * it.
     */
    private boolean bluetoothOff;

    /**
     * Set true by check result 7 or a successful download, and false by check result 0 or a failed
     * download.
     */
    public boolean upgradeReady = false;

    /**
     * Starts as true, so result and disconnect notifications stay hidden until
     * setAppForeground(false) is called.
     */
    private boolean appForeground = true;

    /**
     * Filled asynchronously by the responses set up in registerCallbacks; while true, turning
     * Bluetooth off leaves the MobileDataController download running.
     */
    private boolean upgradeDownloading;

    private static TwsFrontUpgradeManager instance;

    /**
     * 监听器
     */
    public interface UpgradeListener {
        /**
         * 检测升级结果返回
         *
         * @param code 检测结果
         * @param upgradeInfo 升级信息
         */
        void onCheckResult(int code, UpgradeInfo upgradeInfo);

        /**
         * 下载进度
         *
         * @param progress 进度
         */
        void onProgress(float progress);

        /**
         * 下载结束
         *
         * @param code 下载结果
         * @param fileName 文件名
         */
        void onApkDownload(int code, String fileName);

        /**
         * 蓝牙开关状态改变时
         *
         * @param bluetoothOff true 蓝牙关闭 false 蓝牙开启
         */
        void onBluetoothOffChanged(boolean bluetoothOff);
    }

    /**
     * Expects the application context, which getInstance passes. Channels and the builder are set
     * up before anything can post, and the adapter state is read before registering so later state
     * callbacks can update it.
     */
    private TwsFrontUpgradeManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannels();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            bluetoothOff = !adapter.isEnabled();
        }

        BluetoothStateRegistry.register(this);

        // 查询是否正在下载耳机升级包
        registerCallbacks();
    }

    private Intent createUpgradeUiIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.vivo.tws.APPLICATION_UPGRADEUI");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to this package keeps the action from resolving to another app's
        // activity.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private PendingIntent createDefaultPendingIntent() {
        Intent intent = createUpgradeUiIntent();
        // Both PendingIntent helpers use request code 0 with FLAG_UPDATE_CURRENT, so they share
        // one PendingIntent whose extras each new call replaces; every notification still holding
        // it opens the screen with the latest extras.
        PendingIntent pendingIntent = PendingIntent
            .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    private PendingIntent createErrorPendingIntent(int code) {
        Intent intent = createUpgradeUiIntent();
        intent.putExtra("download_error_code", code);
        PendingIntent pendingIntent = PendingIntent
            .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * 获取最新的升级信息
     */
    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * 检查升级时回调的结果
     */
    public int getCheckResultCode() {
        return checkResultCode;
    }

    /**
     * 获取蓝牙是否关闭的状态
     */
    public boolean isBluetoothOff() {
        return bluetoothOff;
    }

    /**
     * 删除监听
     *
     * @param listener 要删除的监听
     */
    public void removeListener(UpgradeListener listener) {
        // Null-safe before the first addListener; List.remove drops only the first occurrence.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 设置当前前后台
     *
     * @param appForeground 是否在前台
     */
    public void setAppForeground(boolean appForeground) {
        // Read only when deciding whether result and disconnect notifications are shown; the
        // progress notification ignores it.
        this.appForeground = appForeground;
    }

    /**
     * 设置当前进度
     *
     * @param progress 当前进度
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * 获取当前进度
     *
     * @return 当前下载进度
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Separate from downloadProgress: it holds the latest value given to notifyDownloadProgress or
     * setProgress and is not reset when a download ends.
     */
    float progress = 0.0f;

    /**
     * 单例模式
     *
     * @param context 上下文
     * @return 实例
     */
    public static TwsFrontUpgradeManager getInstance(Context context) {
        // Double-checked locking. The application context is stored so the singleton does not hold
        // an activity, and any context passed after the first creation is ignored.
        if (instance == null) {
            synchronized (TwsFrontUpgradeManager.class) {
                if (instance == null) {
                    instance = new TwsFrontUpgradeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 添加监听
     *
     * @param listener 升级OR蓝牙监听
     */
    public void addListener(UpgradeListener listener) {
        // Created lazily; a listener added twice is called twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * ACL, A2DP and headset events are only logged; only onAdapterStateChanged changes any state
     * here.
     */
    @Override
    public void onAclDisconnected(BluetoothDevice device) {
        TwsLog.debug(TAG, "handleAclDisconnected");
    }

    @Override
    public void onAclConnected(BluetoothDevice device) {
        TwsLog.debug(TAG, "handleAclConnected");
    }

    @Override
    public void onA2dpStateChanged(BluetoothDevice device, int state) {
        TwsLog.debug(TAG, "handleA2dpStateChanged: " + state);
    }

    @Override
    public void onHeadsetStateChanged(BluetoothDevice device, int state) {
        TwsLog.debug(TAG, "handleHeadsetStateChanged: " + state);
    }

    @Override
    public void onAdapterStateChanged(int state) {
        TwsLog.debug(TAG, "handleBluetoothStateChanged: " + state);
        // Intermediate states such as STATE_TURNING_OFF leave the flag unchanged, but listeners
        // are still told its current value.
        if (state == BluetoothAdapter.STATE_OFF) {
            bluetoothOff = true;
        } else if (state == BluetoothAdapter.STATE_ON) {
            bluetoothOff = false;
        }

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onBluetoothOffChanged(bluetoothOff);
            }
        }

        // Listeners hear the change first; only after switching off are notifications cleared and
        // a background disconnect notice possibly posted.
        if (bluetoothOff) {
            handleBluetoothOff();
            notifyDisconnected();
        }
    }

    private void handleBluetoothOff() {
        // cancelAll removes every notification this app has posted, not just the tracked one, but
        // runs only once something has been posted here.
        if (bluetoothOff && notificationManager != null && notificationId != -1) {
            notificationManager.cancelAll();
        }

        // While the remote side reports an upgrade download, the download is left running;
        // otherwise the download for the package named below is stopped.
        if (upgradeDownloading) {
            return;
        }

        MobileDataController.getInstance(context).stopDownload("com.android.vivo.tws.vivotws");
    }

    private void createNotificationChannels() {
        // Channels exist only from API 26 on. The common channel has high importance and public
        // lock-screen visibility; the progress channel has low importance, which plays no sound,
        // and private visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // app 升级的通道
            NotificationChannel commonChannel = new NotificationChannel(commonChannelId,
                commonChannelName, NotificationManager.IMPORTANCE_HIGH);
            commonChannel.enableLights(true);

            commonChannel.setLightColor(Color.RED);
            commonChannel.setShowBadge(true); // 设置桌面图标显示状态
            commonChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // 升级进度的通道
            NotificationChannel progressChannel = new NotificationChannel(progressChannelId,
                progressChannelName, NotificationManager.IMPORTANCE_LOW);
            progressChannel.enableLights(true);
            progressChannel.setLightColor(Color.RED);
            progressChannel.setShowBadge(true); // 设置桌面图标显示状态
            progressChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(commonChannel);
            notificationManager.createNotificationChannel(progressChannel);
        }

        // On API 26 and above a builder must name a channel; showNotification and
        // notifyDownloadProgress switch it per notification later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 大于等于26的需要自定义通道
            notificationBuilder = new Notification.Builder(context, commonChannelId);
        } else {
            // 默认发布通道
            notificationBuilder = new Notification.Builder(context);
        }
        // The extras and small icon are set once here and carried by every notification built
        // later.
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", DrawableRes.ic_vivo_earphone);
        notificationBuilder.setExtras(bundle)
            .setSmallIcon(DrawableRes.ic_vivo_earphone_top);
    }

    private void registerCallbacks() {
        // One-shot config query. Boolean.parseBoolean treats anything but "true" (ignoring case),
        // null included, as not downloading.
        RequestSender.sendRequest(
            RequestSender.buildConfigRequest("is_tws_upgrade_downloading", "",
                ""), new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    TwsLog.info(TAG, "IS_TWS_UPGRADE_DOWNLOADING => onResponse:" + response);
                    upgradeDownloading = Boolean.parseBoolean(response);
                }
            });

        // Subscription that also updates upgradeDownloading from successful packets whose command
        // is is_tws_upgrade_downloading; failed responses, null packets and other commands leave
        // it unchanged.
        Request.obtain("com.vivo.tws", "config_feature")
            .action(0x02)
            .body("")
            .asyncCall()
            .onSubscribe(new Subscriber() {
                @Override
                public void onResponse(Response response) {
                    TwsLog.info(TAG, "onResponse" + response.toString());
                    if (response.isSuccess()) {
                        TwsVipcPacket packet = response.getParcelData(TwsVipcPacket.class);
                        if (packet == null) {
                            TwsLog.debug(TAG, "handleResponse, packet is null");
                            return;
                        }
                        String device = packet.getDevice();
                        String command = packet.getCommand();
                        TwsLog.info(TAG, "command:" + command + ", device:" + VivoUtils.maskAddress(device));
                        if ("is_tws_upgrade_downloading".equals(command)) {
                            String param1 = packet.getParam();
                            TwsLog.info(TAG, "IS_TWS_UPGRADE_DOWNLOADING => onResponse:" + param1);
                            upgradeDownloading = Boolean.parseBoolean(param1);
                        }
                    }
                }
            });
    }

    private void showNotification(String msg, int id, int errorCode) {
        // Switches the shared builder back to the common channel, since a progress notification
        // may have left it on the progress one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(commonChannelId);
        }
        notificationBuilder.setContentTitle(context.getString(StringRes.tws_application_version_upgrade_title))
            .setContentText(msg)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setStyle(new Notification.BigTextStyle().bigText(msg));
        PendingIntent pendingIntent;
        // -1 means no error extra; any other value, including 1 for success, is sent as
        // download_error_code.
        if (errorCode == -1) {
            pendingIntent = createDefaultPendingIntent();
        } else {
            pendingIntent = createErrorPendingIntent(errorCode);
        }
        notificationBuilder.setContentIntent(pendingIntent);
        // The last tracked notification is cancelled before posting, so the new one replaces it on
        // screen.
        notificationManager.cancel(notificationId);
        notificationManager.notify(id, notificationBuilder.build());
        notificationId = id;
    }

    private void notifyCheckResult(int resultCode) {
        TwsLog.debug(TAG, "notifyCheckResult: code == " + resultCode);

        // The default of -1 lets the first check pass the one-day gate. Example: last notice at
        // time T, a check at T+23h returns early, and one at T+25h continues.
        long lastNotifyTime = PrefsUtils.getUpdaterLong(context, "tws_app_upgrade_notify_one_day", -1);
        long now = System.currentTimeMillis();
        // 一天内只提示一次
        if (now - lastNotifyTime < 1000 * 60 * 60 * 24) {
            return;
        }
        int id = -1;
        boolean success = false;
        String msg = "";
        // Only result codes 0, 5 and 7 can lead to a notice; any other code returns at the next
        // check.
        switch (resultCode) {
            case 0:
            case 5:
            case 7:
                success = true;
                break;
        }
        if (!success) {
            return;
        }

        // 提示新的升级包
        if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getVersionName())) {
            msg = context.getString(StringRes.vivo_tws_app_new_version_notify,
                upgradeInfo.getVersionName());
            id = 111;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The timestamp is saved only once a message exists, so a result without a version name
        // does not use up the day's notice.
        PrefsUtils.putUpdaterLong(context, "tws_app_upgrade_notify_one_day", now);

        showNotification(msg, id, -1);
    }

    private void notifyDisconnected() {
        // The tracked notification is always dropped; a replacement is posted only when the app is
        // in the background and a progress notification was active.
        notificationManager.cancel(notificationId);

        if (appForeground) {
            return;
        }

        if (!downloading) {
            return;
        }

        showNotification("连接断开，已停止下载", 115, 0);
    }

    private void notifyDownloadFailed(int error) {
        // Clearing downloading makes the next progress callback start a fresh progress
        // notification.
        downloading = false;
        notificationManager.cancel(notificationId);
        if (appForeground) {
            return;
        }

        // Skipped while Bluetooth is off, as well as in the foreground.
        if (bluetoothOff) {
            return;
        }

        showNotification(
            context.getString(StringRes.failed_download_update_notify_msg_without_name),
            113, 0);
    }

    private void notifyDownloadSuccess() {
        downloading = false;
        notificationManager.cancel(notificationId);

        if (appForeground) {
            return;
        }

        if (bluetoothOff) {
            return;
        }

        // Error code 1 goes into the intent, so the screen receives download_error_code 1 for a
        // success.
        showNotification(
            context.getString(StringRes.download_successful_notify_message_without_name),
            112, 1);
    }

    private void notifyDownloadProgress(float progress) {
        // progress is a fraction; for example 0.427 becomes 42 in the text, since the cast
        // truncates.
        int progressInt = (int) (progress * 100);

        setProgress(progress);

        TwsLog.debug(TAG, "notifyTwsAppDownloadProgress: " + progressInt);
        String msg = context
            .getString(StringRes.download_update_notify_msg_without_name, progressInt);
        notificationBuilder.setContentText(msg)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setStyle(new Notification.BigTextStyle().bigText(msg));
        // The first update of a download sets the progress channel, the title and an intent with
        // code 2, and makes 114 the tracked ID; later updates change only the text and time on the
        // shared builder.
        if (!downloading) {
            notificationManager.cancel(notificationId);

            PendingIntent pendingIntent = createErrorPendingIntent(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(progressChannelId);
            }

            notificationBuilder.setContentTitle(
                context.getString(StringRes.tws_application_version_upgrade_title))
                .setContentIntent(pendingIntent);

            notificationId = 114;
            downloading = true;
        }

        // Always posted under 114, so each update replaces the previous progress notice;
        // appForeground and bluetoothOff are not checked here.
        notificationManager.notify(114,
            notificationBuilder.build());
    }

    /**
     * 取消通知栏信息，下载进度通知除外
     */
    public void cancelNotification() {
        if (notificationManager != null && notificationId != -1) {
            // The progress notification 114 is left in place.
            if (notificationId != 114) {
                notificationManager.cancel(notificationId);
            }
        }
    }

    private boolean isUpgradeEnabled() {
        // Always true, so the guards in checkNewVersion and downloadUpgrade never stop a call.
        return true;
    }

    /**
     * 检测新版本
     *
     * @param needNotify 是否需要通知
     * @param packageName 包名
     */
    public void checkNewVersion(boolean needNotify, String packageName) {
        if (!isUpgradeEnabled()) {
            return;
        }

        TwsLog.debug(TAG, "checkTwsAppNewVersion PKG NAME == " + packageName);
        MobileDataController.getInstance(context).checkUpgrade(packageName, new UpgradeCheckCallback() {
            @Override
            public void onCheckUpgrade(int resultCode, UpgradeInfo mInfo) {
                // The level -1 and the text "latest version" are used only for the log line when
                // no info comes back.
                int level;
                String log;
                if (mInfo != null) {
                    log = mInfo.getVersionName();
                    level = mInfo.getLevel();
                } else {
                    log = "latest version";
                    level = -1;
                }

                TwsLog.debug(TAG, "onCheckUpgrade code: " + resultCode + ", upgrade info: "
                    + log + " level=" + level);

                // Stored before listeners run, so getCheckResultCode and getUpgradeInfo already
                // return this result inside onCheckResult.
                checkResultCode = resultCode;
                upgradeInfo = mInfo;

                // Code 0 hands the new version to handleNewVersion and clears upgradeReady; code 7
                // sets it; other codes leave it unchanged.
                if (resultCode == 0) {
                    MobileDataController.getInstance(context).handleNewVersion(context, packageName);
                    upgradeReady = false;
                }
                if (7 == resultCode) {
                    upgradeReady = true;
                }

                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onCheckResult(resultCode, mInfo);
                    }
                }

                // Still subject to the code filter and the one-day gate in notifyCheckResult.
                if (needNotify) {
                    notifyCheckResult(resultCode);
                }
            }
        });
    }

    public void downloadUpgrade(String packageName) {
        if (!isUpgradeEnabled()) {
            return;
        }

        MobileDataController.getInstance(context).downloadApk(packageName, new ApkDownloadCallback() {
            @Override
            public void onApkDownload(int resultCode, String fileName) {
                TwsLog.debug(TAG, "onApkDownload code == " + resultCode);

                // Listeners get the raw code before any state changes, so upgradeReady still holds
                // its old value during their callback.
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onApkDownload(resultCode, fileName);
                    }
                }

                // Code 0 counts as success and the listed codes as failure; any other code changes
                // no field and posts nothing.
                switch (resultCode) {
                    case 0:
                        upgradeReady = true;
                        notifyDownloadSuccess();
                        downloadProgress = 0;
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        upgradeReady = false;
                        downloadProgress = (float) 0;

                        notifyDownloadFailed(resultCode);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onProgress(float progress) {
                // Progress is forwarded only after it has grown by at least 0.01 since the last
                // forwarded value. For example, with 0.25 forwarded, 0.255 is dropped, while 0.27
                // is passed on and becomes the new base.
                float currProgress = progress - downloadProgress;
                if (currProgress >= 0.01) {
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onProgress(progress);
                        }
                    }

                    TwsLog.debug(TAG, "onProgress progress == " + progress);

                    notifyDownloadProgress(progress);
                    downloadProgress = progress;
                }
            }
        });
    }
}
