/*
 * Holds int id constants named for download notification drawables, grouped into color, white and
 * ard8 families plus icon and status variants. Their values run consecutively from 2131231470 to
 * 2131231504 in declaration order. The class has no behavior and cannot be instantiated, so
 * callers only read its static fields.
 */
package download.notification;

public final class DownloadNotificationDrawableIds {

    /**
     * Each anim family has five numbered members, 0 through 4, whose values are consecutive.
     */
    public static final int dm_noti_download_anim_color_0 = 2131231470;
    public static final int dm_noti_download_anim_color_1 = 2131231471;
    public static final int dm_noti_download_anim_color_2 = 2131231472;
    public static final int dm_noti_download_anim_color_3 = 2131231473;
    public static final int dm_noti_download_anim_color_4 = 2131231474;
    public static final int dm_noti_download_anim_color_ard8_0 = 2131231475;
    public static final int dm_noti_download_anim_color_ard8_1 = 2131231476;
    public static final int dm_noti_download_anim_color_ard8_2 = 2131231477;
    public static final int dm_noti_download_anim_color_ard8_3 = 2131231478;
    public static final int dm_noti_download_anim_color_ard8_4 = 2131231479;
    public static final int dm_noti_download_anim_white_0 = 2131231480;
    public static final int dm_noti_download_anim_white_1 = 2131231481;
    public static final int dm_noti_download_anim_white_2 = 2131231482;
    public static final int dm_noti_download_anim_white_3 = 2131231483;
    public static final int dm_noti_download_anim_white_4 = 2131231484;
    public static final int dm_noti_download_cancel_color = 2131231485;
    public static final int dm_noti_download_cancel_white = 2131231486;
    public static final int dm_noti_download_color = 2131231487;
    public static final int dm_noti_download_color_ard8 = 2131231488;
    public static final int dm_noti_download_done_color_ard8 = 2131231489;
    public static final int dm_noti_download_error_color = 2131231490;
    public static final int dm_noti_download_error_color_ard8 = 2131231491;
    public static final int dm_noti_download_error_white = 2131231492;
    public static final int dm_noti_download_finish_color = 2131231493;
    public static final int dm_noti_download_finish_white = 2131231494;
    public static final int dm_noti_download_warning_color_ard8 = 2131231495;
    public static final int dm_noti_download_white = 2131231496;
    /**
     * Declared without an initializer, so the static block must assign it exactly once; such blank
     * finals are not compile-time constants, so callers read them at run time instead of having
     * the value inlined.
     */
    public static final int dm_noti_icon_done;
    public static final int dm_noti_icon_download;
    public static final int dm_noti_icon_error;
    public static final int dm_noti_icon_warning = 2131231500;
    public static final int dm_noti_stat_sys_complete = 2131231501;
    public static final int dm_noti_stat_sys_download = 2131231502;
    public static final int dm_noti_stat_sys_error = 2131231503;
    public static final int dm_noti_stat_sys_warning;

    static {
        // These assignments keep the value sequence unbroken: 2131231497 to 2131231499 sit between
        // dm_noti_download_white and dm_noti_icon_warning, and 2131231504 follows
        // dm_noti_stat_sys_error.
        dm_noti_icon_done = 2131231497;
        dm_noti_icon_download = 2131231498;
        dm_noti_icon_error = 2131231499;
        dm_noti_stat_sys_warning = 2131231504;
    }

    /**
     * Private so the holder cannot be instantiated.
     */
    private DownloadNotificationDrawableIds() { }
}
