/*
 * Republishes string resource ids as constants of this package, each equal to its R.string entry,
 * so binding code can refer to them without importing R. Only ids are held; the caller resolves
 * the text, including any format arguments, through Resources.
 */
package app.binding;

import com.android.vivo.tws.vivotws.R;

/**
 * String resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class StringResources {
    private StringResources() {
    }

    public static final int failed_dismiss_keyguard = R.string.failed_dismiss_keyguard;
    public static final int pair_dialog_features = R.string.pair_dialog_features;
    public static final int pair_dialog_press_base_button = R.string.pair_dialog_press_base_button;
    /**
     * The base-button prompt comes as a plain, a dpd2038 and a normal variant; these constants
     * only carry the ids, and picking one is left to the caller.
     */
    public static final int pair_dialog_press_base_button_dpd2038 = R.string.pair_dialog_press_base_button_dpd2038;
    public static final int pair_dialog_press_base_button_normal = R.string.pair_dialog_press_base_button_normal;
    public static final int tws_pair_dialog_connect = R.string.tws_pair_dialog_connect;
    public static final int tws_pair_dialog_connecting = R.string.tws_pair_dialog_connecting;
    public static final int tws_pair_dialog_not_connect = R.string.tws_pair_dialog_not_connect;
    public static final int tws_pair_dialog_press_base_button = R.string.tws_pair_dialog_press_base_button;
    public static final int tws_pair_dialog_unlock_connect = R.string.tws_pair_dialog_unlock_connect;
    /**
     * The field keeps the resource name exactly as spelled, so it stays equal to its R entry.
     */
    public static final int tws_pari_battery_num = R.string.tws_pari_battery_num;
    public static final int vivo_tws_noise_control = R.string.vivo_tws_noise_control;
    public static final int vivo_tws_noise_control_desc_new = R.string.vivo_tws_noise_control_desc_new;
    public static final int vivo_tws_quick_operation = R.string.vivo_tws_quick_operation;
    public static final int vivo_tws_quick_operation_desc_new = R.string.vivo_tws_quick_operation_desc_new;
    public static final int vivo_tws_skip = R.string.vivo_tws_skip;
    public static final int vivo_tws_volume_adjustment = R.string.vivo_tws_volume_adjustment;
    public static final int vivo_tws_volume_adjustment_desc_new = R.string.vivo_tws_volume_adjustment_desc_new;
}
