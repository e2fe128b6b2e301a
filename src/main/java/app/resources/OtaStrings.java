/*
 * Exposes upgrade, download, install and battery-notification string ids as constants, each copied
 * from the matching R.string field when the class initializes. Callers turn an id into text with
 * Context.getString or Resources.getString, which picks the translation for the current locale.
 */
package app.resources;

import com.android.vivo.tws.vivotws.R;

/**
 * String resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class OtaStrings {
    /**
     * The constructor is private: only the static ids are used, never an instance.
     */
    private OtaStrings() {
    }

    /**
     * Renaming or deleting a string in res removes its R field and stops this line from compiling,
     * so edits to res and to this class go together.
     */
    public static final int device_disconnected_when_upgrade_message_with_file_new = R.string.device_disconnected_when_upgrade_message_with_file_new;
    public static final int download_successful_notify_message_without_name = R.string.download_successful_notify_message_without_name;
    public static final int download_update_notify_msg_without_name = R.string.download_update_notify_msg_without_name;
    public static final int failed_download_update_notify_msg_without_name = R.string.failed_download_update_notify_msg_without_name;
    public static final int failed_install_update_notify_msg_without_name = R.string.failed_install_update_notify_msg_without_name;
    /**
     * The resource build assigns the ids, and they can change between builds, so an id saved by an
     * earlier build may point at another string or at none.
     */
    public static final int failed_upgrade_disconnect_notify_without_name = R.string.failed_upgrade_disconnect_notify_without_name;
    public static final int failed_upgrade_message_battery_low_new = R.string.failed_upgrade_message_battery_low_new;
    public static final int failed_upgrade_message_host_battery_low_for_pad_and_device = R.string.failed_upgrade_message_host_battery_low_for_pad_and_device;
    public static final int failed_upgrade_message_host_device_battery_low_for_pad_and_device = R.string.failed_upgrade_message_host_device_battery_low_for_pad_and_device;
    public static final int failed_upgrade_message_in_calling_new = R.string.failed_upgrade_message_in_calling_new;
    /**
     * Whether a string takes format arguments depends on its text in res. getString(id, args)
     * fills the placeholders and ignores any extra arguments.
     */
    public static final int go_to_upgrade = R.string.go_to_upgrade;
    public static final int low_version_alert_msg_new = R.string.low_version_alert_msg_new;
    public static final int low_version_alert_title = R.string.low_version_alert_title;
    public static final int low_version_notify_msg = R.string.low_version_notify_msg;
    public static final int re_download_message = R.string.re_download_message;
    public static final int successful_install_msg_whithout_name = R.string.successful_install_msg_whithout_name;
    /**
     * The battery ids come as title and text pairs, plus left and right text variants; callers
     * choose which one is shown, not this class.
     */
    public static final int vivo_earbud_base_low_battery_notification_text = R.string.vivo_earbud_base_low_battery_notification_text;
    public static final int vivo_earbud_base_low_battery_notification_title = R.string.vivo_earbud_base_low_battery_notification_title;
    public static final int vivo_earbud_low_battery_notification_text = R.string.vivo_earbud_low_battery_notification_text;
    public static final int vivo_earbud_low_battery_notification_text_left = R.string.vivo_earbud_low_battery_notification_text_left;
    public static final int vivo_earbud_low_battery_notification_text_right = R.string.vivo_earbud_low_battery_notification_text_right;
    public static final int vivo_earbud_low_battery_notification_title = R.string.vivo_earbud_low_battery_notification_title;
    public static final int vivo_earbud_low_first_battery_notification_text = R.string.vivo_earbud_low_first_battery_notification_text;
    /**
     * Every id is an untyped int, so passing one of these where a layout or color id is expected
     * compiles and fails only when the resource is looked up.
     */
    public static final int vivo_install_box_low_battery_toast = R.string.vivo_install_box_low_battery_toast;
    public static final int vivo_install_in_box_notification = R.string.vivo_install_in_box_notification;
    public static final int vivo_install_in_box_toast = R.string.vivo_install_in_box_toast;
    public static final int vivo_new_version_notify = R.string.vivo_new_version_notify;
    public static final int vivo_prepare_install = R.string.vivo_prepare_install;
    public static final int vivo_upgrade_complete_ok = R.string.vivo_upgrade_complete_ok;
    public static final int vivo_upgrade_notification_title_new = R.string.vivo_upgrade_notification_title_new;
    /**
     * The ids are listed alphabetically; a new one can go anywhere, because the order has no
     * effect on the values.
     */
    public static final int vivo_upgrade_progress_notify_msg = R.string.vivo_upgrade_progress_notify_msg;
}
