/*
 * Picks array resource ids for the feature catalogue by market alone. Both methods ignore the
 * context and the device name and return the overseas id when the system property check reports
 * overseas.
 */
package features;

import android.content.Context;

import app.resources2.ArrayIds;
import app.util.SystemPropertyUtils;

/**
 * The feature catalogue's arrays (item titles and item icons) for the phone's market.
 */
public final class FeatureResources {
    private FeatureResources() {
    }

    public static int getTextArrayId(Context context, String deviceName) {
        return SystemPropertyUtils.isOverseas() ? ArrayIds.vivo_tws_catalog_item_title_overseas
                : ArrayIds.vivo_tws_catalog_item_title;
    }

    public static int getIconArrayId(Context context, String deviceName) {
        // Both icon arrays, overseas and domestic, are the rom13 variants.
        return SystemPropertyUtils.isOverseas() ? ArrayIds.vivo_tws_catalog_item_icon_overseas_rom13
                : ArrayIds.vivo_tws_catalog_item_icon_rom13;
    }
}
