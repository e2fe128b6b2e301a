/*
 * Holds the AnimButton styleable: the int[] of attribute ids for obtainStyledAttributes, and seven
 * indexes into the TypedArray it returns. The indexes cover the down and up durations and
 * interpolators, the end tint color, and the x and y scales.
 */
package vb;

import com.android.vivo.tws.vivotws.R;

/**
 * Styleable resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static final int[] AnimButton = R.styleable.AnimButton;
    public static final int AnimButton_DOWN_DURATION = R.styleable.AnimButton_DOWN_DURATION;
    public static final int AnimButton_DOWN_INTERPOLATOR = R.styleable.AnimButton_DOWN_INTERPOLATOR;
    public static final int AnimButton_END_TINT_COLOR = R.styleable.AnimButton_END_TINT_COLOR;
    public static final int AnimButton_UP_DURATION = R.styleable.AnimButton_UP_DURATION;
    public static final int AnimButton_UP_INTERPOLATOR = R.styleable.AnimButton_UP_INTERPOLATOR;
    public static final int AnimButton_X_SCALE = R.styleable.AnimButton_X_SCALE;
    public static final int AnimButton_Y_SCALE = R.styleable.AnimButton_Y_SCALE;
}
