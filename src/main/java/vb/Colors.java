/*
 * Each part of one switch drawing (background, ring and thumb) has a begin color and an end color,
 * and each of those has a plain and a _dark variant, giving 3 × 2 × 2 = 12 ids. The constants only
 * copy ids from R. Nothing here picks between the plain and dark variants; that choice is left to
 * the code that reads them.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Color resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class Colors {
    private Colors() {
    }

    public static final int vigour_switch_bg_begin_color = R.color.vigour_switch_bg_begin_color;
    public static final int vigour_switch_bg_begin_color_dark = R.color.vigour_switch_bg_begin_color_dark;
    public static final int vigour_switch_bg_end_color = R.color.vigour_switch_bg_end_color;
    public static final int vigour_switch_bg_end_color_dark = R.color.vigour_switch_bg_end_color_dark;
    public static final int vigour_switch_ring_begin_color = R.color.vigour_switch_ring_begin_color;
    public static final int vigour_switch_ring_begin_color_dark = R.color.vigour_switch_ring_begin_color_dark;
    public static final int vigour_switch_ring_end_color = R.color.vigour_switch_ring_end_color;
    public static final int vigour_switch_ring_end_color_dark = R.color.vigour_switch_ring_end_color_dark;
    public static final int vigour_switch_thumb_begin_color = R.color.vigour_switch_thumb_begin_color;
    public static final int vigour_switch_thumb_begin_color_dark = R.color.vigour_switch_thumb_begin_color_dark;
    public static final int vigour_switch_thumb_end_color = R.color.vigour_switch_thumb_end_color;
    public static final int vigour_switch_thumb_end_color_dark = R.color.vigour_switch_thumb_end_color_dark;
}
