/*
 * Gives five dimen resource ids under the same names as in the resources, so other packages can
 * use them without importing R directly.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class DimensionResources {
    private DimensionResources() {
    }

    public static final int vivo_dp_20 = R.dimen.vivo_dp_20;
    public static final int vivo_dp_32 = R.dimen.vivo_dp_32;
    public static final int vivo_dp_35 = R.dimen.vivo_dp_35;
    public static final int vivo_dp_40 = R.dimen.vivo_dp_40;
    public static final int vivo_dp_70 = R.dimen.vivo_dp_70;
}
