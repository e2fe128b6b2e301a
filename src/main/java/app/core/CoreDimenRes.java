package app.core;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class CoreDimenRes {
    private CoreDimenRes() {
    }

    public static final int dialog_layout_width_os2 = R.dimen.dialog_layout_width_os2;
}
