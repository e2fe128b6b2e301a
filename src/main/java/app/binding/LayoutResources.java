/*
 * Exposes the fast-pair activity and view layout ids under this package, with the same values as
 * R.layout.
 */
package app.binding;

import com.android.vivo.tws.vivotws.R;

/**
 * Layout resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class LayoutResources {
    private LayoutResources() {
    }

    public static final int activity_tws_fast_pair = R.layout.activity_tws_fast_pair;
    public static final int view_tws_fast_pair = R.layout.view_tws_fast_pair;
}
