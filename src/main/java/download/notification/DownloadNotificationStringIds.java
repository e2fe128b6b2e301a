/*
 * Holds int ids named for download notification strings, with values consecutive from 2131755129
 * to 2131755135; only dm_noti_download_default is an inline constant, and the rest are set once in
 * the static block.
 */
package download.notification;

public final class DownloadNotificationStringIds {

    public static final int dm_noti_download_N;
    public static final int dm_noti_download_complete;

    public static final int dm_noti_download_default = 2131755131;
    public static final int dm_noti_download_failed;
    public static final int dm_noti_download_paused;
    public static final int dm_noti_unknown_title;
    public static final int dm_noti_wlan_disconnected;

    static {
        dm_noti_download_N = 2131755129;
        dm_noti_download_complete = 2131755130;
        dm_noti_download_failed = 2131755132;
        dm_noti_download_paused = 2131755133;
        dm_noti_unknown_title = 2131755134;
        dm_noti_wlan_disconnected = 2131755135;
    }

    /**
     * Private constructor blocks instantiation.
     */
    private DownloadNotificationStringIds() { }
}
