/*
 * Gives the two translate animation ids as constants here, so other code can use them without
 * importing R.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Anim resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class AnimResources {
    private AnimResources() {
    }

    public static final int translate_in = R.anim.translate_in;
    public static final int translate_out = R.anim.translate_out;
}
