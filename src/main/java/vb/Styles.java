/*
 * One style id, MoveBoolButtonStyle, copied from R; the class cannot be instantiated.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Style resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class Styles {
    private Styles() {
    }

    public static final int MoveBoolButtonStyle = R.style.MoveBoolButtonStyle;
}
