/*
 * Finds and decodes the earbud exhibit picture for the settings screens. init must run before
 * createBitmapBean, because createBitmapBean builds its folders from the shared GattConstants
 * paths that init fills in under the app's private files directory. decodeFile matches files by
 * their name without the extension and returns the first match that listFiles yields. listFiles
 * gives no fixed order, so when two files share a base name, either one may be picked.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vivo.tws.bean.TwsConfig;
import com.vivo.ui.base.bean.TwsSettingsBitmapBean;

import java.io.File;

import app.util2.TwsLog;
import bluetooth.gatt.GattConstants;

/**
 * Loads the earbud pictures of the settings screens: a model's downloaded pictures lie in
 * resDir/&lt;model&gt;/setting_connect, and the pictures shipped with the app in
 * settingConnectDir. A picture is found by its name without the extension.
 */
public final class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /**
     * Fills the picture folders that are still unset; folders set earlier are kept.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(GattConstants.resDir)) {
            // The folder is only named here, not created; while it is missing, decodeFile finds
            // nothing in it.
            GattConstants.resDir = context.getFilesDir() + File.separator + "res";
        }
        if (TextUtils.isEmpty(GattConstants.settingConnectDir)) {
            GattConstants.settingConnectDir = context.getFilesDir() + File.separator + "setting_connect";
        }
    }

    /**
     * Decodes the first file in dir whose name, less its extension, is name; null when there is
     * none.
     */
    public static Bitmap decodeFile(File dir, String name) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || TextUtils.isEmpty(name)) {
            return null;
        }
        for (File file : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            // A leading dot counts as part of the name: ".hidden" keeps its full name,
            // "device_5.png" gives "device_5", and "a.b.png" gives "a.b".
            String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
            // Folders with a matching name are skipped. The first regular file that matches is
            // returned even if it cannot be decoded, in which case BitmapFactory yields null.
            if (file.isFile() && name.equals(baseName)) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * The exhibit picture of a model: the name that the config gives, else "device_&lt;model&gt;",
     * from the model's downloaded pictures when they exist, else from the shipped ones.
     */
    public static TwsSettingsBitmapBean createBitmapBean(TwsConfig.TwsConfigBean.BitmapDataBean data, int model) {
        // Example: model 5 with no exhibit in the config looks for a file named device_5 with any
        // extension under resDir/5/setting_connect.
        String name = "device_" + model;
        if (data != null && !TextUtils.isEmpty(data.getExhibit())) {
            name = data.getExhibit();
        }
        File dir = new File(GattConstants.resDir + File.separator + model + File.separator + "setting_connect");
        // When the model's folder is missing, the shipped folder is used. If settingConnectDir is
        // null, the missing model folder is kept and decodeFile returns null.
        if (!dir.exists() && GattConstants.settingConnectDir != null) {
            dir = new File(GattConstants.settingConnectDir);
        }
        TwsSettingsBitmapBean bean = new TwsSettingsBitmapBean();
        try {
            bean.setExhibit(decodeFile(dir, name));
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "createBitmapBean " + name, e);
        }
        return bean;
    }
}
