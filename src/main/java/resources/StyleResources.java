/*
 * Gives one style resource id as a constant, without importing R.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Style resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class StyleResources {
    private StyleResources() {
    }

    public static final int Vigour_Widget_VProgressBar = R.style.Vigour_Widget_VProgressBar;
}
