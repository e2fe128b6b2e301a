/*
 * Fixed int constants for drawable entries, grouped in one class that cannot be instantiated.
 */
package app.res;

public final class DrawableIds {
    /**
     * Private, so the class is only used for its constants.
     */
    private DrawableIds() {
    }

    public static final int abc_vector_test = 2131231416;

    /**
     * The notification constants are consecutive integers, one apart, in the order listed.
     */
    public static final int notification_action_background = 2131231696;
    public static final int notification_bg = 2131231697;
    public static final int notification_bg_low = 2131231698;
    public static final int notification_bg_low_normal = 2131231699;
    public static final int notification_bg_low_pressed = 2131231700;
    public static final int notification_bg_normal = 2131231701;
    public static final int notification_bg_normal_pressed = 2131231702;
    public static final int notification_icon_background = 2131231703;
    public static final int notification_template_icon_bg = 2131231704;
    public static final int notification_template_icon_low_bg = 2131231705;
    public static final int notification_tile_bg = 2131231706;
    public static final int notify_panel_notification_icon_bg = 2131231707;
}
