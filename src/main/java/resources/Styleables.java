/*
 * Holds two styleable groups, CommonListPreference and Preference, copied from R. Each int[] lists
 * attribute ids to pass to obtainStyledAttributes, and each int after it is an index into the
 * TypedArray that call returns. For example, Preference_android_layout picks the layout attribute
 * out of a Preference array.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Styleable resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class Styleables {
    private Styleables() {
    }

    public static final int[] CommonListPreference = R.styleable.CommonListPreference;
    public static final int CommonListPreference_dialogItemDesc = R.styleable.CommonListPreference_dialogItemDesc;
    public static final int CommonListPreference_summaryEx = R.styleable.CommonListPreference_summaryEx;
    public static final int[] Preference = R.styleable.Preference;
    public static final int Preference_allowDividerAbove = R.styleable.Preference_allowDividerAbove;
    public static final int Preference_allowDividerBelow = R.styleable.Preference_allowDividerBelow;
    public static final int Preference_android_layout = R.styleable.Preference_android_layout;
}
