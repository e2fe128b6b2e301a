/*
 * Gathers view ids as constants of this package, each equal to its R.id entry, so binding code can
 * find views without importing R. Only the ids are held here; looking up a view and checking its
 * type is left to the caller.
 */
package app.binding;

import com.android.vivo.tws.vivotws.R;

/**
 * Id resource ids, read from the R class that aapt generates from src/main/res.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final int base_image_wait_connect_view = R.id.base_image_wait_connect_view;
    public static final int base_image_wait_connect_view_offline = R.id.base_image_wait_connect_view_offline;
    public static final int batteryProcess = R.id.batteryProcess;
    public static final int clBatteryIconVg = R.id.clBatteryIconVg;
    public static final int earbuds_image_view = R.id.earbuds_image_view;
    /**
     * The first, second and third battery views have separate ids; code that fills them in order
     * has to keep that order itself.
     */
    public static final int first_battery_view = R.id.first_battery_view;
    public static final int ivLeftLogo = R.id.ivLeftLogo;
    public static final int ll_connected_view = R.id.ll_connected_view;
    public static final int ll_tip = R.id.ll_tip;
    public static final int rlTopImg = R.id.rlTopImg;
    public static final int second_battery_view = R.id.second_battery_view;
    public static final int third_battery_view = R.id.third_battery_view;
    public static final int tip_desc = R.id.tip_desc;
    public static final int tip_title = R.id.tip_title;
    public static final int title_text = R.id.title_text;
    public static final int title_text_attention = R.id.title_text_attention;
    public static final int tvProcess = R.id.tvProcess;
}
