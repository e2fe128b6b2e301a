/*
 * Gathers device, system and version values into static maps and copies selected ones onto
 * outgoing request and event objects. init stores the two version numbers, measures the screen,
 * reads system values into paramMap under short keys, and then builds a VersionInfo and its JSON
 * text for each registered module. Identifier getters (sn, e, did) fill paramMap lazily on first
 * use and return null when SystemUtil reports a per-package stop flag. setCommonParams and
 * setEventParams look up the package's ModuleConfig and fill only the fields named in its argument
 * lists, where "*ALL*" fills every common field at once. init must run before the fill methods,
 * because values read from paramMap before it come back null.
 */
package com.vivo.vcodeimpl.params;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.FastJsonUtils;
import com.vivo.vcodecommon.ImeiUtils;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.data.store.FuseStorage;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.identifier.IdentifierManager;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CommonParams {

    private static final String TAG = RuleUtil.genTag(CommonParams.class);
    /**
     * Set only by init; initParams turns them into the "sdk" and "implVer" strings that
     * cacheVersionInfo copies into each VersionInfo.
     */
    private static long sdkVersion;
    private static long implVersion;
    /**
     * A width of zero means "not measured yet", which is the only thing initScreenSize checks
     * before measuring.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Shared store of string values under short keys such as "adro", "svs", "did", "e" and "sn".
     * initParams fills it, the lazy getters write their results back into it, and setDid and
     * setEmmcId can override entries.
     */
    private static HashMap<String, String> paramMap = new HashMap<>();
    /**
     * JSON text of each module's VersionInfo, written by cacheVersionInfo alongside
     * versionInfoMap. A module whose serialization threw has no entry here even though
     * versionInfoMap has one.
     */
    private static HashMap<String, String> versionInfoJsonMap = new HashMap<>();
    private static HashMap<String, VersionInfo> versionInfoMap = new HashMap<>();

    public static void fillRequestConfig(RequestConfigDto requestConfigDto, String packageName) {
        if (requestConfigDto == null) {
            requestConfigDto = new RequestConfigDto();
        }
        // These values come straight from what initParams cached; only did is resolved per package
        // through getDid.
        requestConfigDto.setAdro(paramMap.get("adro"));
        requestConfigDto.setPrd(paramMap.get("prd"));
        requestConfigDto.setDid(getDid(packageName));

        requestConfigDto.setCm(paramMap.get("cm"));
        requestConfigDto.setSvs(paramMap.get("svs"));
        requestConfigDto.setRom(paramMap.get("rom"));
    }

    /**
     * On a miss this builds the entry from the current paramMap values and never rebuilds it
     * later. An entry first cached before init therefore keeps null sys, sdk and implVer for later
     * calls too.
     */
    public static VersionInfo getVersionInfo(String packageName) {
        if (!versionInfoMap.containsKey(packageName)) {
            cacheVersionInfo(packageName);
        }
        return versionInfoMap.get(packageName);
    }

    /**
     * The value is returned by getDid and getImei only while isValidDid accepts it; otherwise both
     * look up a replacement.
     */
    public static void setDid(String did) {
        paramMap.put("did", did);
    }

    public static String getSn(String packageName) {
        // A stop flag for the package returns null without touching the cached value.
        if(SystemUtil.isStopSn(packageName)) {
            return null;
        }

        String sn = paramMap.get("sn");
        // The cached value is reused only when it is non-empty and exactly 15 characters long.
        // Otherwise SystemUtil is asked again and the result is cached even if it also fails the
        // check, so the next call asks again.
        if (TextUtils.isEmpty(sn)|| 15 != sn.length()) {
            sn = SystemUtil.getSN(packageName);
            paramMap.put("sn", sn);
        }
        return sn;
    }

    private static void initParams() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // The screen is measured before "p" is stored, so the resolution string holds real pixels
        // rather than "0*0".
        initScreenSize(context);
        paramMap.put("adro", SystemUtil.getAndroidVer());
        paramMap.put("prd", SystemUtil.getPDName());
        paramMap.put("model", SystemUtil.getModelName());
        paramMap.put("cm", SystemUtil.getCountryCode(context));
        paramMap.put("svs", SystemUtil.getSoftwareVersion());
        paramMap.put("p", getResolution());
        paramMap.put("rom", SystemUtil.getRomVersion());
        paramMap.put("custom", SystemUtil.getCustomName());
        // "sdk" and "implVer" must be stored before loadModuleVersions, because cacheVersionInfo
        // copies them out of paramMap.
        paramMap.put("sdk", String.valueOf(getSdkVersion()));
        paramMap.put("implVer", String.valueOf(getImplVersion()));
        paramMap.put("ps", SystemUtil.getProcessName(context));
        paramMap.put("tier", String.valueOf(SystemUtil.getTier()));//层级号
        paramMap.put("osn", SystemUtil.getOsName());
        paramMap.put("osv", SystemUtil.getOsVersion());
        paramMap.put("dType", SystemUtil.getDeviceType());
        // This runs last because each VersionInfo it builds reads "svs", "sdk" and "implVer" from
        // paramMap.
        loadModuleVersions();
    }

    private static void loadModuleVersions() {
        //模块数据从模块注册信息中取
        List<String> moduleIds = ModuleRegistry.getModuleIds();
        // A null id list from the registry leaves versionInfoMap empty; getVersionInfo and
        // getVersionInfoJson then build entries on demand.
        if (moduleIds != null) {
            for (String moduleId : moduleIds) {
                cacheVersionInfo(moduleId);
            }
        }
    }


    /**
     * Returns the stored did when isValidDid accepts it. Otherwise it returns the first non-empty
     * identifier from a fixed chain, and falls back to the stored, possibly null, did when every
     * step is empty. A found identifier is not written back to paramMap, so the chain runs again
     * on each call while no valid did is stored.
     */
    public static String getDid(String packageName) {
        String did = paramMap.get("did");
        if (!isValidDid(did)) {
            String id;
            // Oversea builds try gaid and then GUID. Other builds try VAID, then OAID, then AAID,
            // and stop at the first non-empty value.
            if (SystemUtil.isOversea()) {
                id = getGaid2(packageName);
                if (!TextUtils.isEmpty(id)) {
                    LogUtil.d(TAG, "request did is gaid");
                    return id;
                }
                id = IdentifierManager.getInstance().getGUID(packageName);
                if (!TextUtils.isEmpty(id)) {
                    LogUtil.d(TAG, "request did is guid");
                    return id;
                }
            } else {// 内销
                id = IdentifierManager.getInstance().getVAID(packageName);
                if (!TextUtils.isEmpty(id)) {
                    LogUtil.d(TAG, "request did is vaid");
                    return id;
                }
                id = IdentifierManager.getInstance().getOAID(packageName);
                if (!TextUtils.isEmpty(id)) {
                    LogUtil.d(TAG, "request did is oaid");
                    return id;
                }
                id = IdentifierManager.getInstance().getAAID(packageName);
                if (!TextUtils.isEmpty(id)) {
                    LogUtil.d(TAG, "request did is aaid");
                    return id;
                }
            }
        }
        return did;
    }

    /**
     * Looks up the value in three places: memory first, then FuseStorage, then
     * SystemUtil.getUfsid. A value found only through SystemUtil is saved to FuseStorage so later
     * processes can read it back.
     */
    public static String getEmmcId(String packageName) {
        if(SystemUtil.getStopEmmcid(packageName)) {
            return null;
        }

        String emmcid = paramMap.get("e");
        if (TextUtils.isEmpty(emmcid)) {
            emmcid = FuseStorage.DeviceIdStore.readId();
            if (TextUtils.isEmpty(emmcid)) {
                emmcid = SystemUtil.getUfsid();
                if (!TextUtils.isEmpty(emmcid)) {
                    FuseStorage.DeviceIdStore.saveId(emmcid);
                }
            }
            // An empty result is cached as well, but the isEmpty check above means the next call
            // runs the whole lookup again.
            paramMap.put("e", emmcid);
        }
        return emmcid;
    }

    public static void setEmmcId(String emmcId) {
        paramMap.put("e", emmcId);
    }


    /**
     * Maps the vendor code after '|' to a model code; anything unknown gives "1".
     */
    public static String getModelCode(String vendor) {
        if (TextUtils.isEmpty(vendor)) {
            return "1";
        }
        // For example, "x|00041" splits into ["x", "00041"] and gives "4", the same as "00004".
        // "x" and "a|b|c" fail the length check and give "1". Java's split drops trailing empty
        // strings, so "x|" becomes ["x"] and also gives "1".
        String[] split = vendor.split("\\|");
        if (split.length == 2) {
            String key = split[1];
            switch (key) {
                case "00002":
                    return "2";
                case "00003":
                    return "3";
                case "00004":
                    return "4";
                case "00041":
                    return "4";
                default:
                    return "1";
            }
        }
        return "1";
    }

    /**
     * Overwrites any existing entry for the module. An unregistered module still gets an entry,
     * with only sys, sdk and implVer set and mvn and mvc left unset.
     */
    private static void cacheVersionInfo(String moduleId) {
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(moduleId);
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setSys(paramMap.get("svs"));
        versionInfo.setSdk(paramMap.get("sdk"));
        versionInfo.setImplVer(paramMap.get("implVer"));
        if (moduleInfo != null) {
            versionInfo.setMvn(moduleInfo.getVersionName());
            versionInfo.setMvc(moduleInfo.getVersionCode());
        }
        versionInfoMap.put(moduleId, versionInfo);
        try {
            String json = FastJsonUtils.toJsonString(versionInfo);
            versionInfoJsonMap.put(moduleId, json);
        } catch (Exception e) {
            LogUtil.e(TAG, "FastJson parse error");
        }
    }

    /**
     * The four private id getters below return null when SystemUtil reports the stop flag for the
     * package, and otherwise ask IdentifierManager. setEventParams is their only caller.
     */
    private static String getGuid(String packageName) {
        if(SystemUtil.isStopGuid(packageName)) {
            return null;
        }

        return IdentifierManager.getInstance().getGUID(packageName);
    }

    private static String getAaid(String packageName) {
        if(SystemUtil.isStopAaid(packageName)) {
            return null;
        }

        return IdentifierManager.getInstance().getAAID(packageName);
    }

    private static String getOaid(String packageName) {
        if(SystemUtil.isStopOaid(packageName)) {
            return null;
        }

        return IdentifierManager.getInstance().getOAID(packageName);
    }

    private static String getVaid(String packageName) {
        if(SystemUtil.isStopVaid(packageName)) {
            return null;
        }

        return IdentifierManager.getInstance().getVAID(packageName);
    }

    public static long getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Each call gives a new random UUID; nothing is stored.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public static String getGaid2(String packageName) {
        return IdentifierManager.getInstance().getGaid(packageName);
    }

    public static long getImplVersion() {
        return implVersion;
    }

    /**
     * The two arguments become the "sdk" and "implVer" strings before initParams reads them.
     */
    public static void init(long compileVersionName, long compileVersionCode) throws NullPointerException {
        CommonParams.sdkVersion = compileVersionName;
        CommonParams.implVersion = compileVersionCode;
        CommonParams.initParams();
        LogUtil.d(TAG, "CommonParamsUtils init");
    }

    public static String getVersionInfoJson(String moduleId) {
        // Builds the entry on a miss, just as getVersionInfo does, and both maps are filled by
        // that one call.
        if (!versionInfoJsonMap.containsKey(moduleId)) {
            cacheVersionInfo(moduleId);
        }
        return versionInfoJsonMap.get(moduleId);
    }

    public static String getResolution() {
        // Gives, for example, "1080*2400", or "0*0" while the screen has not been measured.
        return screenWidth + "*" + screenHeight;
    }

    private static void initScreenSize(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics display = new DisplayMetrics();
            // If the WindowManager or its Display is null, the DisplayMetrics fields stay at their
            // default 0. The width then stays 0 and a later call tries to measure again.
            if (wm != null) {
                Display window = wm.getDefaultDisplay();
                if (window != null) {
                    window.getMetrics(display);
                }
            }
            screenHeight = display.heightPixels;
            screenWidth = display.widthPixels;
        }
    }

    // Rejects empty values and known placeholder identifiers
    public static boolean isValidDid(String did) {
        return !TextUtils.isEmpty(did) && !"123456789012345".equals(did) && !"100000000000010".equals(did);
    }

    /**
     * Shares the "did" key with getDid and setDid. An invalid cached value is replaced by the
     * ImeiUtils result, and that result is cached even if it is also invalid, so the next call
     * asks again.
     */
    public static String getImei(Context context, String packageName) {
        if(SystemUtil.getStopImei(packageName)) {
            return null;
        }

        String imei = paramMap.get("did");
        if (!isValidDid(imei)) {
            imei = ImeiUtils.getImei(context, packageName);
            paramMap.put("did", imei);
        }
        return imei;
    }


    /**
     * Fills only the identifiers that the event's config lists in getEventArgs. A missing module
     * config or event config is logged and leaves the event unchanged, and names not handled below
     * are ignored.
     */
    public static void setEventParams(PostEventDataDto.PostEvent mPostEvent, String packageName, String eventId) {
        ModuleConfig MC = ConfigManager.getInstance().loadConfig(packageName);
        if(MC == null){
            LogUtil.e(TAG,"setEventParams config is null!!");
            return;
        }
        ModuleConfig.EventConfig eConfig = MC.getEventConfig(eventId);
        if(eConfig == null){
            LogUtil.e(TAG,"setEventParams eConfig is null!!");
            return;
        }
        ArrayList<String> extraArgs = eConfig.getEventArgs();
        if (extraArgs != null && !extraArgs.isEmpty()) {
            for (String arg : extraArgs) {
                switch (arg) {
                    case "sn":
                        mPostEvent.setSn(getSn(packageName));
                        break;
                    case "e":
                        mPostEvent.setE(getEmmcId(packageName));
                        break;
                    case "did":
                        // This uses getImei, which caches its result under "did", and not the
                        // getDid fallback chain that fillRequestConfig uses.
                        mPostEvent.setDid(getImei(TrackerConfigImpl.getInstance().getContext(),packageName));
                        break;
                    case "vaid":
                        mPostEvent.setVaid(getVaid(packageName));
                        break;
                    case "oaid":
                        mPostEvent.setOaid(getOaid(packageName));
                        break;
                    case "aaid":
                        mPostEvent.setAaid(getAaid(packageName));
                        break;
                    case "gaid":
                        mPostEvent.setGaid(getGaid2(packageName));
                        break;
                    case "guid":
                        mPostEvent.setGuid(getGuid(packageName));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void setCommonParams(PostEventDataDto mPostEvent, String packageName, VersionInfo versionInfo) {
        LogUtil.d(TAG, "setCommonParams versionInfo:" + versionInfo);
        ModuleConfig MC = ConfigManager.getInstance().loadConfig(packageName);
        if(MC == null){
            LogUtil.e(TAG,"setCommonParams config is null!!");
            return;
        }
        ModuleInfo moduleInfo = ModuleRegistry.getModuleInfo(packageName);
        // A null moduleInfo is only logged; filling continues, and fillCommonParams then skips the
        // mpkg and mid fields.
        if(moduleInfo == null ){
            LogUtil.e(TAG,"setCommonParams moduleInfo is null!!");

        }

        ArrayList<String> commonArgs = MC.getModule().getArgs();
        // A module with no argument list gets ["*ALL*"], written back into its config so that
        // later calls take the same path.
        if (commonArgs == null) {
            commonArgs = new ArrayList<>();
            commonArgs.add("*ALL*");
            MC.getModule().setArgs(commonArgs);
        }
        //fill
        fillCommonParams(mPostEvent, moduleInfo, versionInfo == null ? versionInfoMap.get(packageName) : versionInfo, commonArgs);
    }

    /**
     * 通用字段填充
     *
     * @param mPostEvent 上报对象
     * @param args       通用字段列表
     */
    public static void fillCommonParams(PostEventDataDto mPostEvent, ModuleInfo moduleInfo, VersionInfo versionInfo, ArrayList<String> args) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        if (mPostEvent == null) {
            mPostEvent = new PostEventDataDto();
        }
        // custom is read once before the loop; both the "custom" case and "*ALL*" set it only when
        // it is non-empty and not "unknown".
        String custom = paramMap.get("custom");
        // Each name sets one field, and unknown names are ignored. Names can repeat, with the
        // later write winning, which matters for time-based fields such as "et" and "tr".
        for (String arg : args) {
            switch (arg) {
                case "adro":
                    mPostEvent.setAdro(paramMap.get("adro"));
                    break;
                case "prd":
                    mPostEvent.setPrd(paramMap.get("prd"));
                    break;
                case "cm":
                    mPostEvent.setCm(paramMap.get("cm"));
                    break;
                case "et":
                    // et, nr and tr are computed at fill time and not cached, unlike the paramMap
                    // values.
                    mPostEvent.setEt(SystemUtil.getElapsedTime());
                    break;
                case "p":
                    mPostEvent.setP(paramMap.get("p"));
                    break;
                case "rom":
                    mPostEvent.setRom(paramMap.get("rom"));
                    break;
                case "custom":
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        mPostEvent.setCustom(custom);
                    }
                    break;
                case "s1Time":
                    // The SIM values are fetched from DeviceUtil on each fill, not cached at init.
                    mPostEvent.setS1Time(DeviceUtil.getSimTime1(context));
                    break;
                case "s1Type":
                    mPostEvent.setS1Type(DeviceUtil.getSimId1(context));
                    break;
                case "s2Time":
                    mPostEvent.setS2Time(DeviceUtil.getSimTime2(context));
                    break;
                case "s2Type":
                    mPostEvent.setS2Type(DeviceUtil.getSimId2(context));
                    break;
                case "sdk":
                    // The five version fields below (sdk, implVer, mvn, mvc, svs) are left unset
                    // when versionInfo is null. Note that "svs" takes its value from
                    // VersionInfo.getSys, not from paramMap.
                    if(versionInfo != null) {
                        mPostEvent.setSdk(versionInfo.getSdk());
                    }
                    break;
                case "implVer":
                    if(versionInfo != null) {
                        mPostEvent.setImplVer(versionInfo.getImplVer());
                    }
                    break;
                case "mvn":
                    if(versionInfo != null) {
                        mPostEvent.setMvn(versionInfo.getMvn());
                    }
                    break;
                case "mvc":
                    if(versionInfo != null) {
                        mPostEvent.setMvc(versionInfo.getMvc());
                    }
                    break;
                case "svs":
                    if(versionInfo != null) {
                        mPostEvent.setSvs(versionInfo.getSys());
                    }
                    break;
                case "ps":
                    mPostEvent.setPs(paramMap.get("ps"));
                    break;
                case "nr":
                    mPostEvent.setNr(String.valueOf(NetworkUtils.getNetWorkSubType(TrackerConfigImpl.getInstance().getContext())));
                    break;
                case "tr":
                    mPostEvent.setTr(String.valueOf(System.currentTimeMillis()));
                    break;
                case "mpkg":
                    // mpkg and mid come from the registry's ModuleInfo and stay unset for an
                    // unregistered package.
                    if (moduleInfo != null) {
                        mPostEvent.setMpkg(moduleInfo.getPkgName());
                    }
                    break;
                case "mid":
                    if (moduleInfo != null) {
                        mPostEvent.setMid(moduleInfo.getModuleId());
                    }
                    break;
                case "tier":
                    mPostEvent.setTier(paramMap.get("tier"));
                    break;
                case "osn":
                    mPostEvent.setOsn(paramMap.get("osn"));
                    break;
                case "osv":
                    mPostEvent.setOsv(paramMap.get("osv"));
                    break;
                case "dType":
                    mPostEvent.setDType(paramMap.get("dType"));
                    break;
                case "model":
                    mPostEvent.setModel(paramMap.get("model"));
                    break;
                // Sets every field the single-name cases set, with the same null guards. It then
                // returns, so names after "*ALL*" in the list are never processed, while names
                // before it are simply set again.
                case "*ALL*": {
                    mPostEvent.setAdro(paramMap.get("adro"));
                    mPostEvent.setPrd(paramMap.get("prd"));
                    mPostEvent.setModel(paramMap.get("model"));
                    mPostEvent.setCm(paramMap.get("cm"));
                    mPostEvent.setEt(SystemUtil.getElapsedTime());
                    mPostEvent.setP(paramMap.get("p"));
                    mPostEvent.setRom(paramMap.get("rom"));
                    if (!TextUtils.isEmpty(custom) && !"unknown".equals(custom)) {
                        mPostEvent.setCustom(custom);
                    }
                    mPostEvent.setS1Time(DeviceUtil.getSimTime1(context));
                    mPostEvent.setS1Type(DeviceUtil.getSimId1(context));
                    mPostEvent.setS2Time(DeviceUtil.getSimTime2(context));
                    mPostEvent.setS2Type(DeviceUtil.getSimId2(context));
                    //vernum
                    if (versionInfo != null) {
                        mPostEvent.setSvs(versionInfo.getSys());
                        mPostEvent.setSdk(versionInfo.getSdk());
                        mPostEvent.setImplVer(versionInfo.getImplVer());
                        mPostEvent.setMvc(versionInfo.getMvc());
                        mPostEvent.setMvn(versionInfo.getMvn());
                    }
                    //next
                    mPostEvent.setPs(paramMap.get("ps"));
                    mPostEvent.setNr(String.valueOf(NetworkUtils.getNetWorkSubType(TrackerConfigImpl.getInstance().getContext())));
                    mPostEvent.setTr(String.valueOf(System.currentTimeMillis()));

                    //other
                    if (moduleInfo != null) {
                        mPostEvent.setMid(moduleInfo.getModuleId());
                        mPostEvent.setMpkg(moduleInfo.getPkgName());
                    }
                    //public
                    mPostEvent.setTier(paramMap.get("tier"));
                    mPostEvent.setOsn(paramMap.get("osn"));
                    mPostEvent.setOsv(paramMap.get("osv"));
                    mPostEvent.setDType(paramMap.get("dType"));
                    return;
                }
            }
        }
    }

}
