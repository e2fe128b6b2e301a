/*
 * Holds style ids copied from R.style. A style id takes effect only when it is passed as a theme,
 * for example to setTheme before the content view is inflated, or to a Dialog constructor.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Style resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class DialogTheme {
    private DialogTheme() {
    }

    public static final int AppTheme_Home = R.style.AppTheme_Home;
    public static final int AppTheme_Home_NEX = R.style.AppTheme_Home_NEX;
    public static final int AppTheme_TouchOperation = R.style.AppTheme_TouchOperation;
    public static final int AppTheme_TouchOperation_OS2 = R.style.AppTheme_TouchOperation_OS2;
    public static final int BottomDialog = R.style.BottomDialog;
    public static final int CompetingPhoneBottomDialog = R.style.CompetingPhoneBottomDialog;
}
