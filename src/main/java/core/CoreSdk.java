/*
 * Serves as the static entry point of the core SDK: init stores the application context and
 * creates the CoreConfig that every other method reads. resolveCoreState turns the region, the
 * stored switch and the installed kernel app into a state code, and clears a GPU cache when the
 * process bitness has changed. getCoreClassLoader builds and caches a loader over the kernel app's
 * code and native libraries for load type 0, and syncConfigAsync refreshes the stored values on a
 * background thread. Before init the methods return -1, null or false.
 */
package core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.loader.ChildFirstClassLoader;
import app.util.FileUtils;
import app.util.SystemPropertyUtils;
import app.util.WebLogger;

import com.vivo.v5.BuildInfo;
import com.vivo.v5.extension.CommonExtension;
import com.vivo.v5.webkit.V5Loader;

import abi.AbiInfo;

import java.io.File;

import org.json.JSONObject;

/**
 * V5Core SDK 统一管理门面类。
 *
 */
public class CoreSdk {

    // ==================== 状态解析 ====================

    /**
     * 根据开关与环境，解析内核加载状态。
     *
     * @param param 开关基线
     * @return 内核状态（整型常量）
     */
    public static int resolveCoreState(boolean param) {
        // Without init there is no context or config, so -1 is returned before any preference is
        // touched.
        if (appContext == null) {
            return -1;
        }
        // Overseas builds return 5 before the bit-type record or the switch is read.
        if (SystemPropertyUtils.isOverseas()) {
            return 5;
        }
        // 上次位类型与当前位类型不一致时，清理 app_webview 下的 GPUCache 目录
        final String coreGpuCacheDirKey = "last_bit_type";
        // A stored 1 means 32-bit and 2 means 64-bit, as written below; -1 means nothing was
        // stored yet, so the first run deletes nothing.
        int lastType = configHolder.getConfigInt(coreGpuCacheDirKey);
        if (lastType >= 0) {
            boolean currIs64bit = AbiInfo.is64Bit();
            // Example: the stored value is 1 and the process is now 64-bit, so the GPUCache folder
            // under app_webview, next to the files directory, is deleted.
            if ((lastType == 1 && currIs64bit) || (lastType == 2 && !currIs64bit)) {
                String cacheDir;
                if (appContext == null) {
                    WebLogger.warn("V5Apk", "V5Apk Context is null!");
                    cacheDir = "";
                } else {
                    cacheDir = appContext.getFilesDir().getParent()
                            + File.separator + "app_webview" + File.separator + "GPUCache";
                }
                FileUtils.deleteDirectory(cacheDir);
            }
        }
        // The current bitness is saved on every call so the next call compares against it; apply
        // writes to disk asynchronously.
        int currBit = AbiInfo.is64Bit() ? 2 : 1;
        if (configHolder.prefs != null) {
            configHolder.prefs.edit().putInt(coreGpuCacheDirKey, currBit).apply();
        }
        // 读取最新开关 true开 false关
        boolean isOn;
        if (configHolder == null) {
            isOn = false;
        } else {
            // The server-synced switch wins; param is only the default used while no value has
            // been stored yet.
            isOn = configHolder.prefs != null ? configHolder.prefs.getBoolean(
                    "v5_core_switch_bool", param) : param;
        }
        // 2 means the switch is off, and the kernel app is not checked at all.
        if (!isOn) {
            return 2;
        }

        int checkRet;
        boolean checkFlag;
        if (SingularityAppHelper.getSingularityPackageInfo() != null) {
            Bundle metaData;
            int bitType = 0;
            if (appContext != null) {
                metaData = SingularityAppHelper.getMetaData();
                // Missing metadata or a missing bitType key gives 0, which matches no case below
                // and so fails the check.
                bitType = metaData != null ? metaData.getInt("bitType", 0) : 0;
            }
            boolean is64Bit = AbiInfo.is64Bit();
            WebLogger.debug("V5Apk", "v5apk bitType " + bitType + " myApp is64Bit " + is64Bit);
            // bitType 3 accepts both ABIs, 1 accepts only 32-bit and 2 only 64-bit; for example,
            // bitType 1 in a 64-bit process fails.
            checkFlag = (bitType == 3
                    || (bitType == 1 && !is64Bit)
                    || (bitType == 2 && is64Bit));
            if (!checkFlag) {
                WebLogger.debug("V5Apk", "apk installed but 64/32 so env not support");
            } else {
                WebLogger.debug("V5Apk", " support apk has installed");
            }
        } else {
            WebLogger.debug("V5Apk", " support apk hasn't installed");
            WebLogger.debug("V5Apk", "V5Apk has'nt installed");
            checkFlag = false;
        }
        // 0 means the core is ready to load; 1 means the kernel app is missing or its ABI does not
        // match this process.
        checkRet = !checkFlag ? 1 : 0;
        return checkRet;
    }

    // ==================== 内部资源 ====================

    /**
     * 核心配置持有者。
     */
    private static CoreConfig configHolder;

    /**
     * SDK全局Application Context。
     */
    private static Context appContext;

    /**
     * 获取 SDK 全局 Application Context。
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context hostContext) {
        // Stores the application context rather than the caller's context, so the static field
        // never holds the passed-in component.
        appContext = hostContext.getApplicationContext();
        configHolder = new CoreConfig(appContext);
        WebLogger.debug("V5Controls",
                "SdK-Version " + BuildInfo.getSdkVerCode()
                        + " " + BuildInfo.getSdkVerNumber()
                        + " >>> Core-Version "
                        + BuildInfo.getCoreVerCode()
                        + " " + BuildInfo.getCoreVerNumber());
    }

    /**
     * 获取配置持有者。
     */
    public static CoreConfig getConfigHolder() {
        return configHolder;
    }

    /**
     * 获取服务端下发的宿主应用 ID，仅在加载类型为 0 时有效。
     */
    public static int getHostAppId() {
        int hostAppId = -1;
        // Only load type 0 uses the server-provided id. Otherwise, before init, or when no id has
        // been synced, -1 is returned.
        if (configHolder != null && UrlBuilder.getLoadType() == 0) {
            hostAppId = configHolder.getConfigInt("v5_host_app_id");
        }
        return hostAppId;
    }

    /**
     * 判断宿主是否为浏览器应用。
     *
     * @return true为浏览器应用
     */
    public static boolean isBrowserApp() {
        if (appContext == null) {
            return false;
        }
        String packageName = appContext.getPackageName();
        return "com.vivo.browser".equals(packageName)
                || "com.android.browser".equals(packageName);
    }

    // ==================== 内核版本号查询 ====================

    /**
     * 缓存的内核版本号。
     */
    private static long cachedCoreVersion = -1;

    /**
     * 获取内核版本号（带内存缓存）。
     *
     * @return 内核版本号
     */
    public static long getCoreVersion() {
        // The cache fills only while V5Loader reports the core in use; until then -1 is returned
        // and the extension is queried again on the next call.
        if (V5Loader.useV5() && cachedCoreVersion == -1) {
            cachedCoreVersion = CommonExtension.getInstance().getCoreVerCode();
        }
        return cachedCoreVersion;
    }

    // ==================== 上报 ====================

    /**
     * 构建 V5Core 加载信息上报数据。
     *
     * @return 上报数据JSON对象
     */
    public static JSONObject getReportInfo() {
        return CoreReportBuilder.buildReportInfo();
    }

    // ==================== 类加载 ====================

    /**
     * 缓存的 CoreClassLoader 对象。
     */
    private static ClassLoader coreClassLoader;

    /**
     * 获取 CoreClassLoader 对象，读取摇光内核包的代码和so。
     *
     * @return CoreClassLoader 对象
     */
    public static ClassLoader getCoreClassLoader() {
        // Any load type other than 0 returns null without touching the cache.
        if (UrlBuilder.getLoadType() == 0) {
            if (coreClassLoader == null) {
                String codePath;
                String nativeLibraryDir;
                if (appContext != null) {
                    try {
                        // Checks that the kernel app's install directory exists and is executable;
                        // if the lookup throws or the check is false, the kernel app's main
                        // activity is launched instead.
                        boolean hasPermission = false;
                        try {
                            PackageManager pm = appContext.getPackageManager();
                            ApplicationInfo appInfo =
                                    pm.getApplicationInfo("com.vivo.singularity", 0);
                            String path = new File(appInfo.sourceDir).getParentFile().getPath();
                            hasPermission = new File(path).exists()
                                    && new File(path).canExecute();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (hasPermission) {
                            WebLogger.debug("V5Apk", "permission has granted");
                        } else {
                            SingularityAppHelper.launchSingularityActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                PackageInfo packageInfo = SingularityAppHelper.getSingularityPackageInfo();
                codePath = packageInfo == null ? "" : packageInfo.applicationInfo.sourceDir;
                nativeLibraryDir = SingularityAppHelper.getNativeLibraryDir();
                // If either path is empty nothing is cached, so null is returned and the next call
                // tries again.
                if (!TextUtils.isEmpty(codePath) && !TextUtils.isEmpty(nativeLibraryDir)) {
                    // 以摇光内核 APK 的代码路径和 so 目录创建类加载器
                    coreClassLoader = new ChildFirstClassLoader(codePath, nativeLibraryDir,
                            CoreSdk.class.getClassLoader());
                }
            }
            return coreClassLoader;
        }
        return null;
    }

    // ==================== 服务配置 ====================

    /**
     * 在后台线程中从服务端拉取配置并更新本地配置。
     */
    public static void syncConfigAsync() {
        // Overseas builds never sync, which matches resolveCoreState returning 5 there.
        if (SystemPropertyUtils.isOverseas()) {
            return;
        }

        Thread mThread = new Thread() {
            @Override
            public final void run() {
                super.run();

                // Checked when the thread runs, so a sync started before init does nothing.
                if (configHolder != null && appContext != null) {
                    // The boolean result is dropped; new values take effect on the next
                    // resolveCoreState or getHostAppId call.
                    ServerConfigUpdater.updateConfigFromServer();
                }
            }
        };
        mThread.setName("v5_sync");
        mThread.start();
    }
}
