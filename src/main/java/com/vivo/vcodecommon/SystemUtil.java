/*
 * Static helpers that gather device, OS and process details for the rest of the library and cache
 * most of them in static fields for the life of the process. Values come from hidden system
 * properties and vendor build classes read through reflection, from sysfs files, from a `getprop`
 * shell call and from ActivityManager. Upload checks for each kind of identifier read one bit of a
 * per-identifier mask that `setIdentifier` must install first; until then every `isStop*` check
 * returns false. Database and quality names are prefixed with a sanitized process name unless
 * `checkProcess` or `setUseOriginal` has turned on the original names. Daily first-launch and
 * new-user flags are kept in `FuseStorage` and reset through `DateManager` day-change listeners.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.data.store.FuseStorage;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateManager;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/*
 * desc : 获取设备信息
 */
public class SystemUtil {

    /**
     * aie AI引擎 进程和包名
     */
    public static final String AIE_PACKAGE = "com.vivo.aiengine";

    /**
     * Brand values matched case-insensitively against `Build.BRAND` in `getRomVersion` to pick
     * which ROM version property to read.
     */
    public static final String BRAND_XIAOMI = "xiaomi";

    public static final String BRAND_OPPO = "oppo";

    public static final String BRAND_HUAWEI = "huawei";

    /**
     * Property keys that `getRomVersion` passes to `getProp` for the matching brand when the
     * first-choice ROM property is missing.
     */
    private static final String KEY_XIAOMI = "ro.miui.ui.version.name";

    private static final String KEY_OPPO = "ro.build.version.opporom";

    private static final String KEY_HUAWEI = "ro.build.version.emui";

    /**
     * Log tag built once from this class.
     */
    private static final String TAG = RuleUtil.genTag(SystemUtil.class);

    /**
     * Zero-length array used only as the monitor in `getUfsId`, so that only one thread at a time
     * reads the two sysfs identifier files.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * 当天是否第一次启动
     */
    private static volatile int mIsFirst = -1;

    /**
     * 当前app是否 新增到我们版本的后台，0:否，1：是
     */
    private static volatile int mIsNewUser = -1;

    /**
     * 当前进程是否AI引擎进程
     */
    private static int IS_AIE = 0;

    /**
     * Fallback value returned by many getters here; `getProcessNameByPID` also returns it when
     * lookup fails, and that value then gets cached as the process name.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * 每个磁盘块的大小是不一样的，磁盘控制器（DISK control）以块为单位进行分配与控制
     */
    private static long mBlockSize;

    /**
     * 存储空间信息获取
     */
    private static StatFs mStatFs;

    private static final int DEFAULT_SLOT_INDEX = 0;

    /**
     * Maps an identifier key to a bit mask. Each bit tells `isUploadId` whether one kind of ID
     * should stop; null or empty means nothing stops.
     */
    private static Map<String, Integer> mIdentifierMap;

    /**
     * Empty string means "not resolved yet" for these cached IDs; `getUfsid` only reuses `mUfsid`
     * once it is non-empty.
     */
    private static String mImei = "";

    private static String mUfsid = "";

    private static String mBrand = "";

    /**
     * Set from outside through `setSn`; when non-empty, `getSN` returns it without reading any
     * property.
     */
    private static String mSn = "";

    /**
     * Counts calls to `getUfsid` that ended with no ID. Once it exceeds `GET_EMM_FAIL_COUNT`,
     * lookups stop for the rest of the process.
     */
    private static AtomicInteger getEmmFailCount = new AtomicInteger(0);

    public static final String DEFAULT_IMEI = "123456789012345";

    /**
     * Android q 以上系统默认的IMEI
     */
    public static final String DEFAULT_IMEI_Q = "100000000000010";

    /**
     * 海外标识
     */
    private static volatile boolean mOverSea = false;

    /**
     * Set once through `setVivoIdentifier` and never cleared; read by `isDefaultVivoIdentifier`.
     */
    private static volatile boolean mVivoIdentifier = false;

    /**
     * Cached by `getProcessName`; any non-empty result, including `UNKNOWN`, is kept and never
     * looked up again.
     */
    private static String PROCESS_NAME = null;

    /**
     * Filled lazily by `getSoftwareVersion` and then reused.
     */
    private static String mSoftwareVersion;

    /**
     * 获取 UFS/EMMC ID 失败的重试上限
     */
    private static final int GET_EMM_FAIL_COUNT = 3;

    /**
     * Tri-state values for the lazily computed flags. 0 means not computed yet, so the check runs
     * again on the next call.
     */
    private static final int INT_TRUE = 1;
    private static final int INT_FALSE = 2;
    private static final int INT_UNKNOWN = 0;

    /**
     * Sanitized process name cached by `getPatternName` and used as the prefix in per-process
     * names.
     */
    private static String PROCESS_PATTERN_NAME = null;

    private SystemUtil() {
    }

    /**
     * Reads a process name stored in a file by `FileUtil`. When it equals the current process
     * name, original unprefixed names are used. An empty or missing file leaves the flag
     * unchanged. Call it before `getProcessDBName` or `getProcessQualityName` so they see the
     * right mode.
     */
    public static synchronized void checkProcess(Context context) {
        String readName = FileUtil.getProcessFromFile(context, PROCESS_FILE_NAME);

        if (TextUtils.isEmpty(readName)) {
            return;
        }

        isUseOriginal = readName.equals(getProcessName(context));
    }

    /**
     * Strictly greater than P, so this is true for Q and every later level.
     */
    public static boolean equalOrAboveAndroidQ() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
    }

    public static String getAndroidVer() {
        String androidVersion = Build.VERSION.RELEASE;
        return androidVersion != null ? androidVersion : UNKNOWN;
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionCode(Context context) {
        return String.valueOf(PackageUtil.getAppVersionCode(context));
    }

    public static String getAppVersionName(Context context) {
        return PackageUtil.getAppVersionName(context);
    }

    /**
     * 获取外存可用内存, 单位byte
     *
     * @return
     */
    public static long getAvailableMemorySize() {
        // Stays 0 when storage is not mounted, the directory is missing, or any exception occurs,
        // so 0 can't be told apart from a full disk.
        long availableMemorySize = 0;
        try {
            String externalStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                String sdcardPath = Environment.getExternalStorageDirectory().getPath();
                File file = new File(sdcardPath);
                boolean exists = file.exists();
                if (exists) {
                    // Java evaluates the left operand first, so `getStatFs` fills `mBlockSize`
                    // before it is read, even on the first call.
                    availableMemorySize = getStatFs(sdcardPath).getAvailableBlocksLong() * mBlockSize;
                }
                LogUtil.i(TAG, "availableMemorySize = " + availableMemorySize);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get disk free space error", e);
        }
        return availableMemorySize;
    }

    public static String getBrand() {
        String value = Build.BRAND;
        return value == null ? UNKNOWN : value;
    }

    /**
     * Tries two region properties in order and falls back to the country of the current
     * configuration locale. The result may still be empty if the locale has no country.
     */
    public static String getCountryCode(Context context) {
        String countryCode = getSystemProperties("ro.product.country.region"
                , "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getSystemProperties(
                    "ro.product.customize.bbk", "");
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        return countryCode;
    }

    public static String getCustomName() {
        return getSystemProperties("ro.build.gn.custom", UNKNOWN);
    }

    /**
     * Android q 以上系统默认的IMEI，低于Android q设置为默认的IMEI
     *
     * @return default imei
     */
    public static String getDefaultImei() {
        if (equalOrAboveAndroidQ()) {
            return DEFAULT_IMEI_Q;
        }

        return DEFAULT_IMEI;
    }

    /**
     * Calls a vendor `getDeviceType()` through reflection. Below P, or if the class or method is
     * missing, it returns an empty string. `getSN` compares the result with `DEVICE_TYPE_TABLET`.
     */
    public static String getDeviceType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        String result = "";
        try {
            Class<?> c = Class.forName("android.util.FtDeviceInfo");
            Method deviceType = c.getMethod("getDeviceType");
            result = (String) deviceType.invoke(null);
        } catch (Exception e) {
            LogUtil.i(TAG, "getDeviceType failed " + e);
        }
        return result;
    }

    public static String getElapsedTime() {
        long elapsedTime = SystemClock.elapsedRealtime();
        return String.valueOf(elapsedTime);
    }

    /**
     * Same reflective pattern as `getDeviceType`. This is the second fallback `getUfsid` tries on
     * P and later, after the UFS ID.
     */
    private static String getEmmcIdForAndroidP() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        String result = "";
        try {
            Class<?> c = Class.forName("android.util.FtDeviceInfo");
            Method emmcId = c.getMethod("getEmmcId");
            result = (String) emmcId.invoke(null);
        } catch (Exception e) {
            LogUtil.i(TAG, "getEmForAndroidP failed " + e);
        }
        return result;
    }

    /**
     * Prefers the internet-name property, then the market-name property, then `Build.MODEL`. A
     * property value without the brand word gets the literal prefix added, so a value "ABC" is
     * returned as the prefix plus "ABC"; `Build.MODEL` is returned as is.
     */
    public static String getModelName() {
        String realModel = getSystemProperties("ro.vivo.internet.name", UNKNOWN);
        if (!TextUtils.isEmpty(realModel) && !UNKNOWN.equals(realModel)) {
            if (!realModel.toLowerCase().contains("vivo")) {
                realModel = "vivo " + realModel;
            }
        } else {
            realModel = getSystemProperties("ro.vivo.market.name", UNKNOWN);
            if (UNKNOWN.equals(realModel) || TextUtils.isEmpty(realModel)) {
                realModel = Build.MODEL;
            } else if (!realModel.toLowerCase().contains("vivo")) {
                realModel = "vivo " + realModel;
            }
        }

        return realModel;
    }

    /**
     * Returns null instead of `UNKNOWN` when the vendor build class or method is missing, so
     * callers must handle null.
     */
    public static String getOsName() {

        String osName = null;
        try {
            Class<?> c = Class.forName("android.os.FtBuild");
            Method m = c.getMethod("getOsName");
            osName = (String) m.invoke(null);
        } catch (Exception e) {
            osName = null;
        }
        return osName;
    }

    public static String getOsVersion() {
        String osVersion = null;
        try {
            Class<?> clazz = Class.forName("android.os.FtBuild");
            Method m = clazz.getMethod("getOsVersion");
            osVersion = (String) m.invoke(null);
        } catch (Exception e) {
            osVersion = null;
        }
        return osVersion;
    }

    public static String getPDName() {
        return getSystemProperties("ro.vivo.product.model",
                UNKNOWN);

    }

    /**
     * 获取进程名称的字符串
     *
     * @param context
     * @return
     */
    public static String getPatternName(Context context) {
        if (!TextUtils.isEmpty(PROCESS_PATTERN_NAME)) {
            return PROCESS_PATTERN_NAME;
        }
        try {
            String processName = getProcessName(context);
            return PROCESS_PATTERN_NAME = Pattern.compile("[^a-zA-Z0-9]").matcher(processName).replaceAll("").trim();
        } catch (Exception e) {
            LogUtil.e(TAG, "the process db name get error ", e);
            QualityEventReporter.getInstance().report(ModuleRegistry.getContext(), 55, 1L);

            return "";
        }
    }

    /**
     * Unless original names are on, prefixes the name with the sanitized process name and "_", so
     * "events" in process "com.example.app" becomes "comexampleapp_events". Separate processes
     * then keep separate databases.
     */
    public static String getProcessDBName(Context context, String name) {
        if (isUseOriginal) {
            return name;
        }

        return StringUtil.concat(getPatternName(context), "_", name);
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(PROCESS_NAME)) {
            PROCESS_NAME = getProcessNameByPID(context, android.os.Process.myPid());
        }
        return PROCESS_NAME;
    }

    /**
     * Walks the running app processes for a matching pid. It returns `UNKNOWN` when the service or
     * the list is null, no entry matches, or an exception occurs.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        try {
            ActivityManager alar = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (alar == null) {
                return SystemUtil.UNKNOWN;
            }
            List<ActivityManager.RunningAppProcessInfo> infos = alar.getRunningAppProcesses();
            if (infos == null) {
                return SystemUtil.UNKNOWN;
            }
            for (ActivityManager.RunningAppProcessInfo procinfo : infos) {
                if (procinfo.pid == pid) {
                    return procinfo.processName;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getProcessName error", e);
        }
        return SystemUtil.UNKNOWN;
    }

    /**
     * Same prefixing rule as `getProcessDBName`, applied to quality-report names.
     */
    public static String getProcessQualityName(Context context, String name) {
        if (isUseOriginal) {
            return name;
        }
        return StringUtil.concat(getPatternName(context), "_", name);
    }

    /**
     * 根据属性名获取具体类别值
     *
     * @param key 属性名
     * @return android属性值
     */
    public static String getProp(String key) {

        // Runs the shell command `getprop <key>` and keeps only its first output line. It returns
        // null on an IO error, and null also when the command prints nothing. The reader is closed
        // again in `finally`; a second close on a reader is harmless.
        BufferedReader reader = null;
        String value = null;
        try {

            Process process = Runtime.getRuntime().exec("getprop " + key);
            /**
             * 用一个 “ BufferedReader”（缓冲读取器）包装“ InputStreamReader”（输入流读取器），
             * 这样就可以逐行读取流。
             */
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = reader.readLine();
            reader.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to read prop " + key, e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 获取rom版本号
     *
     * @return rom version
     */
    public static String getRomVersion() {
        // Only when the first property is missing does it try a brand-specific key. For other
        // brands it stays `UNKNOWN`, and the `getProp` fallback may give null.
        String romVersion = getSystemProperties("ro.vivo.rom.version", UNKNOWN);

        if (UNKNOWN.equals(romVersion)) {

            String brand = getBrand();

            if (BRAND_HUAWEI.equalsIgnoreCase(brand)) {

                romVersion = getProp(KEY_HUAWEI);

            } else if (BRAND_OPPO.equalsIgnoreCase(brand)) {

                romVersion = getProp(KEY_OPPO);

            } else if (BRAND_XIAOMI.equalsIgnoreCase(brand)) {

                romVersion = getProp(KEY_XIAOMI);

            }
        }
        return romVersion;
    }

    /**
     * Checks the stop bit for this identifier first and returns null when it is set. It then
     * returns a non-empty value injected by `setSn`. Only on tablets does it read the serial
     * property, and it gives null on every other device type.
     */
    public static String getSN(final String identifiers) {

        if (isStopSn(identifiers)) {
            return null;
        }

        if (!TextUtils.isEmpty(mSn)) {
            return mSn;
        }
        final String deviceType = SystemUtil.getDeviceType();
        String tempSN = null;
        if (DEVICE_TYPE_TABLET.equals(deviceType)) {

            tempSN = getSystemProperties(KEY_SN, "");

        }
        return tempSN;
    }

    public static String getSoftwareVersion() {
        // When the property is missing, `getSystemProperties` returns the `UNKNOWN` constant
        // object itself. The identity check below therefore catches that case and falls back to
        // `Build.DISPLAY`.
        if (null == mSoftwareVersion) {
            mSoftwareVersion = getSystemProperties("ro.vivo.product.version",
                    UNKNOWN);
        }
        if (null == mSoftwareVersion
                || mSoftwareVersion == UNKNOWN) {
            mSoftwareVersion = Build.DISPLAY;
        }
        return mSoftwareVersion;
    }

    /**
     * One `StatFs` is reused; later calls re-stat it for the given path. The block size is read
     * only when it is created, so it is assumed to stay fixed for the path.
     */
    private static StatFs getStatFs(String path) {
        if (mStatFs == null) {
            mStatFs = new StatFs(path);
            mBlockSize = mStatFs.getBlockSizeLong();
        } else {
            mStatFs.restat(path);
        }
        return mStatFs;
    }

    /**
     * 若IMEI不上传，则不获取EMMCID
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean getStopEmmcid(String identifier) {
        // Bit 1 of the identifier's mask. A true result means stop, despite the name.
        return isUploadId(identifier, 1);
    }

    /**
     * 若IMEI不上传，则不获取IMEI
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean getStopImei(String identifier) {
        // Bit 0 of the mask. The other `isStop*` methods use bits 2 (VAID), 3 (OAID), 4 (AAID), 5
        // (GUID), 6 (AndroidInfo event) and 7 (SN).
        return isUploadId(identifier, 0);
    }

    /**
     * Calls the hidden `SystemProperties.get(String)` through reflection. A reflection failure, a
     * null value or an empty value all give `def`, so callers can't tell a missing key from an
     * empty one.
     */
    public static String getSystemProperties(String key, String def) {
        String ret;
        try {
            Class<?> sysproclass = Class.forName("android.os.SystemProperties");
            Method mGetString = sysproclass.getMethod("get", String.class);
            ret = (String) mGetString.invoke(null, key);
        } catch (Exception e) {
            ret = def;
            LogUtil.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }
        if (ret == null || ret.length() == 0) {
            ret = def;
        }
        return ret;
    }

    /**
     * A failed lookup or a null result, which throws on unboxing, both end as -1.
     */
    public static int getTier() {
        int result = -1;
        try {
            Class<?> clazz = Class.forName("android.os.FtBuild");
            Method m = clazz.getMethod("getTierLevel");
            result = (int) m.invoke(null);
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    private static String getUFSIdForAndroidP() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        String result = "";
        try {
            Class<?> c = Class.forName("android.util.FtDeviceInfo");
            Method ufsId = c.getMethod("getUFSId");
            result = (String) ufsId.invoke(null);
        } catch (Exception e) {
            LogUtil.i(TAG, "getUfForAndroidP failed " + e);
        }
        return result;
    }

    /**
     * Reads the whole UFS ID file, falling back to the eMMC CID file when the first read is empty.
     * It returns "" when neither gives text. Holding `LOCK` keeps concurrent callers from reading
     * at the same time.
     */
    private static String getUfsId() {

        String tmpUfsId = "";

        synchronized (LOCK) {
            try {
                tmpUfsId = readTextFile(new File("/sys/ufs/ufsid"), 0, null).trim();
            } catch (IOException e) {
                LogUtil.i(TAG, "getUf error " + e.getMessage());
            }
            if (TextUtils.isEmpty(tmpUfsId)) {
                try {
                    tmpUfsId = readTextFile(new File("/sys/block/mmcblk0/device/cid"), 0, null).trim();
                } catch (IOException e) {
                    LogUtil.i(TAG, "getEm error " + e.getMessage());
                }
            }
        }
        return tmpUfsId;
    }

    /**
     * 获取UFS ID （等同于Emmc ID）
     * <p>
     * return empty str:  get emmc or ufs id is failure <br/>
     * return str: ufsId
     */
    public static String getUfsid() {

        if (!TextUtils.isEmpty(mUfsid)) {
            return mUfsid;
        }

        // after too many failures, stop retrying for the rest of this process life cycle.
        if (getEmmFailCount.get() > GET_EMM_FAIL_COUNT) {
            return mUfsid;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mUfsid = getUFSIdForAndroidP();
            if (TextUtils.isEmpty(mUfsid)) {
                mUfsid = getEmmcIdForAndroidP();
            }
        }

        if (TextUtils.isEmpty(mUfsid)) {
            mUfsid = getUfsId();
        }

        if (TextUtils.isEmpty(mUfsid)) {
            getEmmFailCount.getAndIncrement();
        }

        return mUfsid;
    }

    /**
     * 当前进程是否AIE引擎主进程
     *
     * @return true: 是
     */
    public static boolean isAIEMainProcess(Context context) {
        // True only when both the package and the process name equal `AIE_PACKAGE`, which excludes
        // secondary processes such as "pkg:remote".
        return isAIEPackage(context) && isAIEProcess(context);

    }

    private static int IS_AIE_PACKAGE = 0;

    private static int IS_AIE_PROCESS = 0;

    /**
     * 当前的app 是否为AIE引擎
     *
     * @return true: 是
     */
    public static boolean isAIEPackage(Context context) {
        // A null context returns false without caching, so a later call with a real context still
        // computes the flag.
        if (context == null) {
            return false;
        }

        // Caches 1 or 2 on first use. These int fields are neither volatile nor locked, so two
        // threads may both compute the same value.
        if (IS_AIE_PACKAGE == 0) {
            IS_AIE_PACKAGE = AIE_PACKAGE.equals(context.getPackageName()) ? INT_TRUE : INT_FALSE;
        }

        return IS_AIE_PACKAGE == INT_TRUE;
    }

    /**
     * 当前进程是否AIE引擎进程
     *
     * @return true: 是
     */
    public static boolean isAIEProcess(Context context) {
        if (context == null) {
            return false;
        }

        if (IS_AIE_PROCESS == 0) {
            // Depends on `getProcessName`, so an `UNKNOWN` process name caches false here.
            IS_AIE_PROCESS = AIE_PACKAGE.equals(getProcessName(context)) ? INT_TRUE : INT_FALSE;
        }

        return IS_AIE_PROCESS == INT_TRUE;
    }

    /**
     * 是否为默认唯一标识
     *
     * @return true: vivoif
     */
    public static boolean isDefaultVivoIdentifier() {
        return mVivoIdentifier;
    }

    /**
     * 判断是否是当天第一次启动，设置一个最后记录时间，当天只可能记录一个，
     * 日期变化后重新认为是第一次启动。
     *
     * @param dateTimeIdPrefix
     * @return
     */
    public static boolean isFirstLaunch(String dateTimeIdPrefix) {

        if (mIsFirst == 0) return false;

        String prevDate = FuseStorage.DatePrefs.getLastLaunchDate(dateTimeIdPrefix);
        // The "yyyyMMdd" string compares by calendar day in the China locale, so any two launches
        // on the same day give equal strings.
        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (!TextUtils.isEmpty(prevDate) && prevDate.equals(currentDate)) {
            mIsFirst = 0;
            DateManager.getInstance().addListener(new AnotherDayListener() {
                @Override
                public void onAnotherDay(String date) {
                    mIsFirst = INT_TRUE;
                }
            });
        } else {
            mIsFirst = INT_TRUE;
        }

        // Today's date is written on every call that gets this far, so the next check on the same
        // day finds a match.
        FuseStorage.DatePrefs.saveLastLaunchDate(dateTimeIdPrefix, currentDate);

        return mIsFirst == INT_TRUE;

    }

    /**
     * 当前进程是否AI引擎进程
     *
     * @return true: 是
     */
    public static synchronized boolean isMemoryOptimization(Context context) {
        // The result is cached only after a successful evaluation. If an exception is thrown
        // before the assignment, `IS_AIE` stays 0 and is computed again next call. The method is
        // synchronized, unlike the package and process checks it calls.
        if (IS_AIE == 0) {

            int isAie = isAIEPackage(context) && isAIEProcess(context) ? INT_TRUE : INT_FALSE;

            try {
                IS_AIE = isAie == INT_TRUE && isSupportMMKV() ? INT_TRUE : INT_FALSE;
            } catch (Exception e) {
                LogUtil.e(TAG, "MMKV class not found");
            }
        }

        return IS_AIE == INT_TRUE;
    }

    /**
     * 标识当前设备是否为新的上传设备。
     * <p>
     * ‘0’表示老用户，‘1’表示新用户。
     *
     * @param dateTimeIdPrefix
     * @return
     */
    public static String isNewUser(String dateTimeIdPrefix) {

        // -1 means not evaluated in this process. A missing stored date or one equal to today
        // means new user (1); a date from an earlier day means old user (0).
        if (mIsNewUser == -1) {

            String prefDate = FuseStorage.DatePrefs.getNewUserDate(dateTimeIdPrefix);

            String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());

            if (TextUtils.isEmpty(prefDate) || prefDate.equals(currentDate)) {

                // Saving only when the date is empty or today keeps the first-seen date fixed.
                // Later days then compare against that first day and give 0.
                FuseStorage.DatePrefs.saveNewUserDate(dateTimeIdPrefix, currentDate);

                mIsNewUser = INT_TRUE;

                // Turns a new user into an old one when the day changes while the process is
                // running. The listener removes itself, so it fires only once.
                DateManager.getInstance().addListener(new AnotherDayListener() {
                    @Override
                    public void onAnotherDay(String date) {
                        mIsNewUser = 0;    //第二天起不再认为是新用户
                        DateManager.getInstance().removeListener(this);
                    }
                });
                LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
                return String.valueOf(mIsNewUser);
            } else {
                mIsNewUser = 0;
                // 当设备的previousDate和currentDate不是一天时，mIsNewUser为false。
                mIsNewUser = prefDate.equals(currentDate) ? 1 : 0;
            }
        }
        LogUtil.d(TAG, "isNewUser = " + mIsNewUser);
        return String.valueOf(mIsNewUser);
    }

    public static boolean isOtherBrandOversea() {
        return mOverSea;
    }

    /**
     * 是否海外版
     *
     * @return true: 海外版
     */
    public static boolean isOversea() {
        // True when the overseas property is exactly "yes" or `setOverSea` has been called; any
        // other property value counts as domestic.
        return ("yes".equals(getSystemProperties("ro.vivo.product.overseas", ""))
                || mOverSea);
    }

    /**
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean isStopAaid(String identifiers) {
        return isUploadId(identifiers, 4);
    }

    /**
     * 检查身份码是否应该停止发送AndroidInfo事件
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean isStopAndrInfo(String identifiers) {
        return isUploadId(identifiers, 6);
    }

    /**
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean isStopGuid(String identifiers) {
        return isUploadId(identifiers, 5);
    }

    /**
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean isStopOaid(String identifiers) {
        return isUploadId(identifiers, 3);
    }

    /**
     * 检查身份码是否应该停止SN的获取和上传
     *
     * @param identifiers
     * @return
     */
    public static boolean isStopSn(String identifiers) {
        return isUploadId(identifiers, 7);
    }

    /**
     * 检查身份码是否应该停止当前类型信息的获取和上传
     * <p>
     * return true:  应停止上传 <br/>
     * return false: 应上传
     */
    public static boolean isStopVaid(String identifiers) {
        return isUploadId(identifiers, 2);
    }

    /**
     * Only checks that the MMKV library class can be loaded; nothing is initialized.
     * `ClassNotFoundException` is caught, so a missing library gives false.
     */
    public static boolean isSupportMMKV() {
        try {
            Class.forName("com.tencent.mmkv.MMKV");
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "MMKV class not found");
        }
        return false;
    }

    /**
     * Returns the mask bit `i` for this identifier, where true means stop. An empty key, a null or
     * empty map, or a key missing from the map all give false, so the data is uploaded.
     */
    private static boolean isUploadId(String identifiers, int i) {

        if (TextUtils.isEmpty(identifiers)) return false;

        if (!ListUtils.isEmpty(mIdentifierMap)) {

            Integer identifierValue = mIdentifierMap.get(identifiers);

            if (identifierValue != null) return isBitSet(identifierValue, i);

        }

        return false;
    }

    /**
     * Chooses between raw names and process-prefixed names for `getProcessDBName` and
     * `getProcessQualityName`. Set by `checkProcess` or `setUseOriginal`.
     */
    private static boolean isUseOriginal = false;

    public static boolean isUseOriginal() {
        return isUseOriginal;
    }

    /**
     * 读取文本文件内容。
     *
     * @param sourceFile source
     * @param maxLength  max length, > 0 means read at most maxLength bytes from the beginning,
     *                   == 0 means read whole,
     *                   < 0 means keep only the last -maxLength bytes
     * @param linebreak  string added where the content was cut, may be null
     * @return text, empty on error
     * @throws IOException io error
     */
    private static String readTextFile(File sourceFile, int maxLength, String linebreak) throws IOException {
        // Errors inside the body, such as a missing file, are swallowed by the catch and give "".
        // The `IOException` in the signature is never thrown from the try block.
        BufferedInputStream stream = null;
        FileInputStream sourceStream = null;
        try {
            long fileLength = 0;
            sourceStream = new FileInputStream(sourceFile);
            stream = new BufferedInputStream(sourceStream);
            fileLength = sourceFile.length();
            int readLen = maxLength;
            // Enters here for tail mode (maxLength < 0), or when a whole read is asked for but the
            // file reports length 0, which is common for sysfs files. In that case it reads 1 KB
            // chunks until a short read.
            if (maxLength <= 0 && (fileLength <= 0 || maxLength != 0)) {
                if (maxLength >= 0) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int length = 0;
                    do {
                        length = stream.read(data);
                        if (length > 0) {
                            output.write(data, 0, length);
                        }
                    } while (length == data.length);
                    // FAST return whole content
                    return output.toString();
                }
                // Tail mode rotates two buffers of `-maxLength` bytes. For example, with maxLength
                // -4 and the file "abcdefghij", the full reads "abcd" and "efgh" rotate, then "ij"
                // comes back short. The last full buffer is shifted to "gh" and "ij" is appended,
                // giving "ghij", with `linebreak` in front because data was dropped.
                maxLength = -maxLength;
                boolean rolled = false;
                byte[] lastPart = null;
                byte[] bytes = null;
                while (true) {
                    if (bytes != null) {
                        // `bytes` is non-null at the top only after a rotation has handed back an
                        // old buffer, which means at least two full buffers were read, so earlier
                        // data was cut.
                        rolled = true;
                    }
                    if (bytes == null) {
                        bytes = new byte[maxLength];
                    }
                    int len = stream.read(bytes);
                    if (len != bytes.length) {
                        // A short first read means the file fit in one buffer, so it is returned
                        // whole. A zero-byte read with nothing saved gives "".
                        if (lastPart != null || len > 0) {
                            if (lastPart == null) {
                                return new String(bytes, 0, len);
                            }
                            boolean hasline = rolled;
                            if (len > 0) {
                                System.arraycopy(lastPart, len, lastPart, 0, lastPart.length - len);
                                System.arraycopy(bytes, 0, lastPart, lastPart.length - len, len);
                                hasline = true;
                            }
                            return hasline && linebreak != null ? linebreak + new String(lastPart) : new String(lastPart);
                        }
                        return "";
                    }
                    // keep the latest full buffer, reuse the older one for the next read
                    byte[] t = lastPart;
                    lastPart = bytes;
                    bytes = t;
                }
            }
            // For a positive maxLength the read is capped at the file length when that is smaller.
            // For a whole read of a file with known length, `readLen` becomes that length.
            if (fileLength > 0 && (maxLength == 0 || fileLength < maxLength)) {
                readLen = (int) fileLength;
            }
            // One extra byte shows whether more data follows. For example, with maxLength 10 and a
            // 25-byte file, 11 bytes are requested, `len` is 11 > 10, and the first 10 bytes plus
            // `linebreak` are returned.
            byte[] bytes = new byte[readLen + 1];
            int len = stream.read(bytes);
            if (len <= 0) {
                return "";
            }
            if (len > readLen) {
                if (linebreak == null) {
                    return new String(bytes, 0, readLen);
                }
                return new String(bytes, 0, readLen) + linebreak;
            }
            return new String(bytes, 0, len);
        } catch (Exception e) {
            // WARNING: NEVER output any information to out that come from
            // sensitive data!!!
        } finally {
            IoUtil.closeQuietly(stream);
            IoUtil.closeQuietly(sourceStream);
        }
        return "";
    }

    /**
     * Shifts the flag right and tests the low bit. For flag 5 (binary 101), digits 0 and 2 are set
     * and digit 1 is not.
     */
    private static boolean isBitSet(int flag, int digit) {
        return ((flag >> digit) % 2 == 1);
    }

    /**
     * Stores the given map as is; later changes to that map are seen by every `isStop*` check.
     */
    public static void setIdentifier(Map<String, Integer> identifier) {
        mIdentifierMap = identifier;
    }

    /**
     * 标记为海外场景。
     */
    public static void setOverSea() {
        mOverSea = true;
    }

    public static void setSn(String sn) {

        mSn = sn;
    }

    /**
     * Synchronized like `checkProcess`, which also writes this flag; the reads in the name getters
     * are not synchronized.
     */
    public static synchronized void setUseOriginal(boolean useOriginal) {
        SystemUtil.isUseOriginal = useOriginal;
    }

    public static void setVivoIdentifier() {
        mVivoIdentifier = true;
    }

    /**
     * Value `getDeviceType` must return for `getSN` to read the serial property.
     */
    private static final String DEVICE_TYPE_TABLET = "tablet";

    /**
     * System property read as the serial number on tablets only.
     */
    private static final String KEY_SN = "ro.vendor.vivo.serialno";

    /**
     * Name of the file `checkProcess` reads the stored process name from.
     */
    private static final String PROCESS_FILE_NAME = "fileTemp";
}
