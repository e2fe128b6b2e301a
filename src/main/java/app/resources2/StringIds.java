/*
 * Holds two int ids: one is a compile-time constant, and the other is a blank final set by the
 * static initializer.
 */
package app.resources2;

/**
 * String resource ids.
 */

public final class StringIds {
    public static final int mtrl_badge_content_description = 2131623936;
    public static final int tws_human_ear_delete_n_effect;

    static {
        tws_human_ear_delete_n_effect = 2131623937;
    }

    private StringIds() {
    }
}
