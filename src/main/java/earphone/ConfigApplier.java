/*
 * Copies the bundled asset folders flash_connect and setting_connect into the app's files
 * directory once per app version, and records that in the "tws_pair_ui_info" preferences. It then
 * reads tws_config.json with Gson and hands the result to a TwsConfigManager. The three directory
 * paths live in static GattConstants fields that setConfigPaths writes and loadConfig reads, so
 * the paths must be set before any load. Copying and loading run on a ThreadPool worker; on the
 * skip-copy path the paths are set on the calling thread first.
 */
package earphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.tws.bean.TwsConfig;

import app.util2.TwsLog;
import app.util3.ThreadPool;
import bluetooth.gatt.GattConstants;
import tws.config.TwsConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigApplier {

    /**
     * 判断context是否为空，为空不做操作。
     * 判断是否已拷贝tws ui资源，已拷贝且未更新版本不做操作。
     * 拷贝assets资源到files/和setting_connect
     */
    @SuppressLint("CommitPrefEdits")
    public static void copyAssetsIfNeeded(final Context context, final TwsConfigManager configManager) {

        // A null context returns at once, so neither the paths nor the config are set.
        if (context == null) {
            TwsLog.debug("TwsConfigUtils", "copyAssetsToCacheDir context == null");
            return;
        }

        final SharedPreferences sp = context.getSharedPreferences("tws_pair_ui_info", Context.MODE_PRIVATE);

        // The copy is skipped only when the copied flag is set and the stored version is not below
        // the installed one. A newer install therefore copies again, overwriting the earlier
        // files.
        if (sp.getBoolean("tws_ui_assets_copied", false) && !isAppVersionChanged(context)) {
            TwsLog.debug("TwsConfigUtils", "copyAssetsToCacheDir has been done, or failed context=" + context);
            setConfigPaths(context);
            ThreadPool.getInstance().submit(() -> loadConfig(configManager, context, true));
            return;
        }

        // On the copy path, GattConstants paths are set inside this task. A loadConfig call made
        // before the task sets them returns early on an empty resDir.
        ThreadPool.getInstance().submit(() -> doCopyAndLoad(context, sp, configManager));
    }

    /**
     * Walks an asset path depth-first. AssetManager.list returning entries marks a folder, which
     * is created and recursed into. An empty list is treated as a file and streamed across in 1 KB
     * chunks.
     */
    private static void copyAssetsRecursively(Context context, String assetPath, String targetPath) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            String[] files = context.getAssets().list(assetPath);
            if (files != null && files.length > 0) {
                // mkdirs creates any missing parents and its result is not checked; a folder that
                // cannot be made shows up later as a failed file open.
                new File(targetPath).mkdirs();
                for (String file : files) {
                    copyAssetsRecursively(context, assetPath + "/" + file,
                            targetPath + "/" + file);
                }
            } else {
                // A listing may name a file under a sub-folder ("16/enter_0.png"): its folder is made.
                new File(targetPath).getParentFile().mkdirs();
                in = context.getAssets().open(assetPath);
                out = new FileOutputStream(new File(targetPath));
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
            }
        } catch (Exception e) {
            // Each recursive call has its own catch, so one failed entry is logged and its sibling
            // entries are still copied.
            TwsLog.errorWithThrowable("TwsConfigUtils", "copy assets to dir failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Needs resDir set and a non-null configManager. With isFromSdcard and an existing
     * res/tws_config.json it reads that file; otherwise it reads the bundled asset. The second
     * argument of updateTwsConfig records which source was used.
     */
    public static void loadConfig(TwsConfigManager configManager, Context context, boolean isFromSdcard) {

        if (TextUtils.isEmpty(GattConstants.resDir)) {
            TwsLog.info("TwsConfigUtils", "exactConfigBeanFromJson Constant.TARGET_DIR_PATH == " + GattConstants.resDir);
            return;
        } else if (configManager == null) {
            TwsLog.info("TwsConfigUtils", "exactConfigBeanFromJson configManager == " + configManager);
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            String filename = GattConstants.resDir + File.separator + "tws_config.json";
            TwsLog.info("TwsConfigUtils", "exactConfigBeanFromJson filename == " + filename + " , isFromOnline == " + isFromSdcard);
            File file = new File(filename);
            // The copied res/tws_config.json is used only when it exists and the caller asked for
            // it. Otherwise the bundled asset is read.
            if (file.exists() && isFromSdcard) {
                TwsLog.info("TwsConfigUtils", "exactConfigBeanFromJson file.exists() == true");
                inputStream = new FileInputStream(file);
            } else {
                inputStream = context.getAssets().open("tws_config.json");
            }
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            // readLine strips line breaks, which is harmless for JSON because raw newlines may
            // only appear as whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            TwsConfig twsConfig = null;
            String stringInfo = stringBuilder.toString();
            // Empty content leaves twsConfig null, and that null is still passed to
            // updateTwsConfig below.
            if (!TextUtils.isEmpty(stringInfo)) {
                Gson gson = new Gson();
                twsConfig = gson.fromJson(stringInfo, TwsConfig.class);
                TwsLog.info("TwsConfigUtils", "twsCaltaVoConfigBean == " + twsConfig.toString() + " , file.exists() == " + file.exists() + " , isFromOnline == " + isFromSdcard);
            }
            // The same two conditions as the source choice above, so the flag passed on matches
            // the source that was read.
            if (file.exists() && isFromSdcard) {
                configManager.updateTwsConfig(twsConfig, true);
            } else {
                configManager.updateTwsConfig(twsConfig, false);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsConfigUtils", "read tws_flash_connect_config or hit video resource failed", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    TwsLog.errorWithThrowable("TwsConfigUtils", "close inputStream failed in readConfigMapFromJson", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    TwsLog.errorWithThrowable("TwsConfigUtils", "close inputStream failed in readConfigMapFromJson", e);
                }
            }
            // This runs after every read that got past the early returns, even a failed one. A
            // call with isFromSdcard true therefore triggers a second call that reads the bundled
            // asset and passes false. That second call does not recurse again.
            if (isFromSdcard) {
                loadConfig(configManager, context, false);
            }
        }
    }

    /**
     * Compares the installed versionCode with the stored "app_version", which defaults to -1 when
     * absent. For example, stored 5 and installed 6 gives true, while stored 6 and installed 5
     * gives false. A failed version lookup also gives false.
     */
    private static boolean isAppVersionChanged(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            SharedPreferences dataSp = context.getSharedPreferences("tws_pair_ui_info", Context.MODE_PRIVATE);
            int lastVersion = dataSp.getInt("app_version", -1);
            if (lastVersion < versionCode) {
                return true;
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsConfigUtils", "fetch app version failed", e);
        }
        return false;
    }

    /**
     * All three directories sit under getFilesDir(); res is not filled by either copy here.
     */
    private static void setConfigPaths(Context context) {
        GattConstants.flashConnectDir = context.getFilesDir() + File.separator + "flash_connect";
        GattConstants.settingConnectDir = context.getFilesDir() + File.separator + "setting_connect";
        GattConstants.resDir = context.getFilesDir() + File.separator + "res";
    }

    /**
     * Runs on the pool thread. It sets the paths, copies both folders, records the result, and
     * then loads.
     */
    private static void doCopyAndLoad(Context context, SharedPreferences sp, TwsConfigManager configManager) {
        TwsLog.debug("TwsConfigUtils", "copyAssetsToCacheDir start");
        long start = System.currentTimeMillis();

        setConfigPaths(context);

        copyAssetsRecursively(context, "flash_connect", GattConstants.flashConnectDir);
        copyAssetsRecursively(context, "setting_connect", GattConstants.settingConnectDir);

        TwsLog.debug("TwsConfigUtils", "copyAssetsToCacheDir end, cost " + (System.currentTimeMillis() - start) + "ms");

        SharedPreferences.Editor editor = sp.edit();
        // The flag is set even if some files failed to copy, because copy errors are only logged.
        editor.putBoolean("tws_ui_assets_copied", true);

        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // If the version cannot be read, the old "app_version" stays. An absent value reads as
            // -1, so the next start copies again.
            editor.putInt("app_version", versionCode);
        } catch (Exception e) {
            TwsLog.errorWithThrowable("TwsConfigUtils", "fetch app version failed", e);
        }

        // One apply writes the flag, version and time together, asynchronously, before the load
        // below.
        editor.putLong("tws_ui_assets_copied_time", System.currentTimeMillis()).apply();

        TwsLog.debug("TwsConfigUtils", "exactInfoArrayFromJson start");
        loadConfig(configManager, context, true);
        TwsLog.debug("TwsConfigUtils", "exactInfoArrayFromJson end");
    }
}
