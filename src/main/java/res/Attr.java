/*
 * Gives two attr ids as constants here, so other code can use them without importing R.
 */
package res;

import com.android.vivo.tws.vivotws.R;

/**
 * Attr resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class Attr {
    private Attr() {
    }

    public static final int materialThemeOverlay = R.attr.materialThemeOverlay;
    public static final int theme = R.attr.theme;
}
