/*
 * Exposes a single xml resource id, touch_operation_new_layout, as a constant copied from R.
 */
package resources;

import com.android.vivo.tws.vivotws.R;

/**
 * Xml resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class XmlRes {
    private XmlRes() {
    }

    public static final int touch_operation_new_layout = R.xml.touch_operation_new_layout;
}
