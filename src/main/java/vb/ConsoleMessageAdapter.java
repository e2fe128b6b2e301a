/*
 * Holds just two anim ids, copied from R: the interpolator resources for a button's touch-down and
 * touch-up.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Anim resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class ConsoleMessageAdapter {
    private ConsoleMessageAdapter() {
    }

    public static final int vigour_button_touch_down_interpolator = R.anim.vigour_button_touch_down_interpolator;
    public static final int vigour_button_touch_up_interpolator = R.anim.vigour_button_touch_up_interpolator;
}
