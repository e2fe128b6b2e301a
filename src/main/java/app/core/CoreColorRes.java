package app.core;

import com.android.vivo.tws.vivotws.R;

/**
 * Color resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class CoreColorRes {
    private CoreColorRes() {
    }

    public static final int vigour_btn_hightlight_text = R.color.vigour_btn_hightlight_text;
}
