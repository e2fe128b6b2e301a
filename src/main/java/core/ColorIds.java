/*
 * Exposes a few color resource ids as constants of this class, so callers use them without
 * referring to the app's R class.
 */
package core;

import com.android.vivo.tws.vivotws.R;

/**
 * Color resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class ColorIds {
    /**
     * Private constructor, since the class only holds constants.
     */
    private ColorIds() {
    }

    public static final int vigour_alert_dialog_btn_del = R.color.vigour_alert_dialog_btn_del;
    public static final int vigour_alert_dialog_btn_ok = R.color.vigour_alert_dialog_btn_ok;
    public static final int vigour_alert_dialog_btn_text_cancel = R.color.vigour_alert_dialog_btn_text_cancel;
    public static final int vigour_alert_dialog_btn_text_del = R.color.vigour_alert_dialog_btn_text_del;
    public static final int vigour_btn_hightlight_text_custom = R.color.vigour_btn_hightlight_text_custom;
}
