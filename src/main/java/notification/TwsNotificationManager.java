/*
 * Builds the earbud download, upgrade, new-version, diff-version and low-battery notifications and
 * routes them to channel helpers. The static methods compose the title, message and PendingIntents
 * and cancel conflicting ids. They then call dispatchNotification on the adapter service
 * instance's notification manager, which picks the helper registered under the channel id string.
 * When that service instance is null they post nothing. Ids are shared across methods, so posting
 * an id already shown replaces that notification, and update_info preferences hold the new-version
 * throttling state.
 */
package notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.resources.OtaStrings;
import app.util2.BluetoothDeviceNames;
import app.util2.TwsLog;
import app.util3.PrefsUtils;
import app.util3.TimeUtils;
import app.util3.VivoBluetoothUtils;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.OtaState;
import com.vivo.tws.bean.TwsConfig;
import com.vivo.tws.bean.UpdateInfo;

import state.ConnectionState2;
import earphone.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class TwsNotificationManager {
    private static final String TAG = "TwsNotificationManager";

    /**
     * initHelpers creates these by reflection, so each class needs a public no-argument
     * constructor; there is one entry per channel id.
     */
    private static final Class[] helperClasses = new Class[] {
            SilentNotificationHelper.class, HeadsUpNotificationHelper.class,
    };

    /**
     * Maps channel id to helper. dispatchNotification reads it and only initHelpers fills it, so a
     * dispatch made before that finds nothing and is dropped.
     */
    private ConcurrentHashMap<String, NotificationHelper> helpers = new ConcurrentHashMap<>();

    public TwsNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Posts the upgrade progress as id 203. showUpgradeSuccess uses the same request code 18 with
     * FLAG_UPDATE_CURRENT, and the two intents differ only in extras. Both notifications therefore
     * point at one PendingIntent whose extras the latest call rewrites.
     */
    public static void showUpgradeProgress(Context context, int progress, String mAddress, int model,
                                                       OtaState state) {
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 18, mAddress,
                state, model);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context
                .getString(OtaStrings.vivo_upgrade_progress_notify_msg, Integer.valueOf(progress));
        String channel;
        // Progress 0 swaps in the prepare-install text and uses the heads-up channel so the start
        // alerts. A later value, e.g. 40, shows the progress message with 40 and updates id 203
        // quietly on the silent channel.
        if(progress == 0) {
            text = context.getString(OtaStrings.vivo_prepare_install);
            channel = "com.vivo.tws.notification.headsup";
        } else {
            channel = "com.vivo.tws.notification.silent";
        }
        // Clears 201, 202 and the diff-version 207 first; 203 is left because the post below
        // replaces it in place.
        dismissAllUpgradeNotifications();
        showNotification(channel, 203, title, text, pendingIntent);
    }

    /**
     * Replaces id 203 with the install-success text on the heads-up channel after clearing 202,
     * 206 and 101.
     */
    public static void showUpgradeSuccess(Context context, String mAddress, int model, OtaState state) {
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 18, mAddress, state, model);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context.getString(OtaStrings.successful_install_msg_whithout_name);
        dismissSuccessNotifications();
        showNotification("com.vivo.tws.notification.headsup", 203, title,
                text, pendingIntent);
    }

    /**
     * Puts title, message and content intent into the args map BaseNotificationHelper reads. No
     * auto_cancel key is put, so the helper's default of true applies and a tap removes the
     * notification. content_intent is always present, even when null.
     */
    private static void showNotification(String channel, int id, String title, String text,
                                         PendingIntent pendingIntent) {
        Logger.d(true, TAG, "showNotification", "channel=" + channel + ", id=" + id);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("title", title);
            args.put("message", text);
            args.put("content_intent", pendingIntent);
            vivoAdapterService.getNotificationManager().dispatchNotification(channel, id, args);
        }
    }

    /**
     * Same as showNotification, but the caller chooses whether a tap dismisses it, and what its
     * dismissal sends.
     */
    private static void showCancellableNotification(String channel, int id, String title,
                                                    String text, PendingIntent pendingIntent,
                                                    boolean enableCancel, PendingIntent deleteIntent) {
        Logger.d(true, TAG, "showNotification", "channel=" + channel + ", id=" + id + ", " +
                "cancel=" + enableCancel);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("title", title);
            args.put("message", text);
            args.put("content_intent", pendingIntent);
            // Both keys are put unconditionally, so a null deleteIntent still reaches
            // setDeleteIntent.
            args.put("auto_cancel", enableCancel);
            args.put("delete_intent", deleteIntent);
            vivoAdapterService.getNotificationManager().dispatchNotification(channel, id, args);
        }
    }

    /**
     * Posts id 206 on the heads-up channel with auto_cancel false, so a tap opens the upgrade
     * screen but leaves the notification up until it is cancelled by id. showNewVersion also uses
     * request code 16, so the two share one PendingIntent and the latest extras win.
     */
    public static void showInstalling(Context context, String mAddress, int model, final OtaState otaState) {
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context.getString(OtaStrings.vivo_install_in_box_notification);
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 16, mAddress, otaState, model);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("title", title);
            args.put("message", text);
            args.put("auto_cancel", false);
            args.put("content_intent", pendingIntent);
            vivoAdapterService.getNotificationManager().dispatchNotification("com.vivo.tws.notification.headsup",
                    206, args);
        }
    }

    /**
     * Cancels 207 and clears the showing flag together. Without a service instance neither
     * happens, so the flag can stay true.
     */
    private static void clearDiffVersionNotification() {
        Service vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {
            dismissNotification(207);
            setDiffVersionNotificationShowing(vivoAdapterService.getApplicationContext(), false);
        }
    }

    private static void dismissNewVersionNotification() {
        dismissNotification(201);
    }

    /**
     * Cancels the ids the download methods (202) and the upgrade methods (203) post under.
     */
    public static void dismissDownloadNotifications() {
        dismissNotification(202);
        dismissNotification(203);
    }

    /**
     * Covers 201, 202 and 207 but not 203 or 206; callers that post under 203 replace it instead.
     */
    private static void dismissAllUpgradeNotifications() {
        dismissNotification(201);
        dismissNotification(202);
        clearDiffVersionNotification();
    }

    /**
     * Checks both the instance and its notification manager for null, unlike the post paths;
     * cancelling an id that is not showing does nothing.
     */
    public static void dismissNotification(int id) {
        Logger.d(true, TAG, "dismissNotification", "id=" + id);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService && null != vivoAdapterService.getNotificationManager()){
            vivoAdapterService.getNotificationManager().cancelNotification(id);
        }

    }

    /**
     * Adds 205, the disconnect-failure id from showUpgradeFailed, to the ids
     * dismissAllNotifications clears.
     */
    public static void dismissDisconnectNotification() {
        dismissNotification(205);
        dismissAllNotifications();
    }

    /**
     * Clears 201, 202, 206, the battery id 101, and 207 with its flag; 203 and 205 stay.
     */
    public static void dismissAllNotifications() {
        dismissNotification(201);
        dismissNotification(202);
        dismissNotification(206);
        dismissNotification(101);
        clearDiffVersionNotification();
    }

    /**
     * Clears the download, installing and battery ids before the success post; 201 and 207 are
     * left alone.
     */
    private static void dismissSuccessNotifications() {
        dismissNotification(202);
        dismissNotification(206);
        dismissNotification(101);
    }

    /**
     * Starts from "device_" plus the model, e.g. model 12 gives "device_12", and replaces it with
     * the exhibit field of the model's JSON config when that parses. For a null config string Gson
     * returns null, so the dereference throws and is caught and the default stays. Malformed JSON
     * also keeps the default.
     */
    public static String getDeviceName(int model) {
        String exhibit = "device_" + String.valueOf(model);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService && null != vivoAdapterService.getConfigManager()) {
            try {
                String configString = vivoAdapterService.getConfigManager().getTwsConfigByModel(String.valueOf(model));
                Gson gson = new Gson();
                TwsConfig.TwsConfigBean twsConfig = gson.fromJson(configString, TwsConfig.TwsConfigBean.class);
                exhibit = twsConfig.getBitmapData().getExhibit();
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "getDeviceName", e);
            }
        }
        return exhibit;
    }

    /**
     * Returns an empty string when there is no service instance or no connected device, and that
     * value then fills the title's format argument.
     */
    public static String getConnectedDeviceName(int model) {
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        BluetoothDevice bluetoothDevice;
        String exhibitName = "";
        if(vivoAdapterService != null) {
            bluetoothDevice = vivoAdapterService.getDeviceManager().getConnectedDevice();
            if(bluetoothDevice != null) {
                exhibitName = BluetoothDeviceNames.getNameOfType(bluetoothDevice, 1);
            }
        }
        return exhibitName;
    }

    /**
     * Every upgrade-screen intent goes explicitly to this package with the UPGRADEUI action.
     * Extras are attached only when a default Bluetooth adapter exists. getRemoteDevice throws
     * IllegalArgumentException for a malformed address, and a null otaState serialises to the JSON
     * text "null".
     */
    private static PendingIntent createUpgradePendingIntent(Context context, int requestCode,
                                                            String address, OtaState otaState,
                                                            int model) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.vivo.tws.UPGRADEUI");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(null != defaultAdapter) {
            Bundle extra = new Bundle();
            extra.putParcelable("bt_device", defaultAdapter.getRemoteDevice(address));
            extra.putCharSequence("ota_state", new Gson().toJson(otaState));
            String exhibit = getDeviceName(model);
            extra.putString("device_exhibit", exhibit);
            intent.putExtras(extra);
        }
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT keeps the existing token for an equal intent and request code but
        // swaps in these extras. A notification already showing with the same request code then
        // opens with the new extras.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads the key that setDiffVersionNotificationShowing and NotificationReceiver write, through
     * PrefsUtils with the update_info file name.
     */
    private static boolean isDiffVersionNotificationShowing(Context context) {
        return PrefsUtils.getBooleanFromFile(context, "diff_version_notification_showing",
                false, "update_info");
    }

    private static void setDiffVersionNotificationShowing(Context context, boolean show) {
        context.getApplicationContext().getSharedPreferences("update_info", Context.MODE_PRIVATE)
                .edit().putBoolean("diff_version_notification_showing",
                show).apply();
    }

    /**
     * Throttles new-version alerts with three update_info values: the last notified version code
     * (find_version_name), the time of that alert, and whether the delayed reminder has run. A new
     * code notifies at once and resets the reminder flag. The same code notifies once more when
     * isOverThreeDays passes, which sets the flag, and after that only when isOverThirtyDays
     * passes. Every true return writes this state, so a true is recorded as shown.
     */
    private static boolean shouldNotifyNewVersion(Context context, UpdateInfo updateInfo) {
        int oldVerCode = PrefsUtils.getIntFromFile(context, "find_version_name", 0, "update_info");
        TwsLog.info(TAG, "checkUpdateSuccessfulNotify==>getVerCode=" + updateInfo.getData().getVercode
                () + ", oldVer=" + oldVerCode);
        // An unset stored code reads as 0, so the first check with any non-zero code counts as a
        // change.
        boolean versionChanged = updateInfo.getData().getVercode() != oldVerCode;
        if(versionChanged) {
            // While the diff-version notification shows, the new code is not stored, so it is
            // still seen as new once that flag clears.
            if(isDiffVersionNotificationShowing(context)) {
                TwsLog.debug(TAG, "diff version notification is showing, ignore");
                return false;
            }
            PrefsUtils.putBooleanToFile(context, "find_version_already_prompt", false, "update_info");
            PrefsUtils.putLongToFile(context, "time_stamp_find_version_notify", System
                    .currentTimeMillis(), "update_info");
            PrefsUtils.putIntToFile(context, "find_version_name", updateInfo.getData().getVercode(), "update_info");
            return true;
        }
        boolean isShow = PrefsUtils.getBooleanFromFile(context, "find_version_already_prompt", false, "update_info");
        long lastCheckTime = PrefsUtils.getLongFromFile(context,
                "time_stamp_find_version_notify", 0L, "update_info");
        TwsLog.info(TAG, "checkUpdateSuccessfulNotify==>isShow=" + isShow + ", lastCheckTime=" + lastCheckTime + ", " +
                "currentTimeMillis=" + System.currentTimeMillis());
        // When the reminder was already given and there is no thirty-day lapse, this branch falls
        // through to false without logging.
        if(isShow) {
            if(TimeUtils.isOverThirtyDays(System.currentTimeMillis(), lastCheckTime)) {
                if(isDiffVersionNotificationShowing(context)) {
                    TwsLog.debug(TAG, "diff version notification is showing, three day, ignore");
                    return false;
                }
                PrefsUtils.putLongToFile(context, "time_stamp_find_version_notify", System
                        .currentTimeMillis(), "update_info");
                PrefsUtils.putIntToFile(context, "find_version_name", updateInfo.getData().getVercode(), "update_info");
                return true;
            }
        } else if(TimeUtils.isOverThreeDays(System.currentTimeMillis(), lastCheckTime)) {
            if(isDiffVersionNotificationShowing(context)) {
                TwsLog.debug(TAG, "diff version notification is showing, thirty day, ignore");
                return false;
            }
            PrefsUtils.putBooleanToFile(context, "find_version_already_prompt", true, "update_info");
            PrefsUtils.putLongToFile(context, "time_stamp_find_version_notify", System
                    .currentTimeMillis(), "update_info");
            PrefsUtils.putIntToFile(context, "find_version_name", updateInfo.getData().getVercode(), "update_info");
            return true;
        } else {
            TwsLog.debug(TAG,
                    "find same version, not notify in three days lastCheckTime=" + lastCheckTime + ", " +
                            "oldVer=" + oldVerCode);
        }
        return false;
    }

    /**
     * Builds its own intent instead of calling createUpgradePendingIntent, adding
     * download_error_code and using request code 19, so its token is separate from the progress
     * ones. It posts under 202 and so replaces any download progress.
     */
    public static void showDownloadFailed(Context context, int errorCode, String address, int model,
                                                     final OtaState otaState) {
        Intent intent = new Intent();
        intent.putExtra("download_error_code", errorCode);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(null != defaultAdapter) {
            Bundle extra = new Bundle();
            extra.putParcelable("bt_device", defaultAdapter.getRemoteDevice(address));
            extra.putCharSequence("ota_state", new Gson().toJson(otaState));
            String exhibit = getDeviceName(model);
            extra.putString("device_exhibit", exhibit);
            intent.putExtras(extra);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.vivo.tws.UPGRADEUI");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 19, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context.getString(OtaStrings.failed_download_update_notify_msg_without_name);
        showNotification("com.vivo.tws.notification.headsup", 202, title,
                text, pendingIntent);
    }

    /**
     * Progress 0 alerts on the heads-up channel; other values update id 202 on the silent channel.
     * The new-version (201) and upgrade-progress (203) notifications are cancelled first, so only
     * the download one shows.
     */
    public static void showDownloadProgress(Context context, int progress, String address, int model,
                                                        OtaState otaState) {
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 17, address, otaState, model);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context.getString(OtaStrings.download_update_notify_msg_without_name,
                Integer.valueOf(progress));
        String channel = progress == 0 ? "com.vivo.tws.notification.headsup" :
                "com.vivo.tws.notification.silent";
        dismissNewVersionNotification();
        dismissNotification(203);
        showNotification(channel, 202, title, text, pendingIntent);
    }

    /**
     * Replaces id 202 with the success text and shares request code 17, and so its PendingIntent,
     * with showDownloadProgress.
     */
    public static void showDownloadSuccess(Context context, String address, int model, OtaState otaState) {
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 17, address, otaState, model);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(model));
        String text = context.getString(OtaStrings.download_successful_notify_message_without_name);
        showNotification("com.vivo.tws.notification.headsup", 202, title,
                text, pendingIntent);
    }

    /**
     * Names the device by serial number, then Bluetooth name, then address, checking each with
     * TextUtils.isEmpty so that null and empty both fall through.
     */
    public static void showEarbudLowBatteryNotification(Context context, int masterId, int masterBattery, int slaveBattery,
                                                        BluetoothDevice device) {
        String sn = VivoBluetoothUtils.getDeviceSn(device);
        if(TextUtils.isEmpty(sn)) {
            sn = device.getName();
        }
        String displayName = TextUtils.isEmpty(sn) ? device.getAddress() : sn;
        String title = context.getString(OtaStrings.vivo_earbud_low_battery_notification_title,
                displayName);
        // masterId picks the message: 0 shows both levels, 1 the left text with masterBattery, 2
        // the right text with slaveBattery. For example, masterId 2 with slaveBattery 15 gives the
        // right text with 15. Any other value leaves the message empty.
        String text = masterId == 0 ? context.getString(
                OtaStrings.vivo_earbud_low_battery_notification_text, Integer.valueOf(masterBattery),
                Integer.valueOf(slaveBattery)) : masterId == 1 ? context.getString(
                OtaStrings.vivo_earbud_low_battery_notification_text_left,
                Integer.valueOf(masterBattery)) : masterId == 2 ? context.getString(
                OtaStrings.vivo_earbud_low_battery_notification_text_right,
                Integer.valueOf(slaveBattery)) : "";
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("box_low_battery_action_click");
        intent.setPackage(context.getPackageName());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        // Request code 0 and FLAG_IMMUTABLE; both battery notifications build the same intents,
        // broadcasts to the battery helper's receiver, which wants the device with them: the
        // tap's click and the swipe's dismiss.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Copying and then changing the action keeps the device extra but makes the dismiss intent
        // unequal to the click one, so each gets its own PendingIntent under request code 0;
        // setFlags replaces the copied flags.
        Intent dismiss = new Intent(intent).setAction("box_low_battery_action_dismiss").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, dismiss, PendingIntent.FLAG_IMMUTABLE);
        // Posts as 101, the same id as showLowBatteryNotification, so each replaces the other.
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {
            HashMap<String, Object> args = new HashMap<>();
            args.put("title", title);
            args.put("message", text);
            args.put("content_intent", pendingIntent);
            args.put("delete_intent", deleteIntent);
            vivoAdapterService.getNotificationManager().dispatchNotification("com.vivo.tws.notification.headsup",
                    101, args);
        }
    }

    /**
     * Skips a null device or a battery of -1. The display name falls back from serial to name to
     * address, as in showEarbudLowBatteryNotification. battid 0 picks the first-battery title and
     * text, and any other value picks the base strings.
     */
    public static void showLowBatteryNotification(final Context context, int battid, int battery,
                                                  BluetoothDevice mRevTurnOnDevi) {
        if(mRevTurnOnDevi == null || battery == -1) {
            TwsLog.debug(TAG, "showEarBudsLowBatteryNotification failed, battery=" + battery);
            return;
        }
        String sn = VivoBluetoothUtils.getDeviceSn(mRevTurnOnDevi);
        if(TextUtils.isEmpty(sn)) {
            sn = mRevTurnOnDevi.getName();
        }
        if(TextUtils.isEmpty(sn)) {
            sn = mRevTurnOnDevi.getAddress();
        }
        int shortLowBattery = OtaStrings.vivo_earbud_low_battery_notification_title;
        String title = context.getString(shortLowBattery, sn);
        shortLowBattery =
                OtaStrings.vivo_earbud_low_first_battery_notification_text;
        String text = context.getString(shortLowBattery, Integer.valueOf(battery));
        if(battid == 0) {
            shortLowBattery = OtaStrings.vivo_earbud_low_battery_notification_title;
            title = context.getString(shortLowBattery, sn);
            shortLowBattery =
                    OtaStrings.vivo_earbud_low_first_battery_notification_text;
            text = context.getString(shortLowBattery, Integer.valueOf(battery));
        } else {
            shortLowBattery = OtaStrings.vivo_earbud_base_low_battery_notification_title;
            title = context.getString(shortLowBattery, sn);
            shortLowBattery =
                    OtaStrings.vivo_earbud_base_low_battery_notification_text;
            text = context.getString(shortLowBattery, Integer.valueOf(battery));
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("box_low_battery_action_click");
        intent.setPackage(context.getPackageName());
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, mRevTurnOnDevi);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Intent dismiss = new Intent(intent).setAction("box_low_battery_action_dismiss").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, dismiss, PendingIntent.FLAG_IMMUTABLE);
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(null != vivoAdapterService) {

            HashMap<String, Object> args = new HashMap<>();
            args.put("title", title);
            args.put("message", text);
            args.put("content_intent", pendingIntent);
            args.put("delete_intent", deleteIntent);
            vivoAdapterService.getNotificationManager().dispatchNotification("com.vivo.tws.notification.headsup",
                    101, args);
        }
    }

    /**
     * Posts id 207 without auto-cancel, so a tap opens the upgrade screen (request code 21, null
     * OTA state) and only a swipe or a cancel by id clears it. The flag set afterwards makes
     * shouldNotifyNewVersion return false until the receiver or clearDiffVersionNotification
     * resets it.
     */
    public static void showDiffVersionNotification(Context context, EarbudAttr earbudAttr) {
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 21, earbudAttr.getMac(),
                null, earbudAttr.getModel());
        String title = context.getString(OtaStrings.low_version_alert_title, getConnectedDeviceName(earbudAttr.getModel()));
        String text = context.getString(OtaStrings.low_version_notify_msg);
        dismissNewVersionNotification();
        // Dismissing it clears the showing flag (NotificationReceiver).
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 21, new Intent("com.vivo.DIFF_VERSION_DISSMISS")
                .setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        showCancellableNotification("com.vivo.tws.notification.headsup",
                207, title, text, pendingIntent, false, deleteIntent);
        setDiffVersionNotificationShowing(context, true);
    }

    /**
     * Returns early when the update data is missing or the device manager is not CONNECTED.
     * shouldNotifyNewVersion runs only after both guards pass, so guarded calls leave the
     * throttling state untouched.
     */
    public static void showNewVersion(Context context, UpdateInfo updateInfo, String mAddress,
                                                  int productId, OtaState otaState) {
        if(updateInfo == null || updateInfo.getData() == null) {
            TwsLog.debug(TAG, "illegal UpdateInfo");
            return;
        }
        VivoAdapterService vivoAdapterService = VivoAdapterService.getInstance();
        if(vivoAdapterService == null || vivoAdapterService.getDeviceManager().getState() != ConnectionState2.CONNECTED) {
            TwsLog.debug(TAG, "checkUpdateSuccessfulNotify fail, no device connected");
            return;
        }
        PendingIntent pendingIntent = createUpgradePendingIntent(context, 16, mAddress,
                otaState, productId);
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(productId));
        String text = context
                .getString(OtaStrings.vivo_new_version_notify, updateInfo.getData().getVersion());
        if(shouldNotifyNewVersion(context, updateInfo)) {
            showNotification("com.vivo.tws.notification.headsup",
                    201, title, text, pendingIntent);
        }
    }

    /**
     * Defaults to the install-failed text on id 203, opening the upgrade screen. Reason 4 switches
     * to the disconnect text, the system Bluetooth settings action and id 205, and cancels 203. It
     * also leaves the package unset so the settings activity outside this app can resolve. Reason
     * 9 posts nothing beyond the shared dismissals and cancels 203.
     */
    public static void showUpgradeFailed(Context context, int reason, String mAddress,
                                                     int productId, OtaState otaState) {
        int id = 203;
        Intent intent = new Intent("com.vivo.tws.UPGRADEUI");
        String title = context.getString(OtaStrings.vivo_upgrade_notification_title_new, getConnectedDeviceName(productId));
        String text = context.getString(OtaStrings.failed_install_update_notify_msg_without_name);
        if(reason == 4) {
            text = context
                    .getString(OtaStrings.failed_upgrade_disconnect_notify_without_name);
            intent.setAction("android.settings.BLUETOOTH_SETTINGS");
            id = 205;
            dismissNotification(203);
        }
        intent.putExtra("upgrade_error_code", reason);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if(null != defaultAdapter) {
            Bundle extra = new Bundle();
            extra.putParcelable("bt_device", defaultAdapter.getRemoteDevice(mAddress));
            extra.putCharSequence("ota_state", new Gson().toJson(otaState));
            String exhibit = getDeviceName(productId);
            extra.putString("device_exhibit", exhibit);
            intent.putExtras(extra);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(reason != 4) {
            intent.setPackage(context.getPackageName());
        }
        // Request code 20 appears only here; for reason 4 the action differs, so that intent gets
        // its own token.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 20, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        dismissAllUpgradeNotifications();
        if(reason != 9) {
            showNotification("com.vivo.tws.notification.headsup", id, title,
                    text, pendingIntent);
        } else {
            dismissNotification(203);
        }
    }

    /**
     * Goes straight to the system NotificationManager with the constructor's context; the static
     * dismissNotification reaches this through the service instance.
     */
    public void cancelNotification(int id) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /**
     * Creates each helper class, lets it register its channel, and keys it by channel id. A
     * failing class is logged and skipped, and dispatches to its channel are then dropped.
     * Afterwards it runs dismissDisconnectNotification, clearing 205, 201, 202, 206, 101 and 207.
     */
    public void initHelpers() {
        for(Class clazz : helperClasses) {
            try {
                NotificationHelper helper = (NotificationHelper) clazz.getConstructor().newInstance();
                helper.init(context);
                helpers.put(helper.getChannelId(), helper);
            } catch (Exception e) {
                Logger.e(true, TAG, "init", "instance " + clazz.getName() + ", failed", e);
            }
        }
        dismissDisconnectNotification();
    }

    /**
     * Calls release on each helper but keeps them mapped, so dispatchNotification still posts
     * afterwards.
     */
    public void releaseHelpers() {
        Collection<NotificationHelper> values = helpers.values();
        for(NotificationHelper helper : values) {
            helper.release();
        }
    }

    /**
     * Set once by the constructor; used for channel setup and cancelling.
     */
    private Context context;

    /**
     * A channel id with no registered helper is ignored without logging; the id passed on becomes
     * the system notification id.
     */
    public void dispatchNotification(String channelId, int id, HashMap<String, Object> args) {
        NotificationHelper helper = helpers.get(channelId);
        if(null != helper) {
            helper.showNotification(id, args);
        }
    }
}
