/*
 * Republishes the app's dimen resource ids as constants of this package, so binding code can use
 * them without importing R. Each field holds the same id as its R counterpart. No dimension value
 * is read here; a caller resolves the id through Resources to get pixels.
 */
package app.binding;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class DimensionResources {
    private DimensionResources() {
    }

    public static final int vivo_dp_12 = R.dimen.vivo_dp_12;
    public static final int vivo_dp_120 = R.dimen.vivo_dp_120;
    public static final int vivo_dp_139 = R.dimen.vivo_dp_139;
    public static final int vivo_dp_156 = R.dimen.vivo_dp_156;
    public static final int vivo_dp_28 = R.dimen.vivo_dp_28;
    public static final int vivo_dp_30 = R.dimen.vivo_dp_30;
    public static final int vivo_dp_304 = R.dimen.vivo_dp_304;
    public static final int vivo_dp_340 = R.dimen.vivo_dp_340;
    public static final int vivo_dp_55 = R.dimen.vivo_dp_55;
    public static final int vivo_dp_6 = R.dimen.vivo_dp_6;
    public static final int vivo_dp_77 = R.dimen.vivo_dp_77;
    public static final int vivo_dp_87 = R.dimen.vivo_dp_87;
    public static final int vivo_dp_98 = R.dimen.vivo_dp_98;
}
