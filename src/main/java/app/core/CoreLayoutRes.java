package app.core;

import com.android.vivo.tws.vivotws.R;

/**
 * Layout resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class CoreLayoutRes {
    private CoreLayoutRes() {
    }

    public static final int message_dialog_layout_os2 = R.layout.message_dialog_layout_os2;
}
