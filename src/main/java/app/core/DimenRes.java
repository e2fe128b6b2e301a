package app.core;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class DimenRes {
    private DimenRes() {
    }

    public static final int dialog_layout_width_nex = R.dimen.dialog_layout_width_nex;
    public static final int dialog_layout_width_os2 = R.dimen.dialog_layout_width_os2;
    public static final int dialog_margin_bottom = R.dimen.dialog_margin_bottom;
}
