/*
 * Copies raw resource ids from the generated R class into static constants when the class loads.
 * The private constructor keeps the holder from being instantiated.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Raw resource ids (the tutorial videos), read from the R class that aapt generates from src/main/res.
 */
public final class MiscRes {
    private MiscRes() {
    }

    /**
     * These names follow the file names under res/raw, because aapt builds the R field names from
     * those file names.
     */
    public static final int ear_nosie_control_twsdpd2039_moment = R.raw.ear_nosie_control_twsdpd2039_moment;
    public static final int earphone_fit_test = R.raw.earphone_fit_test;
    public static final int earphone_touch_press_twsdpd2039_moment = R.raw.earphone_touch_press_twsdpd2039_moment;
    public static final int earphone_touch_slide_twsdpd2039_moment = R.raw.earphone_touch_slide_twsdpd2039_moment;
    public static final int privacy_terms = R.raw.privacy_terms;
    public static final int location_terms = R.raw.location_terms;
}
