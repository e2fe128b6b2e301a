/*
 * Compares the given context's configuration layout direction with View.LAYOUT_DIRECTION_RTL, so
 * the answer follows that context's locale and overrides.
 */
package ui;

import android.content.Context;
import android.view.View;

/**
 * Whether a screen is laid out right to left, from the context's current configuration.
 */
public final class LayoutDirectionUtils {
    private LayoutDirectionUtils() {
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
