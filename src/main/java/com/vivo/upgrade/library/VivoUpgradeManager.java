/*
 * Process-wide singleton that coordinates an app's self-upgrade: checking for a new version,
 * downloading the package, installing it and sending analytics reports. init must run first, since
 * it stores the application context that most methods read. It also submits a background task that
 * detects a finished upgrade. Check, download and install calls validate their input, network and
 * permissions, then use a per-package state map to refuse overlapping work before submitting tasks
 * to SimpleExecutor. Results reach listeners through the notify methods, which post to a
 * main-thread Handler. Reports are built as ReportRequestBase events, gated by isReportEnabled and
 * sent through ScheduledExecutor.
 */
package com.vivo.upgrade.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.common.ScheduledExecutor;
import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.SimpleExecutor;
import com.vivo.upgrade.library.common.UpgradeState;
import com.vivo.upgrade.library.common.context.AppContext;
import com.vivo.upgrade.library.common.log.Logger;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.DownloadInfo;
import com.vivo.upgrade.library.data.IIdentifierInter;
import com.vivo.upgrade.library.data.Identifier;
import com.vivo.upgrade.library.install.DeviceProps;
import com.vivo.upgrade.library.install.FileUtils;
import com.vivo.upgrade.library.install.NetworkUtil;
import com.vivo.upgrade.library.request.CheckUpgradeRequest;
import com.vivo.upgrade.library.request.ReportRequest;
import com.vivo.upgrade.library.request.ReportRequestBase;
import com.vivo.upgrade.library.request.ServerUrl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * \if ENGLISH
 * Upgrade manager.
 * \else
 * 应用应用升级管理类
 * \endif
 */
public final class VivoUpgradeManager {

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to check updates because update check is running.</li>
     * </ul>
     * \endif
     */
    private static final int CHECK_FAIL_CHECKING = 5;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to check updates because update task is running.</li>
     * </ul>
     * \else
     * 更新包在下载中
     * \endif
     */
    private static final int CHECK_FAIL_DOWNLOADING = 6;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to download app because required permissions are not granted.</li>
     * </ul>
     * \endif
     */
    private static final int DOWNLOAD_FAIL_WITHOUT_EXTERNAL_STORAGE_PERMISSION =
            3;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to download app because package name is empty.</li>
     * </ul>
     * \endif
     */
    private static final int DOWNLOAD_FAIL_PACKAGE_NAME_NULL = 1;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to download app because network error.</li>
     * </ul>
     * \endif
     */
    private static final int DOWNLOAD_FAIL_NETWORK = 2;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to download app because a download is already running.</li>
     * </ul>
     * \endif
     */
    private static final int DOWNLOAD_FAIL_DOWNLOADING = 6;

    /**
     * Weak reference to the most recent listener passed to downloadApk, so the manager does not
     * keep that listener reachable. It is replaced even when the call is refused because a
     * download is already running.
     */
    WeakReference listenerRef;

    /**
     * Package name to UpgradeState. A missing entry is treated as the initial state (updateState
     * logs it as INIT). Entries are only overwritten, never removed, so a finished or cancelled
     * state stays until the next transition.
     */
    private Map upgradeStates;

    /**
     * Package name to a WeakReference of the download Future. cancelDownloadOf reads it, and if
     * the Future has already been collected, cancelling is no longer possible.
     */
    private Map downloadFutures;

    /**
     * Set by init; replaced by a default Identifier when init receives null.
     */
    public IIdentifierInter identifier;

    /**
     * Package name to the DownloadInfo of the available upgrade. This class only reads it. Without
     * an entry, downloadApk fails with code 4, and reports fall back to -1 for level and version.
     */
    Map upgradeInfos;

    /**
     * Stored and returned only; no code here invokes it.
     */
    private UpgradeCallback callback = null;

    /**
     * Application context, or null until init succeeds. isInitialized reports exactly whether it
     * is set.
     */
    Context context;

    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread.
     */
    Handler mainHandler;

    /**
     * Asks the PackageManager whether this app holds WRITE_EXTERNAL_STORAGE. Any exception, such
     * as a null context before init, is logged and treated as not granted.
     */
    private boolean hasStoragePermission() {
        try {
            final int checkPermResult = context.getPackageManager().checkPermission(
                    Permission.STORAGE_PERMISSION, context.getPackageName());
            return checkPermResult == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.error("VivoUpgradeManager", "check storage permission failed.");
            return false;
        }
    }

    /**
     * Both INTERNET and ACCESS_NETWORK_STATE must be granted. The second query runs only if the
     * first passes, and any exception yields false.
     */
    private boolean hasNetworkPermission() {
        try {
            final PackageManager pm = context.getPackageManager();
            return pm.checkPermission(Permission.INTERNET_PERMISSION, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED
                    && pm.checkPermission(Permission.ACCESS_NETWORK_STATE_PERMISSION,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.error("VivoUpgradeManager", "check basic permission failed.");
            return false;
        }
    }

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to check updates because package name is empty.</li>
     * </ul>
     * \else
     * 包名为空
     * \endif
     */
    public static final int CHECK_FAIL_PACKAGE_NAME_NULL = 1;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to check updates because network error.</li>
     * </ul>
     * \else
     * sdk请求检测升级时出现网络问题
     * \endif
     */
    public static final int CHECK_FAIL_NETWORK = 3;

    /**
     * \if ENGLISH
     * <ul>
     *   <li>Fail to check updates because do not have the permission.</li>
     * </ul>
     * \else
     * sdk请求检测升级时出现无权限问题
     * \endif
     */
    public static final int CHECK_FAIL_NO_PERMISSION = 4;

    /**
     * Initializes the manager with the specified context.
     *
     * @param context context.
     * @param identifier Identifier.
     */
    public final void init(final Context context, final Identifier identifier) {
        // With a null context nothing is set up, so the manager stays uninitialized and
        // isInitialized keeps returning false.
        if (context == null) {
            Logger.info("VivoUpgradeManager", "init: param context is null,return;");
            return;
        }
        // Keeps the application context rather than the caller's, because it lives as long as the
        // process, which suits a singleton.
        this.context = context.getApplicationContext();
        if (identifier == null) {
            Logger.info("VivoUpgradeManager", "Identifier is null ");
            this.identifier = new Identifier();
        } else {
            this.identifier = identifier;
        }
        // The shared context and SDK configuration are set before the task below is submitted,
        // because that task reads them off-thread.
        AppContext.getInstance().setContext(this.context);
        SdkConfig.initDownloadPath(this.context);
        SdkConfig.initAppType(false);

        // Submitted last because tryReportUpgrade reads the context stored above. The task passes
        // this app's own package name, so the package check inside it passes.
        SimpleExecutor.submit(new ReportUpgradeTask(this));
    }

    /**
     * Only Holder calls this. The maps are concurrent because caller threads and executor tasks
     * touch them. The Handler is tied to the main looper explicitly, so the instance can be
     * created on any thread.
     */
    private VivoUpgradeManager() {
        this.upgradeStates = new ConcurrentHashMap();
        this.downloadFutures = new ConcurrentHashMap();
        this.upgradeInfos = new ConcurrentHashMap();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Copies the fields shown to listeners from DownloadInfo into an AppUpgradeInfo; null input
     * gives null. For example, a check refused while another is still running can therefore hand
     * its listener a null info.
     */
    static AppUpgradeInfo toUpgradeInfo(DownloadInfo info) {
        if (null == info) {
            return null;
        }
        final AppUpgradeInfo upgradeInfo = new AppUpgradeInfo();
        upgradeInfo.setLevel(info.level);
        upgradeInfo.setAllowSiUpdate(info.allowSiUpdate);
        upgradeInfo.setPackageName(info.packageName);
        upgradeInfo.setNewVerCode(info.newVerCode);
        upgradeInfo.setNewVerName(info.newVerName);
        upgradeInfo.setApkSize(info.apkSize);
        upgradeInfo.setUpdateContent(info.updateContent);
        upgradeInfo.setProtocolCode(info.protocolCode);
        upgradeInfo.setProtocolContent(info.protocolContent);
        upgradeInfo.setProtocolTitle(info.protocolTitle);
        upgradeInfo.setProtocolUrl(info.protocolUrl);
        return upgradeInfo;
    }

    /**
     * \if ENGLISH
     * Returns whether the singleton has been initialized.
     *
     * @return Returns true if initialized, and false if not.
     * \else
     * 当前单例是否已初始化
     * \endif
     */
    public final boolean isInitialized() {
        return context != null;
    }

    /**
     * \if ENGLISH
     * Get the context.
     *
     * @return Context.
     * \endif
     */
    public final Context getContext() {
        return context;
    }

    /**
     * \if ENGLISH
     * Get the singleton instance of VivoUpgradeManager.
     *
     * @return The singleton instance.
     * \else
     * 获取VivoUpgradeManager的单例
     *
     * @return VivoUpgradeManager单例
     * \endif
     */
    public static VivoUpgradeManager getInstance() {
        // Holder's static initializer creates the instance on the first call. JVM class
        // initialization guarantees one instance even under concurrent first calls.
        return Holder.INSTANCE;
    }

    /**
     * \if ENGLISH
     * Check whether updates exist for the application.
     *
     * @param listener Result callback.
     * \else
     * 检测当前应用是否有升级
     *
     * @param listener 结果回调
     * \endif
     */
    public final void checkUpgrade(final OnCheckUpgradeListener listener) {
        // Before init this returns without calling the listener at all.
        if (null == context) {
            Logger.info("VivoUpgradeManager", "checkUpgrade : mContext is null");
            return;
        }
        checkUpgrade(context.getPackageName(), listener);
    }

    /**
     * 埋点上报（带下载地址），无网络时延迟上报
     */
    public final void reportUpgradeError(Context context, String packageName, String eventType, String errorType, String
            downloadUrl) {
        // Reports event code 106, carrying the failure type, reason and download URL. When no
        // DownloadInfo is stored, level and target version go out as -1.
        if (!isReportEnabled()) {
            // 海外环境默认不进行埋点
            return;
        }
        DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
        ReportRequestBase buriedEvent = ReportRequestBase.create(context, packageName, ServerUrl.USER_LOG, downloadInfo
                != null ? downloadInfo.level : -1, 106, downloadInfo != null ? downloadInfo.newVerCode : -1, 0)
                .setFailedType(eventType)
                .setReason(errorType)
                .setDownloadUrl(downloadUrl);
        ReportDownloadTask buriedRunnable = new ReportDownloadTask(this, buriedEvent);
        // When offline, the report is handed to submitDelayed instead of being sent immediately.
        if (NetworkUtil.isNetworkConnected(context)) {
            ScheduledExecutor.submit(buriedRunnable);
        } else {
            ScheduledExecutor.submitDelayed(buriedRunnable);
        }
    }

    /**
     * 如果已经在下载，则取消下载
     */
    public final boolean cancelDownload() {
        // Reads the context directly, so init must have run first.
        return cancelDownloadOf(context.getPackageName());
    }

    /**
     * Synchronized together with downloadApk, so the state test and the state update below cannot
     * interleave with another check or download. Checks run in this order: empty name gives 1, no
     * connectivity gives 3, missing network permissions gives 4. A running check gives 5, and a
     * running download gives 6 with the current info. CHECK_FAIL_DOWNLOADING shares the value 6
     * with DOWNLOAD_FAIL_DOWNLOADING.
     */
    public final synchronized void checkUpgrade(final String packageName,
            final OnCheckUpgradeListener listener) {
        Logger.info("VivoUpgradeManager", "checkUpgrade, packageName: " + packageName
                + ", listener:" + listener);
        if (TextUtils.isEmpty(packageName)) {
            notifyCheckResult(listener, CHECK_FAIL_PACKAGE_NAME_NULL, null);
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            notifyCheckResult(listener, CHECK_FAIL_NETWORK, null);
        } else if (!hasNetworkPermission()) {
            notifyCheckResult(listener, CHECK_FAIL_NO_PERMISSION, null);
        } else {
            // Any other prior state, such as a cancelled download, or no entry at all, lets a new
            // check start.
            final UpgradeState preSate = (UpgradeState) upgradeStates.get(packageName);
            if (preSate != null) {
                if (UpgradeState.CHECK_UPGRADING.equals(preSate)) {
                    final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
                    notifyCheckResult(listener, CHECK_FAIL_CHECKING, toUpgradeInfo(downloadInfo));
                    return;
                }
                if (UpgradeState.DOWNLOADING.equals(preSate)) {
                    final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos
                            .get(packageName);
                    notifyCheckResult(listener, CHECK_FAIL_DOWNLOADING,
                            toUpgradeInfo(downloadInfo));
                    return;
                }
            }
            // The state is set before the request is submitted, so a second call arriving while
            // this request is in flight gets CHECK_FAIL_CHECKING.
            updateState(packageName, UpgradeState.CHECK_UPGRADING);
            final CheckUpgradeCallback requestCallback = new CheckUpgradeCallback(this, packageName,
                    listener);
            final CheckUpgradeRequest checkRequest = new CheckUpgradeRequest(context, packageName,
                    ServerUrl.SELF_UPGRADE,
                    requestCallback);
            // The network request runs on an executor thread; its outcome goes to requestCallback,
            // not to this method.
            SimpleExecutor.submit(new CheckUpgradeTask(this, packageName, checkRequest));
        }
    }

    /**
     * 安装失败后删除已下载的安装包
     *
     * @return 0 已删除，1 无需删除，2 已达到重试上限
     */
    int deleteErrorApk(final String packageName) {
        // Returns 0 when the package was deleted, 1 when nothing needed deleting, and 2 when the
        // retry limit is reached. A null context counts as nothing to delete.
        Context context = this.context;
        if (context == null) {
            Logger.warn("VivoUpgradeManager", "deleteErrorApk : mContext is null ");
            return 1;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("vivo_upgrade_prefs",
                Context.MODE_PRIVATE);
        // Acts only after the install-clicked flag was set. The failure counter is read and
        // incremented first; the package is deleted only while the previous count is 0, 1 or 2.
        // For example, a stored 2 becomes 3, the file is deleted and 0 is returned. On the next
        // call 3 becomes 4 and 2 is returned, with the flag left set. tryReportUpgrade resets the
        // counter to 0.
        if (sharedPreferences.getBoolean("vivo_upgrade_have_click_installed", false)) {
            int errorTimes = sharedPreferences.getInt("vivo_upgrade_install_error_times", 0);
            sharedPreferences.edit().putInt("vivo_upgrade_install_error_times", errorTimes + 1).apply();
            if (errorTimes >= 0 && errorTimes < 3) {
                FileUtils.deleteFile(DeviceProps.getApkPath(this.context, packageName));
                Logger.info("VivoUpgradeManager", "error apk delete success");
                sharedPreferences.edit().putBoolean("vivo_upgrade_have_click_installed", false).apply();
                return 0;
            }
            return 2;
        }
        // The flag is already false on this path, so this write only restates it before returning
        // 1.
        sharedPreferences.edit().putBoolean("vivo_upgrade_have_click_installed", false).apply();
        return 1;
    }

    /**
     * Before init this returns without calling the listener.
     */
    public final void downloadApk(final OnDownloadListener listener) {
        if (null == context) {
            Logger.warn("VivoUpgradeManager", "downloadApk : mContext is null ");
            return;
        }
        downloadApk(context.getPackageName(), listener);
    }

    /**
     * Checks run in this order: empty name gives 1, no connectivity gives 2, missing permissions
     * gives 3, and storage not ready gives 10. No stored DownloadInfo (no upgrade known) gives 4,
     * a running check gives 5, and a running download gives 6. Synchronized with checkUpgrade so
     * the state read and write below are atomic with respect to it.
     */
    public final synchronized void downloadApk(final String packageName,
            final OnDownloadListener listener) {
        Logger.info("VivoUpgradeManager", "downloadApk, packageName: " + packageName
                + ", listener:" + listener);
        if (TextUtils.isEmpty(packageName)) {
            notifyDownloadResult(listener, DOWNLOAD_FAIL_PACKAGE_NAME_NULL, null);
        } else if (!NetworkUtil.isNetworkConnected(context)) {
            notifyDownloadResult(listener, DOWNLOAD_FAIL_NETWORK, null);
        } else if (FileUtils.needsStoragePermission() ? (!hasNetworkPermission() || !hasStoragePermission()) :
                (!hasNetworkPermission())) {
            notifyDownloadResult(listener, DOWNLOAD_FAIL_WITHOUT_EXTERNAL_STORAGE_PERMISSION, null);
        } else if (!SdkConfig.isStorageOk()) {
            notifyDownloadResult(listener, 10, null);
        } else {
            final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
            if (null == downloadInfo) {
                notifyDownloadResult(listener, 4, null);
            } else {
                final UpgradeState preSate = (UpgradeState) upgradeStates.get(packageName);
                if (preSate != null) {
                    if (UpgradeState.CHECK_UPGRADING.equals(preSate)) {
                        notifyDownloadResult(listener, 5, null);
                        return;
                    }
                    if (UpgradeState.DOWNLOADING.equals(preSate)) {
                        notifyDownloadResult(listener, DOWNLOAD_FAIL_DOWNLOADING, null);
                        listenerRef = new WeakReference(listener);
                        return;
                    }
                }
                // The state is marked before submission, so a concurrent or repeated call sees
                // DOWNLOADING and is refused.
                updateState(packageName, UpgradeState.DOWNLOADING);
                listenerRef = new WeakReference(listener);
                final DownloadCallback downloadCallback = new DownloadCallback(this, packageName,
                        downloadInfo);
                final DownloadTask downloadTask = new DownloadTask(this, downloadInfo, packageName,
                        downloadCallback, listener);
                // The Future is kept weakly under the package name so cancelDownloadOf can
                // interrupt this task later.
                final Future downloadFuture = SimpleExecutor.submit(downloadTask);
                downloadFutures.put(packageName, new WeakReference(downloadFuture));
                // Reports event 11 with the upgrade's level and target version once the download
                // task has been queued.
                reportUpgradeEvent(context
                        , packageName
                        , downloadInfo.level
                        , 11
                        , downloadInfo.newVerCode);
            }
        }
    }

    /**
     * Returns false when no Future was recorded or it has been collected. cancel(true) interrupts
     * a running task and fails for one already finished. Only a successful cancel moves the state
     * to DOWNLOAD_CANCELED and reports event 12, and only if a DownloadInfo exists. The map entry
     * is not removed.
     */
    public final boolean cancelDownloadOf(final String packageName) {
        final WeakReference reference = (WeakReference) downloadFutures.get(packageName);
        if (null != reference && null != reference.get()) {
            final Future downloadFuture = (Future) reference.get();
            boolean cancel = downloadFuture.cancel(true);
            if (cancel) {
                updateState(packageName, UpgradeState.DOWNLOAD_CANCELED);
                final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
                if (null != downloadInfo) {
                    reportUpgradeEvent(context
                            , packageName
                            , downloadInfo.level
                            , 12
                            , downloadInfo.newVerCode);
                }
            }
            return cancel;
        }
        return false;
    }

    /**
     * Install type 2, for this app's own package, with the package-consistency check. Like the two
     * methods below, it reads context without a null check, so init must have run.
     */
    public final void installWithDialog(final OnInstallListener listener) {
        installPackage(context.getPackageName(), listener, 2, true);
    }

    public final void install(final OnInstallListener listener) {
        installPackage(context.getPackageName(), listener, 1, true);
    }

    public final void installSilent(final OnInstallListener listener) {
        // Type 0 is the silent install, which installPackage refuses overseas unless the upgrade
        // allows it.
        installPackage(context.getPackageName(), listener, 0, true);
    }

    /**
     * Silent install (type 0) of any package, skipping the consistency check.
     */
    public final void installUnverified(final String packageName,
            final OnInstallListener listener) {
        installPackage(packageName, listener, 0, false);
    }

    /**
     * Normal install (type 1) of any package, without the consistency check, unlike the
     * own-package install above.
     */
    public final void install(final String packageName,
            final OnInstallListener listener) {
        installPackage(packageName, listener, 1, false);
    }

    private void installPackage(final String packageName,
            final OnInstallListener listener, final int installType,
            final boolean isVerify) {
        Logger.info("VivoUpgradeManager", "install package name: " + packageName + ", installCode: " + installType + ", verifyPackage: " + isVerify);
        // An empty name or missing context fails at once through the listener; no task is
        // submitted.
        if (TextUtils.isEmpty(packageName) || null == context) {
            notifyInstallResult(listener, packageName, false);
        } else {
            final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
            // install code 0 is a silent install
            if (DeviceProps.isOverseas() && null != downloadInfo
                    && 0 == installType
                    && 1 != downloadInfo.allowSiUpdate) {
                Logger.info("VivoUpgradeManager"
                        , "oversea not allowed installSilent ,return");
                notifyInstallResult(listener, packageName, false);
            } else {
                final String apkPath = DeviceProps.getApkPath(context, packageName);
                // With verification on, the downloaded file's package must match this app's own
                // package name; otherwise the install is refused.
                if (isVerify && !DeviceProps.isPackageConsistent(context, apkPath)) {
                    Logger.error("VivoUpgradeManager", apkPath + " 's package "
                            + " not consistent with current app " + context.getPackageName());
                    notifyInstallResult(listener, packageName, false);
                } else {
                    // Reporting happens only when the upgrade is known. A silent install sends a
                    // ReportRequest that also carries allowSiUpdate; any other type reports event
                    // 134.
                    if (null != downloadInfo) {
                        if (0 == installType) {
                            Context context = this.context;
                            final int downloaLevel = downloadInfo.level;
                            final int newVerCode = downloadInfo.newVerCode;
                            final int allowSiUpate = downloadInfo.allowSiUpdate;
                            Logger.info("VivoUpgradeManager", "report");
                            if (isReportEnabled()) {
                                ServerUrl url = ServerUrl.USER_LOG;
                                ReportRequest reportRequest = new ReportRequest(context, packageName, url,
                                        downloaLevel, newVerCode, allowSiUpate);
                                ScheduledExecutor.submit(new BuriedReportTask(reportRequest));
                            }
                        } else {
                            reportUpgradeEvent(this.context
                                    , packageName
                                    , downloadInfo.level
                                    ,
                                    134
                                    , downloadInfo
                                            .newVerCode);
                        }
                    }

                    // The install task is submitted even when downloadInfo is null; the install
                    // itself runs on an executor thread.
                    final InstallTask task = new InstallTask(this, downloadInfo, apkPath,
                            listener, packageName, installType);
                    SimpleExecutor.submit(task);
                }
            }
        }
    }

    /**
     * Reporting is off in a restricted region, or overseas unless SdkConfig.sIsReportBuried is
     * set. For example, overseas with the flag true and not restricted gives true. The log text
     * mentions overseas even when the cause is a restricted region.
     */
    private static boolean isReportEnabled() {
        final boolean isReportEnabled = !((DeviceProps.isOverseas() && !SdkConfig.sIsReportBuried)
                || DeviceProps.isRestrictedRegion());
        if (!isReportEnabled) {
            Logger.info("VivoUpgradeManager", "it's overSea environment and close report");
        }
        return isReportEnabled;
    }

    /**
     * Any state overwrites the previous one; no transition is validated. The log shows INIT when
     * no prior entry exists.
     */
    void updateState(final String packageName, final UpgradeState state) {
        final UpgradeState preState = (UpgradeState) upgradeStates.get(packageName);
        final UpgradeState curPrintState = preState == null ? UpgradeState.INIT : preState;
        Logger.info("VivoUpgradeManager", "update state from", curPrintState.name(),
                "to", state.name());
        upgradeStates.put(packageName, state);
    }

    /**
     * The result code is logged even without a listener. Posting means the listener runs later on
     * the main thread, never inside this call, even when the caller is already on the main thread.
     */
    void notifyCheckResult(final OnCheckUpgradeListener listener,
            final int checkResultCode, final AppUpgradeInfo appUpgradeInfo) {
        Logger.debug("VivoUpgradeManager", "check upgrade result: " + checkResultCode);
        if (listener == null) {
            return;
        }
        mainHandler.post(new CheckUpgradeResultTask(this, listener, checkResultCode,
                appUpgradeInfo));
    }

    /**
     * Same pattern as notifyCheckResult. apkPath may be null, as every early failure in
     * downloadApk passes it.
     */
    void notifyDownloadResult(final OnDownloadListener listener,
            final int downloadResultCode, final String apkPath) {
        Logger.debug("VivoUpgradeManager", "download result, code: " + downloadResultCode
                + ", filePath:" + apkPath);
        if (null == listener) {
            return;
        }
        mainHandler.post(new DownloadResultTask(this, listener, downloadResultCode, apkPath));
    }

    /**
     * isInstalled travels as InstallCallbackTask's fourth argument, which run passes to onInstall.
     */
    void notifyInstallResult(final OnInstallListener listener, final String packageName,
            final boolean isInstalled) {
        if (null == listener) {
            return;
        }
        mainHandler.post(new InstallCallbackTask(this, listener, packageName, isInstalled));
    }

    /**
     * 上报埋点事件
     */
    public static void reportUpgradeEvent(final Context context, final String packageName,
            final int downloadInfo,
            final int eventType, final int targeVersion) {
        // Despite its name, the downloadInfo parameter is the integer upgrade level. This wrapper
        // fixes installStatus to false and retryTime to 0.
        reportUpgradeEventWithResult(context, packageName, downloadInfo, eventType, targeVersion,
                false, 0);
    }

    /**
     * 上报埋点事件
     *
     * @param installStatus 是否为 SDK 安装成功
     */
    public static void reportUpgradeEventWithResult(final Context context, final String packageName,
            final int downloadInfo,
            final int eventType, final int targeVersion, final boolean installStatus,
            final int retryTime) {
        Logger.info("VivoUpgradeManager", "report");
        // Checks the global reporting switch before the event-specific filter below.
        if (!isReportEnabled()) {
            return;
        }

        // event 116 is only reported overseas
        if (eventType == 116
                && !DeviceProps.isOverseas()) {
            return;
        }

        final ReportRequestBase buriedEvent = ReportRequestBase.create(context,
                packageName, ServerUrl.USER_LOG, downloadInfo, eventType, targeVersion, retryTime);
        // Only a report of an SDK-driven successful install, from tryReportUpgrade, marks the
        // wlan-upgrade field as "0".
        if (installStatus) {
            Logger.info("VivoUpgradeManager", "install success from SDK ,do report");
            buriedEvent.setWlanUpgrade("0");
        }
        ScheduledExecutor.submit(new BuriedReportRunnable(buriedEvent));
    }

    /**
     * 上报开始请求埋点
     */
    public final void reportStartRequest(final Context context,
            final String packageName) {
        // Sends event 138, with -1 for level and version when the upgrade is unknown. Unlike the
        // error reports, it is submitted at once without a connectivity check.
        if (!isReportEnabled()) {
            return;
        }
        final DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
        final ReportRequestBase buriedEvent = ReportRequestBase.create(context,
                packageName, ServerUrl.USER_LOG, downloadInfo != null ? downloadInfo.level :
                        -1,
                138, downloadInfo != null ? downloadInfo.newVerCode : -1, 0);
        ScheduledExecutor.submit(new StartReportTask(this, buriedEvent));
    }

    /**
     * 埋点上报（带请求地址），无网络时延迟上报
     */
    public final void reportInstallEvent(Context context, String packageName, String eventType, String errorCode, String
            failJson) {
        // Sends event 105, carrying the failure type, error code and the failure JSON as the
        // request URL. When offline it is queued with submitDelayed.
        if (!isReportEnabled()) {
            // 海外环境默认不进行埋点
            return;
        }
        DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
        ReportRequestBase buriedEvent = ReportRequestBase.create(context, packageName, ServerUrl.USER_LOG, downloadInfo
                != null ? downloadInfo.level : -1, 105, downloadInfo != null ? downloadInfo.newVerCode : -1, 0)
                .setFailedType(eventType)
                .setReason(errorCode)
                .setRequestUrl(failJson);
        ReportCheckTask buriedRunnable = new ReportCheckTask(this, buriedEvent);
        if (NetworkUtil.isNetworkConnected(context)) {
            ScheduledExecutor.submit(buriedRunnable);
        } else {
            ScheduledExecutor.submitDelayed(buriedRunnable);
        }
    }

    /**
     * 埋点上报
     */
    public final void reportStartInstall(Context context, String packageName, String eventType, String reason) {
        // Sends event 107 with the failure type and reason, submitted immediately whatever the
        // network state.
        if (!isReportEnabled()) {
            return;
        }
        DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
        ReportRequestBase buriedEvent = ReportRequestBase.create(context, packageName, ServerUrl.USER_LOG, downloadInfo
                != null ? downloadInfo.level : -1, 107, downloadInfo != null ? downloadInfo.newVerCode : -1, 0)
                .setFailedType(eventType)
                .setReason(reason);
        ReportInstallTask buriedRunnable = new ReportInstallTask(this, buriedEvent);
        ScheduledExecutor.submit(buriedRunnable);
    }

    public final void setCallback(UpgradeCallback upgradeCallback) {
        // Only stored; no code here reads it except getCallback.
        callback = upgradeCallback;
    }

    public final UpgradeCallback getCallback() {
        return callback;
    }

    /**
     * 若本应用版本已升级，则上报升级成功并清理安装包
     */
    void tryReportUpgrade(final String curPkgName) {
        // Acts only for this app's own package. It reads the last recorded version and the upgrade
        // target from preferences, each defaulting to -1, and compares them with the installed
        // version. Any exception, such as the package lookup failing, is logged and ends the
        // method.
        Context context = this.context;
        if (context == null) {
            Logger.error("VivoUpgradeManager", "tryReportUpgrade error. mContext is null !");
        } else {
            if (context.getPackageName().equals(curPkgName)) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences(
                        "vivo_upgrade_prefs",
                        Context.MODE_PRIVATE);
                String curVersionCodeKey =
                        "vivo_upgrade_version_code_" + curPkgName;
                String targetVersionCodeKey =
                        "vivo_upgrade_target_version_code_" + curPkgName;
                int lastVersionCode = sharedPreferences.getInt(curVersionCodeKey,
                        -1);
                int targetVersionCode = sharedPreferences.getInt(targetVersionCodeKey,
                        -1);
                try {
                    int curVersionCode = this.context.getPackageManager()
                            .getPackageInfo(curPkgName,
                                    0).versionCode;
                    Logger.info("VivoUpgradeManager", "curVersionCode:" + curVersionCode
                            + ",lastVersionCode:"
                            + lastVersionCode + ",targetVersionCode:" + targetVersionCode);
                    // Nothing happens unless the installed version has risen. Success is reported
                    // only if a previous version was recorded and the new one equals the target.
                    // For example, last 100, target 101, installed 101 reports event 14. A first
                    // run (last -1) or an install of 102 against a target of 101 skips the report,
                    // but the rest of the block still runs.
                    if (lastVersionCode < curVersionCode) {
                        if (lastVersionCode != -1
                                && curVersionCode == targetVersionCode) {
                            Logger.info("VivoUpgradeManager", "install success from SDK, report ORIGIN_CODE_UPDATE_SUCCESS");
                            reportUpgradeEventWithResult(
                                    this.context, curPkgName, -1,
                                    14, curVersionCode, true,
                                    0);
                        } else {
                            Logger.info("VivoUpgradeManager", "do not report ORIGIN_CODE_UPDATE_SUCCESS");
                        }

                        // The downloaded package is removed from the path DeviceProps computes,
                        // then from the internal files directory, then from external storage, so
                        // any location holding a copy is cleared.
                        String apkPath = DeviceProps.getApkPath(this.context, curPkgName);
                        FileUtils.deleteFile(apkPath);
                        if (null != this.context) {
                            apkPath =
                                    this.context.getFilesDir() + "/Download/upgrade/"
                                            + curPkgName;
                            FileUtils.deleteFile(apkPath + ".apk");
                        }
                        apkPath =
                                Environment.getExternalStorageDirectory().getPath() +
                                        "/Download/upgrade/" + curPkgName;
                        FileUtils.deleteFile(apkPath + ".apk");
                        Logger.warn("VivoUpgradeManager", "sp save curVersion");
                        // Recording the new version stops the same upgrade from being reported
                        // again on the next launch. Resetting the failure counter gives
                        // deleteErrorApk a fresh allowance of three deletions.
                        sharedPreferences.edit().putInt(curVersionCodeKey, curVersionCode).apply();
                        sharedPreferences.edit().putInt(
                                "vivo_upgrade_install_error_times", 0).apply();
                    }
                } catch (Exception e) {
                    Logger.error("VivoUpgradeManager", "tryReportUpgrade error. " + e.getMessage());
                }
            }
        }
    }

    /**
     * Posts each progress update separately to the main thread; a null listener only gets the log
     * line.
     */
    void notifyDownloadProgress(final OnDownloadListener listener, final float progress) {
        Logger.debug("VivoUpgradeManager", "download progress: " + progress);
        if (listener != null) {
            mainHandler.post(new DownloadProgressTask(this, listener, progress));
        }
    }

    /**
     * 保存当前版本号及目标版本号
     */
    void saveVersionCode(final String packageName, final int versionCode) {
        // Stores the given version as the current one and, if an upgrade is known, its newVerCode
        // as the target, so tryReportUpgrade can later confirm the upgrade. Both values go through
        // one editor with a single apply. It uses context unchecked, so init must have run.
        DownloadInfo downloadInfo = (DownloadInfo) upgradeInfos.get(packageName);
        SharedPreferences sharedPreferences = context.getSharedPreferences("vivo_upgrade_prefs",
                Context.MODE_PRIVATE);
        String curVersionCodeKey = "vivo_upgrade_version_code_" + packageName;
        String targetVersionCodeKey = "vivo_upgrade_target_version_code_" + packageName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(curVersionCodeKey, versionCode);
        if (downloadInfo != null) {
            editor.putInt(targetVersionCodeKey, downloadInfo.newVerCode);
        }
        editor.apply();
    }

    /**
     * Has no methods; it is only stored and returned through setCallback and getCallback.
     */
    public interface UpgradeCallback {
    }

    /**
     * Holder for the permission names used in the permission checks. Its private constructor
     * prevents instances.
     */
    public static final class Permission {
        /**
         * Permission to write external storage.
         */
        public final static String STORAGE_PERMISSION = "android.permission"
                + ".WRITE_EXTERNAL_STORAGE";
        /**
         * Permission to access the internet.
         */
        public final static String INTERNET_PERMISSION = "android.permission.INTERNET";

        /**
         * Permission to access network state.
         */
        public final static String ACCESS_NETWORK_STATE_PERMISSION =
                "android.permission.ACCESS_NETWORK_STATE";

        private Permission() {
        }

    }

    static final class Holder {

        /**
         * Created during Holder's class initialization, which first happens in getInstance.
         */
        static final VivoUpgradeManager INSTANCE;

        static {
            INSTANCE = new VivoUpgradeManager();
        }

    }
}
