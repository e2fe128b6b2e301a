/*
 * Re-exports two layout ids from the generated R class as constants, so code outside that package
 * can use them through one holder.
 */
package app.resources2;

import com.android.vivo.tws.vivotws.R;

/**
 * Layout resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class LayoutRes2 {
    private LayoutRes2() {
    }

    public static final int bluetooth_device_home = R.layout.bluetooth_device_home;
    public static final int bluetooth_device_home_nex = R.layout.bluetooth_device_home_nex;
}
