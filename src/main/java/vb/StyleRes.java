/*
 * One style id, AnimButton, equal to the R field of that name.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Style resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int AnimButton = R.style.AnimButton;
}
