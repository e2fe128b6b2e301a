package app.display;

import android.content.res.Resources;

/**
 * Screen measures for the tutorial's dialogs.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Density-independent pixels in pixels, rounded. */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
