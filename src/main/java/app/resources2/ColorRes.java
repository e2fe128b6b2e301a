/*
 * Gathers the color resource ids used in code as constants copied from R.color. An id is only a
 * handle: the actual colour is read at runtime, for example through ContextCompat.getColor or
 * Resources.getColor, from whatever the res files define for the current configuration.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Color resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class ColorRes {
    /**
     * No instances; only the static ids are read.
     */
    private ColorRes() {
    }

    public static final int batteryColorLevelHighNormal = R.color.batteryColorLevelHighNormal;
    public static final int batteryColorLevelLow = R.color.batteryColorLevelLow;
    public static final int black = R.color.black;
    /**
     * The hex-like part of these names is just part of the resource name. The value that is drawn
     * comes from res, and nothing here checks it against the name.
     */
    public static final int color_878787 = R.color.color_878787;
    public static final int color_FF579CF8 = R.color.color_FF579CF8;
    public static final int color_FF595959 = R.color.color_FF595959;
    public static final int color_FF808080 = R.color.color_FF808080;
    public static final int color_FFF55353 = R.color.color_FFF55353;
    public static final int color_app = R.color.color_app;
    public static final int color_ff2d55 = R.color.color_ff2d55;
    /**
     * Names ending in rom13 are resources separate from their plain counterparts;
     * touch_operation_tab_unselected and touch_operation_tab_unselected_rom13, for example, are
     * two ids, and callers pick one.
     */
    public static final int download_button_bg_rom13 = R.color.download_button_bg_rom13;
    public static final int download_button_progress_color_rom13 = R.color.download_button_progress_color_rom13;
    public static final int map_headset_position_color = R.color.map_headset_position_color;
    public static final int map_headset_position_color_gray = R.color.map_headset_position_color_gray;
    public static final int map_mark_circle_color = R.color.map_mark_circle_color;
    public static final int ring_mode_background_unselected = R.color.ring_mode_background_unselected;
    public static final int ring_mode_text_selected = R.color.ring_mode_text_selected;
    public static final int ring_mode_text_unselected = R.color.ring_mode_text_unselected;
    public static final int touch_operation_tab_selected_rom13 = R.color.touch_operation_tab_selected_rom13;
    public static final int touch_operation_tab_unselected = R.color.touch_operation_tab_unselected;
    public static final int touch_operation_tab_unselected_rom13 = R.color.touch_operation_tab_unselected_rom13;
    /**
     * Deleting or renaming a color in res removes its R field and breaks this line at compile
     * time.
     */
    public static final int tws_privacy_cancel = R.color.tws_privacy_cancel;
    public static final int tws_privacy_positive = R.color.tws_privacy_positive;
    public static final int vigour_btn_hightlight_text = R.color.vigour_btn_hightlight_text;
    public static final int vigour_btn_hightlight_text_custom = R.color.vigour_btn_hightlight_text_custom;
    public static final int vivo_earphone_color_gray = R.color.vivo_earphone_color_gray;
}
