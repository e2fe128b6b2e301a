/*
 * Gives four color resource ids under the same names as in the resources, so other packages can
 * use them without importing R directly.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Color resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class ColorResources {
    private ColorResources() {
    }

    public static final int batteryColorLevelHighNormal = R.color.batteryColorLevelHighNormal;
    public static final int batteryColorLevelLow = R.color.batteryColorLevelLow;
    public static final int color_29e683 = R.color.color_29e683;
    public static final int color_dddddd = R.color.color_dddddd;
}
