package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.tws.bean.TwsConfig;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;

import java.io.File;

import bluetooth.gatt.GattConstants;

/**
 * Loads the earbud pictures that the resource download and the bundled assets put on disk: the
 * model's folder (primaryValue/model/setting_connect) first, else the shared asset folder
 * (tertiaryValue). A picture is named without its extension in the config.
 */
public final class BitmapUtils {
    private static final String[] EXTENSIONS = {"", ".png", ".webp", ".jpg"};
    private static Context appContext;

    private BitmapUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return the picture called name in dir, or null when there is none
     */
    public static Bitmap decodeFile(File dir, String name) {
        if (dir == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            File file = new File(dir, name + extension);
            if (file.isFile()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    public static TwsSettingsBitmapBean createBitmapBean(TwsConfig.TwsConfigBean.BitmapDataBean dataBean, int model) {
        TwsSettingsBitmapBean bean = new TwsSettingsBitmapBean();
        if (dataBean == null) {
            return bean;
        }
        Bitmap exhibit = null;
        if (GattConstants.primaryValue != null) {
            exhibit = decodeFile(new File(GattConstants.primaryValue + File.separator + model
                    + File.separator + "setting_connect"), dataBean.getExhibit());
        }
        if (exhibit == null && GattConstants.tertiaryValue != null) {
            exhibit = decodeFile(new File(GattConstants.tertiaryValue), dataBean.getExhibit());
        }
        bean.setExhibit(exhibit);
        return bean;
    }
}
