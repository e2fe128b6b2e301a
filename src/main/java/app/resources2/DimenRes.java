/*
 * Collects the dimension resource ids used from code as constants read from R.dimen. Each id
 * resolves at runtime through Resources.getDimension, getDimensionPixelSize or
 * getDimensionPixelOffset, which convert the value defined in res to pixels for the current screen
 * density.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class DimenRes {
    /**
     * No instances; only the static ids are read.
     */
    private DimenRes() {
    }

    /**
     * The _nex and _os2 widths are two separate resources, and this class does not choose between
     * them.
     */
    public static final int dialog_layout_width_nex = R.dimen.dialog_layout_width_nex;
    public static final int dialog_layout_width_os2 = R.dimen.dialog_layout_width_os2;
    public static final int preference_margin_horizontal = R.dimen.preference_margin_horizontal;
    public static final int preference_version_height = R.dimen.preference_version_height;
    public static final int text_size_16 = R.dimen.text_size_16;
    public static final int tws_features_small_padding = R.dimen.tws_features_small_padding;
    /**
     * The number in each of these names is part of the resource name only. The size it resolves to
     * comes from res, and nothing here checks that the two agree.
     */
    public static final int vivo_dp_0 = R.dimen.vivo_dp_0;
    public static final int vivo_dp_10 = R.dimen.vivo_dp_10;
    public static final int vivo_dp_11 = R.dimen.vivo_dp_11;
    public static final int vivo_dp_12 = R.dimen.vivo_dp_12;
    /**
     * Entries are sorted as text, so a name ending in 126 sits before one ending in 13; keeping
     * that order makes a name easy to find.
     */
    public static final int vivo_dp_126 = R.dimen.vivo_dp_126;
    public static final int vivo_dp_128 = R.dimen.vivo_dp_128;
    public static final int vivo_dp_13 = R.dimen.vivo_dp_13;
    public static final int vivo_dp_137 = R.dimen.vivo_dp_137;
    public static final int vivo_dp_138 = R.dimen.vivo_dp_138;
    public static final int vivo_dp_14 = R.dimen.vivo_dp_14;
    public static final int vivo_dp_144 = R.dimen.vivo_dp_144;
    public static final int vivo_dp_156 = R.dimen.vivo_dp_156;
    public static final int vivo_dp_165 = R.dimen.vivo_dp_165;
    public static final int vivo_dp_2 = R.dimen.vivo_dp_2;
    public static final int vivo_dp_20 = R.dimen.vivo_dp_20;
    public static final int vivo_dp_237 = R.dimen.vivo_dp_237;
    public static final int vivo_dp_24 = R.dimen.vivo_dp_24;
    public static final int vivo_dp_263 = R.dimen.vivo_dp_263;
    public static final int vivo_dp_264 = R.dimen.vivo_dp_264;
    public static final int vivo_dp_27 = R.dimen.vivo_dp_27;
    public static final int vivo_dp_270 = R.dimen.vivo_dp_270;
    public static final int vivo_dp_28 = R.dimen.vivo_dp_28;
    /**
     * getDimensionPixelSize rounds and keeps a non-zero value at least one pixel, while
     * getDimensionPixelOffset truncates: for 0.4 px the first gives 1 and the second gives 0.
     */
    public static final int vivo_dp_280 = R.dimen.vivo_dp_280;
    public static final int vivo_dp_284 = R.dimen.vivo_dp_284;
    public static final int vivo_dp_290 = R.dimen.vivo_dp_290;
    public static final int vivo_dp_3 = R.dimen.vivo_dp_3;
    public static final int vivo_dp_30 = R.dimen.vivo_dp_30;
    public static final int vivo_dp_314 = R.dimen.vivo_dp_314;
    public static final int vivo_dp_319 = R.dimen.vivo_dp_319;
    public static final int vivo_dp_32 = R.dimen.vivo_dp_32;
    public static final int vivo_dp_320 = R.dimen.vivo_dp_320;
    public static final int vivo_dp_324 = R.dimen.vivo_dp_324;
    public static final int vivo_dp_36 = R.dimen.vivo_dp_36;
    public static final int vivo_dp_360 = R.dimen.vivo_dp_360;
    public static final int vivo_dp_39 = R.dimen.vivo_dp_39;
    public static final int vivo_dp_4 = R.dimen.vivo_dp_4;
    public static final int vivo_dp_40 = R.dimen.vivo_dp_40;
    public static final int vivo_dp_402 = R.dimen.vivo_dp_402;
    public static final int vivo_dp_41 = R.dimen.vivo_dp_41;
    public static final int vivo_dp_42 = R.dimen.vivo_dp_42;
    public static final int vivo_dp_48 = R.dimen.vivo_dp_48;
    public static final int vivo_dp_50 = R.dimen.vivo_dp_50;
    public static final int vivo_dp_60 = R.dimen.vivo_dp_60;
    public static final int vivo_dp_70 = R.dimen.vivo_dp_70;
    public static final int vivo_dp_73 = R.dimen.vivo_dp_73;
    public static final int vivo_dp_78 = R.dimen.vivo_dp_78;
    /**
     * Removing a dimen from res drops its R field and breaks this line at compile time, so the
     * constant has to go with it.
     */
    public static final int vivo_dp_8 = R.dimen.vivo_dp_8;
}
