/*
 * Schedules background checks for earphone resources and configuration, and stores whatever
 * finishes downloading. Network-change and power-connected broadcasts are acted on only when the
 * battery is above 20%. They post a delayed message 1 to a private worker thread, and when it
 * fires checkResourceDownload starts a list or resource check based on Wi-Fi or mobile data and
 * the configured check period. Completed and failed downloads reach downloadListener, which moves
 * the config file or unzips, verifies and copies a model's resources, then records the outcome
 * through ResPrefsUtils and reports it. An EventBus attribute event separately triggers a
 * per-model check through checkDeviceUpgrade.
 */
package earphone.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.resources3.ResCheckTask;
import app.resources3.ResListCheckTask;
import app.util2.SystemPropertiesUtils;
import app.util2.TwsLog;
import app.util3.FileUtils;
import app.util3.NetworkUtils2;
import app.util3.VerifyKeyUtils;
import app.event.AttrEvent;

import event.bus.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;

import download.listener.DownloadListener2;
import download.listener.DownloadTask;

import earphone.ConfigApplier;
import earphone.EarphoneReporter;
import earphone.Logger;
import earphone.ZipUtils;

import setup.DownloadSetup;

import tws.config.TwsConfigManager;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.ic.dm.DownloadConfig;
import com.vivo.ic.dm.DownloadInfo;
import com.vivo.ic.dm.DownloadManager;
import com.vivo.service.resdownload.data.ConnectDevice;
import com.vivo.service.resdownload.data.ResSavedInfo;
import com.vivo.tws.bean.TwsConfig;

import java.io.File;
import java.util.Random;

public class DownloadTriggerManager implements Handler.Callback {
    private final String TAG = "DownloadTriggerManager";
    private final String EARPHONE_PREFIX = "Earphone-";
    /**
     * Result labels sent to EarphoneReporter.reportTypeResult for completed and failed tasks.
     */
    private final String SUCCESS = "suc";
    private final String FAILURE = "fail";

    /**
     * Message 1 on this handler is the single pending resource check; scheduleCheck and
     * handleAction test, post and remove it, and handleMessage runs it on workerThread.
     */
    private HandlerThread workerThread;
    private Handler handler;
    private Context context;
    private BatteryManager batteryManager;

    /**
     * Order matters: the handler must exist before registerReceiver because broadcasts go on to
     * use it, and batteryManager must be set because onReceive reads it. An exception at any step
     * is logged and the later steps are skipped, leaving the object partly set up.
     */
    public DownloadTriggerManager(Context context) {
        this.context = context;
        try {
            workerThread = new HandlerThread("EarphoneResDownload");
            workerThread.start();
            handler = new Handler(workerThread.getLooper(), this);
            initDownloader();
            batteryManager = (BatteryManager) this.context.getSystemService(Context.BATTERY_SERVICE);
            registerReceiver();
            registerDownloadListener();
            EventBusUtils.registerIfNeeded(this);
        }catch (Exception e){
            TwsLog.errorWithThrowable(TAG, "init", e);
        }
    }

    private void scheduleCheck(){
        // The hasMessages guard keeps repeated broadcasts from stacking checks; a check that is
        // already pending keeps its original delay.
        if (!handler.hasMessages(1)) {
            Random random =new Random();
            int t;
            // Bluetooth test mode waits 30000 to 39999 ms; otherwise the delay is 600000 to 899999
            // ms, that is 10 to 15 minutes.
            if(SystemPropertiesUtils.isBluetoothTestMode()) {
                t = random.nextInt(10000)+30000;
            } else {
                t = random.nextInt(300000)+600000;
            }
            handler.sendEmptyMessageDelayed(1, t);
        }
    }
    /**
     * Called from onReceive on the main thread; losing Wi-Fi cancels any pending check, while
     * Wi-Fi coming up or power being connected schedules one.
     */
    private void handleAction(String action) {
        TwsLog.info(TAG, "checkResList action: " + action);
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (!isWifiConnected()) {
                    handler.removeMessages(1);
                } else {
                    TwsLog.info(TAG, "WIFI_CONNECTED");
                    scheduleCheck();
                }
                break;
            case Intent.ACTION_POWER_CONNECTED:
                TwsLog.info(TAG, "ACTION_POWER_CONNECTED");
                scheduleCheck();
                break;
        }
    }

    /**
     * 记录连接的耳机，如果手机连接wifi，且距离上次连接已超过检查周期，开始检查该型号的资源
     */
    private void checkDeviceUpgrade() {
        // Records the current earbud model with the current time through ResPrefsUtils, then
        // starts ResCheckTask type 1 for that model only on Wi-Fi and only when the stored connect
        // time is older than getCheckTime.
        VivoAdapterService service = VivoAdapterService.getInstance();
        service.getDeviceManager().getConnectedDevice().getAddress();
        if (service.getEarbudManager() != null && service.getEarbudManager().getEarbudStatus() != null && service.getEarbudManager().getEarbudStatus().getAttr() != null) {
            ConnectDevice connectDevice = new ConnectDevice();
            connectDevice.setModel(service.getEarbudManager().getEarbudStatus().getAttr().getModel());
            connectDevice.setConnectTime(System.currentTimeMillis());
            //保存连接耳机
            ResPrefsUtils.saveConnectDevice(context, connectDevice);
            long connectTime = ResPrefsUtils.getDeviceConnectTime(context, connectDevice.getModel());
            //检查本地是否有耳机资源
            ResPrefsUtils.findDownloadResByEar(context, connectDevice.getModel());

            // With the default period of 21600000 ms, a connect time seven hours old passes and
            // one five hours old does not.
            if (isWifiConnected() && System.currentTimeMillis() - connectTime > getCheckTime()) {
                //匹配耳机型号task
                new ResCheckTask(context, 1, connectDevice.getModel()).execute();
            }
        }
    }
    /**
     * 检查资源：wifi下检查配置，流量下检查耳机资源
     */
    private void checkResourceDownload(){
        // Runs on workerThread when message 1 fires; Wi-Fi takes precedence, and when neither
        // network is present nothing is checked.
        if (isWifiConnected()) {
            //wifi下下载配置和耳机资源
            long configCheckTime = ResPrefsUtils.getConfigCheckTime(context);
            //按检查周期检查config
            if (System.currentTimeMillis() - configCheckTime > getCheckTime()) {
                // On Wi-Fi the full list check runs once the last config check time is older than
                // getCheckTime.
                ResListCheckTask resCheckTask = new ResListCheckTask(context);
                resCheckTask.execute();
            }
        } else if (NetworkUtils2.isMobile(context)) {
            //流量下只下载耳机资源
            long listCheckTime = ResPrefsUtils.getListCheckTime(context);
            //记录列表检查时间
            ResPrefsUtils.saveListCheckTime(context);
            // The list check time was read before being overwritten with now, so elapsed time is
            // measured from the previous mobile check; because every mobile call saves it, type 2
            // runs only if no mobile check happened within the last period.
            if (System.currentTimeMillis() - listCheckTime > getCheckTime()) {
                new ResCheckTask(context, 2).execute();
            }
        }
    }
    /**
     * 读取下载配置
     *
     * @return 下载配置，读取失败时为null
     */
    public static TwsConfig.TwsDownloadConfig getTwsDownloadConfig() {
        // Parses the full config JSON with Gson on every call. Returns null when the service is
        // missing, the JSON has no download section, or any exception occurs, including the
        // NullPointerException from a missing config manager.
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service != null) {
            TwsConfigManager configManager = service.getTwsConfigManager();
            try {
                String jsonStr = configManager.getTwsConfig();
                Gson gson = new Gson();
                TwsConfig config = gson.fromJson(jsonStr, TwsConfig.class);
                if (config != null && config.getDownloadConfig() != null) {
                    TwsLog.debug("DownloadTriggerManager", "getTwsDownloadConfig:" + config.getDownloadConfig().toString());
                    return config.getDownloadConfig();
                }

            } catch (Exception e) {
                TwsLog.logThrowable("DownloadTriggerManager", "getTwsDownloadConfig", e);
            }
        }
        return null;
    }
    /**
     *  初始化下载器
     */
    private void initDownloader(){
        // Temporary downloads go under cacheDir/res; onTaskCompleted later moves or copies
        // finished results into filesDir/res.
        DownloadSetup.init(context, EARPHONE_PREFIX);

        String savePath = this.context.getCacheDir().getAbsolutePath() + File.separator + "res";

        DownloadConfig request = new DownloadConfig.Builder(savePath).build();

        DownloadManager.getInstance().init(request);
    }

    /**
     * Check if Wi-Fi is connected or not
     *
     * @return True if Wi-Fi is connected, false otherwise
     */
    private boolean isWifiConnected() {
        return NetworkUtils2.isWifi(context.getApplicationContext());
    }

    /**
     * 注册广播
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络变化
        filter.addAction(Intent.ACTION_POWER_CONNECTED);//充电
        filter.addAction("com.vivo.tws.earphone.check.res");
        // Only senders holding this permission can deliver, and with no scheduler handler
        // onReceive runs on the main thread. The custom check action is in the filter, but
        // onReceive acts only on the two system actions.
        context.registerReceiver(connectivityReceiver, filter, "com.android.vivo.tws.vivotws.permission.TWS_LOCAL_BROADCAST", null);
    }
    private void registerDownloadListener(){
        DownloadManager.getInstance().addDownloadListener(downloadListener);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when
     * registerReceiver passes it.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && !TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                TwsLog.debug(TAG, "onReceive: " + action);
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                    case Intent.ACTION_POWER_CONNECTED: {
                        //电量高于20%
                        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                        // Strictly above 20: at exactly 20 percent the action is dropped entirely,
                        // including the cancel on Wi-Fi loss.
                        if (capacity > 20) {
                            handleAction(action);
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * 资源检查周期，未配置时默认6小时
     *
     * @return 检查周期（毫秒）
     */
    public long getCheckTime() {
        // Uses the same parsing as getTwsDownloadConfig; a configured value is returned as is,
        // even zero, which would let any positive elapsed time pass.
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service != null) {
            TwsConfigManager configManager = service.getTwsConfigManager();
            try {
                String jsonStr = configManager.getTwsConfig();
                Gson gson = new Gson();
                TwsConfig config = gson.fromJson(jsonStr, TwsConfig.class);
                if (config != null && config.getDownloadConfig() != null) {
                    TwsLog.debug(TAG, "getCheckTime:" + config.getDownloadConfig().getCheckTime());
                    return config.getDownloadConfig().getCheckTime();
                }

            } catch (Exception e) {
                TwsLog.logThrowable(TAG, "getCheckTime", e);
            }
        }
        // 6 × 60 × 60 × 1000 ms, six hours.
        return 21600000;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            checkResourceDownload();
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }
    /**
     * 下载回调
     */
    private DownloadTask downloadListener = new DownloadListener2() {
        // Tasks are told apart by title: "tws_config" for the config file, and titles containing
        // "model_" for a model's resource zip. This listener is added to DownloadManager in the
        // constructor.
        @Override
        public void onTaskCompleted(DownloadInfo task, int targetState) {
            if (task != null && task.getFileName() != null) {
                try {
                    String resDir = context.getFilesDir().getAbsolutePath() + File.separator + "res";
                    File resFile = new File(resDir);
                    if (!resFile.exists()) {
                        resFile.mkdir();
                    }

                    ResSavedInfo savedInfo = new ResSavedInfo();
                    savedInfo.setDownFail(false);
                    // AppExtraOne must parse as an integer version code; otherwise the exception
                    // skips saving and reporting for this task.
                    savedInfo.setVercode(Integer.parseInt(task.getAppExtraOne()));

                    if ("tws_config".equals(task.getTitle())) {
                        // Keeps the downloaded name's extension, so ".../x.json" becomes
                        // "tws_config.json"; a name without a dot makes substring(-1) throw, which
                        // is caught below.
                        String destFileName = task.getTitle() + task.getFileName().substring(task.getFileName().lastIndexOf("."));
                        String filePath = resFile.getAbsolutePath() + File.separator + destFileName;
                        FileUtils.moveFile(task.getFileName(), filePath);

                        VivoAdapterService service = VivoAdapterService.getInstance();
                        if (service != null && service.getTwsConfigManager() != null) {
                            TwsLog.info(TAG,"onDownloadSucceed exactConfigBeanFromJson");
                            // Reloads configuration after the move so the new file takes effect.
                            ConfigApplier.loadConfig(service.getTwsConfigManager(), context, true);
                        }
                        savedInfo.setSavePath(filePath);
                        //保存下载的耳机配置
                        ResPrefsUtils.saveDownloadConfig(context, savedInfo);

                    } else if (task.getTitle().contains("model_")) {
                        // "model_12" gives model 12; a title with no second segment, or a
                        // non-numeric one, throws and is logged.
                        int model = Integer.parseInt(task.getTitle().split("_")[1]);
                        savedInfo.setEarModel(model);
                        // Extraction goes to cacheDir/res/<title>, for example .../res/model_12,
                        // and the zip is then deleted.
                        String fileDir = context.getCacheDir().getAbsolutePath() + File.separator + "res" + File.separator + task.getTitle();
                        //解压文件
                        ZipUtils.unzip(task.getFileName(), fileDir);
                        FileUtils.deleteRecursively(new File(task.getFileName()));
                        boolean verify = VerifyKeyUtils.verifyKeyFile(fileDir, task.getTitle());
                        savedInfo.setIsVerify(verify);
                        savedInfo.setEarModel(model);
                        //校验成功保存资源
                        if (verify) {
                            // Only verified resources reach filesDir/res/<model>; the old
                            // directory is removed first so stale files are not mixed in, and if
                            // copying fails the partial copy is deleted and savePath stays unset.
                            String copyFile = resFile.getAbsolutePath() + File.separator + model;
                            File dirFile = new File(copyFile);
                            if (dirFile.exists()) {
                                FileUtils.deleteRecursively(dirFile);
                            }

                            if (FileUtils.copyFiles(fileDir, copyFile)) {
                                savedInfo.setSavePath(copyFile);
                            } else {
                                TwsLog.debug(TAG, "file move fail");
                                FileUtils.deleteRecursively(new File(copyFile));
                            }
                        } else {
                            // An unverified extraction is removed; in every model case the record
                            // is still saved afterwards, with isVerify and savePath telling a
                            // usable result from a failed one.
                            TwsLog.debug(TAG, "file verify fail");
                            FileUtils.deleteRecursively(new File(fileDir));
                        }
                        //保存下载的耳机资源
                        ResPrefsUtils.saveDownloadRes(context, savedInfo);
                    }
                    // Reached for any title, including ones that are neither config nor model;
                    // AppExtraTwo must parse as the report type.
                    EarphoneReporter.reportTypeResult(Integer.parseInt(task.getAppExtraTwo()), SUCCESS, task.getExtras());
                    TwsLog.debug(TAG, "onDownloadSucceed  title:" + task.getTitle() + " ;FileName:" + task.getFileName() + "; AppExtraOne:" + task.getAppExtraOne() + task);
                } catch (Exception e) {
                    TwsLog.logThrowable(TAG, "onDownloadSucceed", e);
                }
            }
        }

        @Override
        public void onIdsRemoved(long[] taskIds) {
            if (taskIds != null) {
            TwsLog.debug(TAG, "onDownloadPausedByNetChange" + taskIds.length);

            }
        }

        @Override
        public void onTaskFailed(DownloadInfo task, int retryTimes) {
            if (task != null) {
                try {
                    ResPrefsUtils.setDownloadStatus(context, false);
                    ResSavedInfo savedInfo = new ResSavedInfo();
                    savedInfo.setDownFail(true);
                    // Matches when the title is "tws_config" or any part of it; a null title
                    // throws and is caught by the outer handler, which skips the report.
                    if ("tws_config".contains(task.getTitle())) {
                        ResPrefsUtils.saveDownloadConfig(context, savedInfo);
                    } else {
                        // Has its own try block so an unparsable model title still lets the
                        // failure report below run.
                        try {
                            int model = Integer.parseInt(task.getTitle().split("_")[1]);
                            savedInfo.setEarModel(model);
                            ResPrefsUtils.saveDownloadRes(context, savedInfo);
                        } catch (Exception e) {
                            TwsLog.logThrowable(TAG, "onDownloadFailed", e);
                        }
                    }
                    EarphoneReporter.reportTypeResult(Integer.parseInt(task.getAppExtraTwo()), FAILURE, task.getExtras());
                } catch (Exception e) {
                    TwsLog.logThrowable(TAG, "onDownloadFailed", e);
                }
                TwsLog.debug(TAG, "onDownloadFailed  title :" + task.getTitle());

            }
        }

        @Override
        public void onStatusChanged(DownloadInfo task, int newStatus) {
        }

        @Override
        public void onTaskStarted(DownloadInfo task) {
            if (task != null) {
                TwsLog.debug(TAG, "onBeforeDownload  title:" + task.getTitle());

            }
            super.onTaskStarted(task);
        }

    };

    /**
     * Registered through EventBusUtils in the constructor; with EventBus's default posting mode
     * this runs on the poster's thread, not on workerThread.
     */
    @Subscribe
    public void onGaiaPingEvent(AttrEvent event) {
        Logger.log(true, TAG, "onEarbudConnectionEvent", event.toString());
        if (event.isEnabled()) {
            TwsLog.info(TAG, "ACTION_CHECK_UPGRADE_FOR_EARPHONE");
            checkDeviceUpgrade();
        }

    }


}
