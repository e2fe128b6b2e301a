/*
 * Ten dimen ids for the moveboolbutton control, copied from R. They cover the background's off
 * width, off height and on height (there is no on width), a radius's begin and end x, and the
 * outer ring size. They also cover the thumb's largest and smallest radius and a feedback radius
 * for the thumb when off and when on.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Dimen resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class Dimens {
    private Dimens() {
    }

    public static final int moveboolbutton_bg_off_height = R.dimen.moveboolbutton_bg_off_height;
    public static final int moveboolbutton_bg_off_width = R.dimen.moveboolbutton_bg_off_width;
    public static final int moveboolbutton_bg_on_height = R.dimen.moveboolbutton_bg_on_height;
    public static final int moveboolbutton_radius_beginX = R.dimen.moveboolbutton_radius_beginX;
    public static final int moveboolbutton_radius_endX = R.dimen.moveboolbutton_radius_endX;
    public static final int moveboolbutton_ring_size_outer = R.dimen.moveboolbutton_ring_size_outer;
    public static final int moveboolbutton_thumb_maxR = R.dimen.moveboolbutton_thumb_maxR;
    public static final int moveboolbutton_thumb_minR = R.dimen.moveboolbutton_thumb_minR;
    public static final int moveboolbutton_thumb_off_feedback_radius = R.dimen.moveboolbutton_thumb_off_feedback_radius;
    public static final int moveboolbutton_thumb_on_feedback_radius = R.dimen.moveboolbutton_thumb_on_feedback_radius;
}
