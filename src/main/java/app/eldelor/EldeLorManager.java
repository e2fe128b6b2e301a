/*
 * Controls logging on a paired earbud pair over a command channel and exports each earbud's log to
 * files under data/bbklog. Requests go out through CommandSender; replies come back through
 * accept, which routes each response id to a handler that sends the next request. Setting the
 * switch runs a chain of switch, switch state, level and level read, and reports through
 * LogExportCallback. Export asks which earbud answers, requests its log and appends the chunks on
 * a single-thread executor. It then checks the file's MD5 against the earbud's hash and hands over
 * to the other earbud until both match. A Handler holds the 18 s response timeout, the one-minute
 * export limit and the ten-minute file clear, and the static flags and per-ear flags carry state
 * between these callbacks.
 */
package app.eldelor;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import protocol.CommandResponse;
import command.CommandSender;

import callback.Filter;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.EarbudModels;

import org.greenrobot.eventbus.Subscribe;

import earphone.DeviceInfo;
import earphone.Logger;

import app.event.AttrEvent;
import app.earbud.EarbudStatusManager;
import app.ixdazo.ByteCodec;
import app.util2.TwsLog;
import app.util3.BytesUtils;
import app.util3.FileUtils;
import app.util3.TwsDeviceUtil;
import app.util3.VersionUtils;

import event.bus.EventBusUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As a Filter this sees every response CommandSender delivers; accept claims the ids it handles
 * and leaves the rest to other filters.
 */
public class EldeLorManager implements Filter {
    private static final String TAG = "EldeLorManager";
    /**
     * Message codes for mHandler; both the timeout and the stop-log codes end in stopLogging, and
     * only their delays differ.
     */
    private static final int CALLBACK_TIMEOUT_ACTION = 100;
    private static final int CALLBACK_REMOVE_WHOLE_FILES_ACTION = 101;
    /**
     * Response timeout of 18000 ms (18 s); each restart through startResponseTimeout pushes it
     * back, so an export only times out after 18 s with no progress.
     */
    private static final int CALLBACK_TIMEOUT = 18000;
    /**
     * 10 * 60 * 1000 = 600000 ms, so the log folder is cleared ten minutes after an export
     * finishes or stops.
     */
    private static final int CALLBACK_REMOVE_WHOLE_FILES_DELAY = 10 * 60 * 1000;
    private static final int CALLBACK_STOP_LOG_ACTION = 103;
    /**
     * 60 * 1000 = 60000 ms; exportAnotherEldeLor does not clear this message, so a whole two-ear
     * export must finish within one minute of exportEldeLor or stopLogging ends it.
     */
    private static final int CALLBACK_STOP_LOGGING_DELAY = 60 * 1000;

    /**
     * Static, so shared by all instances. It is true from exportEldeLor until success, a hash
     * mismatch or stopLogging. Each written chunk sets it again, and onGaiaPingEvent and
     * onHandoverCompletedCfm read it to decide whether an export is still running.
     */
    public  static AtomicBoolean isLogDownloading = new AtomicBoolean(false);
    private Context mContext;
    private CommandSender mCommandSender;
    private ExecutorService mExecutor;

    /**
     * Both builders are replaced on every live-log frame, so their values hold only the last
     * frame's file paths.
     */
    private StringBuilder mLiveLogPath;
    private StringBuilder mLiveLogBackupPath;

    /**
     * Static; set true only by a successful handover confirmation and cleared when a handover is
     * sent or logging stops, so a reconnect continues the export only after a confirmed handover.
     */
    public static AtomicBoolean handOverSuccess = new AtomicBoolean(false);
    /**
     * 1 when the last switch read showed logging on, otherwise 0; passed as the first value of
     * every onResult after the switch read.
     */
    private int mLogSwitchState;
    private final String BBKLOG_STATUS_CHANGE = "android.vivo.bbklog.action.CHANGED";
    /**
     * Level applied by setLogLevel once the switch reads as on; setLogSwitch and setLogLevel both
     * overwrite it.
     */
    private int mLogLevel = 0;
    private LogExportCallback mCallback;
    private BroadcastReceiver mBroadcastReceiver;
    private AtomicBoolean isHandOverPending = new AtomicBoolean(false);
    /**
     * Guards exportAnotherEldeLor against running twice for the same handover; cleared by
     * stopLogging, by success and by a hash mismatch.
     */
    private AtomicBoolean mAnotherDownloading = new AtomicBoolean(false);
    /**
     * File-name stem of the ear being downloaded. Its "left_earphone_" or "right_earphone_" prefix
     * decides which ear flag a hash match or empty log sets. It is reset to the bare left prefix
     * after a mismatch.
     */
    private String mCurrentEar = "left_earphone_";
    /**
     * Per-ear completion flags; the export finishes only when both are true.
     */
    private AtomicBoolean isLeftDownload = new AtomicBoolean(false);
    private AtomicBoolean isRightDownload = new AtomicBoolean(false);
    /**
     * Incremented on the executor thread and zeroed on the calling thread, hence volatile; it is
     * only logged.
     */
    private volatile int mLogCount = 0;
    /**
     * Start time of the current download, used only to log how long the hash check took.
     */
    private long mTimestamp = 0;
    private static String PROPERTY_STATE_KEY = "sys.download.earphone.log";
    /**
     * Counts re-exports after a hash mismatch; the check in onGetLogHashCfm allows one before
     * giving up.
     */
    private int mRetryDownloadCount = 0;
    /**
     * Folder under data/bbklog that every log and live-log file is written to.
     */
    private String mLogPath = "tws";

    /**
     * A live-log file that reaches mFileSize is moved to its backup name, so the live file starts
     * again empty.
     */
    private String mBackupLeftLiveLogName = "left_ear_live_log_back.txt";
    private String leftLiveLogName = "left_ear_live_log.txt";
    private String mBackupRightLiveLogName = "right_ear_live_log_back.txt";
    private String rightLiveLogName = "right_ear_live_log.txt";

    private VivoAdapterService mVivoAdapterService;

    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the size at which a live-log file is rotated to its
     * backup.
     */
    public long mFileSize = 10 * 1024 * 1024;


    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * timeouts and the delayed stop and clear run there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CALLBACK_TIMEOUT_ACTION:
                    stopLogging();
                    break;

                case CALLBACK_REMOVE_WHOLE_FILES_ACTION:
                    removeLogFiles();
                    break;

                case CALLBACK_STOP_LOG_ACTION:
                    stopLogging();
                    break;


            }
        }
    };



    /**
     * Registration happens here, so responses and the log-status broadcast start arriving as soon
     * as construction ends; onTerminate undoes the receiver and event-bus registration.
     */
    public EldeLorManager(Context context, CommandSender commandSender) {
        mContext = context;
        mCommandSender = commandSender;
        mExecutor = Executors.newSingleThreadExecutor();
        mVivoAdapterService = VivoAdapterService.getInstance();
        mCommandSender.addFilter(this);
        registerStatusReceiver();
    }

    /**
     * Reads the first two payload bytes as a status: {0x00, 0x00} is success, while {0x00, 0x02}
     * or a one-byte payload give false.
     */
    public static boolean isSuccessCfm(byte[] data) {
        boolean result = data.length >= 2 && data[0] == 0 && data[1] == 0;
        TwsLog.debug(TAG, "isCfmResultOk " + result + " " + ByteCodec.toHexString(data));
        return result;
    }

    /**
     * Status {0x00, 0x02} means the earbud has no log to send; onGetLogRequestCfm treats that ear
     * as done.
     */
    public static boolean isEmptyCfm(byte[] data) {
        boolean result = data.length >= 2 && data[0] == 0 && data[1] == 2;
        TwsLog.debug(TAG, "isCfmResultOk " + result + " " + ByteCodec.toHexString(data));
        return result;
    }

    /**
     * Status {0x00, 0x01} means the switch is on, so the success status {0x00, 0x00} reads here as
     * off.
     */
    public static boolean isLogSwitchOpened(byte[] data) {
        boolean result = data.length >= 2 && data[0] == 0 && data[1] == 1;
        TwsLog.debug(TAG, "isOpened " + result + " " + ByteCodec.toHexString(data));
        return result;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    public boolean isAnotherDownloading() {
        TwsLog.info(TAG, "isAnotherDownloading: " + mAnotherDownloading.get());
        return mAnotherDownloading.get();
    }

    /**
     * Both unregistrations share one try, so if unregisterReceiver throws, the event-bus
     * unregistration is skipped.
     */
    public void onTerminate() {
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
            EventBusUtils.unregisterIfNeeded(this);
        } catch (Exception e) {
            TwsLog.info(TAG, "onTerminate unregister BroadcastReceiver Failed " + e);
        }
    }

    public void onSetLiveLogCfm(byte[] data) {
        TwsLog.info(TAG, "1-3-receiveSetLiveLogSwitchCfm: " + ByteCodec.toHexString(data));
    }

    public void onSetLiveLogSwitchCfm(byte[] data) {
        TwsLog.info(TAG, "1-2-receiveSetLiveLogSwitchCfm: " + ByteCodec.toHexString(data));
    }

    /**
     * No timeout is started and the reply is only logged.
     */
    public void setLiveLogRequest(int level) {
        TwsLog.info(TAG, "1-3-setLiveLogRequest: " + level);
        mCommandSender.sendCommandWithValue(0x0530, level);
    }

    /**
     * Success means the earbud will now stream log data, so the timer is restarted to wait for it.
     * Empty means this ear has nothing to send and counts as done, so the other ear is reached by
     * handover or, if it is already done, logging stops. Any other status ends the export.
     */
    private void onGetLogRequestCfm(byte[] data) {
        TwsLog.info(TAG, "5-5-receiveGetEldeLorRequestCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (isSuccessCfm(data)) {
            TwsLog.info(TAG, "request earphone log success and waiting log from earphone.");
            startResponseTimeout();
        } else if (isEmptyCfm(data)) {
            TwsLog.debug(TAG, "LogEmpty logic: mCurrentEar=" + mCurrentEar + ", isFirstSuccess=" + isLeftDownload.get() + ", isSecondSuccess=" + isRightDownload.get());
            if (mCurrentEar.indexOf("left_earphone_") != -1) {
                isLeftDownload.set(true);
                if (!isRightDownload.get()) {
                    sendHandOverCommand();
                } else {
                    stopLogging();
                }
            } else {
                isRightDownload.set(true);
                if (!isLeftDownload.get()) {
                    sendHandOverCommand();
                } else {
                    stopLogging();
                }
            }
        } else {
            stopLogging();
        }
    }

    @Override
    public boolean accept(CommandResponse response) {
        int id = response.getCommand();
        byte[] data = response.getPayload();
        switch (id) {
            case 1281:
            case 34049:
                onSetLogSwitchCfm(data);
                return true;
            case 1282:
            case 34050:
                onGetLogSwitchCfm(data);
                return true;
            case 1283:
            case 34051:
                onSetLogLevelCfm(data);
                return true;
            case 1284:
            case 34052:
                onGetLogLevelCfm(data);
                return true;
            case 1285:
            case 34053:
                onGetLogRequestCfm(data);
                return true;
            case 1287:
            case 34055:
                onLogDataReceived(data);
                return true;
            case 1288:
            case 34056:
                onGetLogHashCfm(data);
                return true;
            case 1328:
                onSetLiveLogCfm(data);
                return true;

            case 1297:
                onSetLiveLogSwitchCfm(data);
                return true;

            case 1289:
            case 34057:
                onGetTimeCfm(data);
                return true;
            case 1290:
            case 34058:
                onHandOverCommandCfm(data);
                return true;
            case 1291:
            case 34059:
                onGetWhichEarphoneCfm(data);
                return true;
            case 1292:
            case 34060:
                onHandoverCompletedCfm(data);
                return true;
            case 1329:
                onLiveLogReceived(data);
                return true;
        }
        return false;
    }

    /**
     * Fire-and-forget like setLiveLogRequest; the confirmation is only logged.
     */
    public void setLiveLogSwitch(int level) {
        TwsLog.info(TAG, "1-2-setLiveLogSwitch: " + level);
        mCommandSender.sendCommandWithValue(0x0511, level);
    }

    /**
     * Second half of the switch chain: onSetLogLevelCfm reads the level back on success.
     */
    public void setLogLevel(int level) {
        TwsLog.info(TAG, "3-1-setLogLevel: " + level);
        mLogLevel = level;
        mCommandSender.sendCommandWithValue(1283, level);
        startResponseTimeout();
    }

    /**
     * Starts the chain: onSetLogSwitchCfm reads the switch state, and onGetLogSwitchCfm sets
     * mLogLevel if logging is on. The callback can then get onResult twice, once with the state
     * and level 0 and later with the level read back.
     */
    public void setLogSwitch(boolean on, int level, LogExportCallback callback) {
        TwsLog.info(TAG, "1-1-setLogSwitch: " + on);
        mLogLevel = level;
        mCallback = callback;
        mCommandSender.sendCommandWithValue(1281, on ? 1 : 0);
        startResponseTimeout();
    }

    /**
     * A failed set reports -1 as the state and 0 as the level, and the chain stops.
     */
    private void onSetLogSwitchCfm(byte[] data) {
        TwsLog.info(TAG, "1-1-receiveSetLogSwitchCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (isSuccessCfm(data)) {
            // Passes the stored callback back in, so getLogSwitchState keeps it.
            getLogSwitchState(mCallback);
        } else {
            try {
                if (mCallback != null) {
                    mCallback.onResult(-1, 0);
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG,"error:",e);
            }
        }
    }

    /**
     * When the switch is on, the level request is sent before the state is reported. The callback
     * therefore gets the state with level 0 now and the real level after onGetLogLevelCfm.
     */
    private void onGetLogSwitchCfm(byte[] data) {
        TwsLog.info(TAG, "2-2-receiveGetLogSwitchCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (isLogSwitchOpened(data)) {
            setLogLevel(mLogLevel);
            mLogSwitchState = 1;
        } else {
            mLogSwitchState = 0;
        }
        try {
            if (mCallback != null) {
                mCallback.onResult(mLogSwitchState, 0);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG,"error:",e);
        }
    }

    /**
     * A failed level set reports the known state with level 0 and does not read the level.
     */
    private void onSetLogLevelCfm(byte[] data) {
        TwsLog.info(TAG, "3-2-receiveSetLogSwitchLevelCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (isSuccessCfm(data)) {
            requestLogLevel();
        } else {
            try {
                if (mCallback != null) {
                    mCallback.onResult(mLogSwitchState, 0);
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG,"error:",e);
            }
        }
    }

    /**
     * The first payload byte is the level, passed as a signed byte, so values above 0x7f arrive
     * negative. An empty payload produces no callback.
     */
    private void onGetLogLevelCfm(byte[] data) {
        TwsLog.info(TAG, "4-2-receiveGetLogLevelCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (data != null && data.length > 0) {
            byte level = data[0];
            try {
                if (mCallback != null) {
                    mCallback.onResult(mLogSwitchState, level);
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG,"error:",e);
            }
        }
    }

    /**
     * Subscribes to the event bus for onGaiaPingEvent and listens for the log-status broadcast;
     * any failure is only logged.
     */
    private void registerStatusReceiver() {
        try {
            EventBusUtils.registerIfNeeded(this);
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (BBKLOG_STATUS_CHANGE.equals(action)) {
                        String status = intent.getStringExtra("adblog_status");
                        TwsLog.debug(TAG, "BBKLOG_STATUS_CHANGE: " + status);
                        if (!TextUtils.isEmpty(status)) {
                            if ("on".equals(status)) {
                                // setLogSwitch stores its callback, so a broadcast replaces any
                                // earlier callback with null and later results are not reported.
                                setLogSwitch(true, 0, null);
                            } else if ("off".equals(status)) {
                                setLogSwitch(false, 0, null);
                            }
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BBKLOG_STATUS_CHANGE);
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            TwsLog.debug(TAG, "register BroadcastReceiver Failed " + e);
        }
    }

    /**
     * 删除日志文件
     */
    private void removeLogFiles() {
        // The executor is recreated if null so the delete can still run off the handler thread.
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.clearLogDir();
                } catch (Exception e) {
                    TwsLog.error(TAG, "remove file error.");
                }
            }
        });
    }

    /**
     * Removes only the response timeout; the one-minute stop and the file clear stay scheduled.
     */
    private void cancelResponseTimeout() {
        mHandler.removeMessages(CALLBACK_TIMEOUT_ACTION);
    }

    /**
     * 手动交接命令 0x050A
     */
    private void sendHandOverCommand() {
        // handOverSuccess is cleared before sending, so a reconnect continues the export only
        // after onHandOverCommandCfm confirms this handover.
        TwsLog.info(TAG, "8-1-sendHandOverComand:" + ByteCodec.intToHexString(1290));
        handOverSuccess.set(false);
        mCommandSender.sendCommand(1290);
        isHandOverPending.set(true);
        startResponseTimeout();
    }

    /**
     * 向耳机发送时间
     */
    private void sendTimeToEarphone() {
        TwsLog.info(TAG, "10-2-sendTimeToEarphone");
        // Sent with value -1 in reply to the earbud's time request handled by onGetTimeCfm.
        mCommandSender.sendCommandWithValue(1289, -1);
    }

    /**
     * 设置日志导出状态属性(sys.download.earphone.log)
     */
    private void setSystemProperty(boolean result) {
        TwsLog.info(TAG, "setSystemProperty,isCompleted:" + result);
        try {
            DeviceInfo.setSystemProperty(PROPERTY_STATE_KEY, result ? "yes" : "no");
        }catch (Exception e){
            TwsLog.errorWithThrowable(TAG,"error:",e);
        }
        mHandler.removeMessages(CALLBACK_REMOVE_WHOLE_FILES_ACTION);
        if (result) {
            stopLogCommand();
            Message message = Message.obtain();
            message.what = CALLBACK_REMOVE_WHOLE_FILES_ACTION;
            mHandler.sendMessageDelayed(message, CALLBACK_REMOVE_WHOLE_FILES_DELAY);
        }
    }

    /**
     * 停止同步日志
     */
    private void stopLogging() {
        // Resets every export flag and clears all handler messages before setSystemProperty(true).
        // That order matters: clearing afterwards would also drop the ten-minute clear it
        // schedules. The callback gets onExportFinished(false).
        TwsLog.info(TAG, "11-1-stop log handler");
        isHandOverPending.set(false);
        mRetryDownloadCount = 0;
        mAnotherDownloading.set(false);
        isLeftDownload.set(false);
        isRightDownload.set(false);
        mHandler.removeCallbacksAndMessages(null);
        setSystemProperty(true);
        isLogDownloading.set(false);
        handOverSuccess.set(false);
        try {
            if (mCallback != null) {
                mCallback.onExportFinished(false);
            }
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG,"error:",e);
        }
        stopLogCommand();
    }

    //    导出单耳日志/导出另一耳导出日志
    public void exportAnotherEldeLor() {
        if (isAnotherDownloading()) {
            return;
        }
        TwsLog.info(TAG, "9-1-exportAnotherEldeLor: " + ByteCodec.intToHexString(1285));
        // Only the response timeout and a pending clear are removed; requestWhichEarphone then
        // starts a new timeout.
        isHandOverPending.set(false);
        mLogCount = 0;
        mAnotherDownloading.set(true);
        mHandler.removeMessages(CALLBACK_TIMEOUT_ACTION);
        mHandler.removeMessages(CALLBACK_REMOVE_WHOLE_FILES_ACTION);
        mTimestamp = System.currentTimeMillis();
        requestWhichEarphone();
    }


    /**
     * get log 命令 0x0505
     */
    public void requestGetLog() {
        // The earbud replies with a status handled by onGetLogRequestCfm, then streams chunks
        // handled by onLogDataReceived.
        TwsLog.info(TAG, "5-4-getLogRequest: start");
        mCommandSender.sendCommand(1285);
        startResponseTimeout();

    }


    /**
     * Entry point for a full two-ear export. A call made while one is running only arms the
     * one-minute stop if none is pending, so repeated calls cannot restart a stuck export but do
     * bound it.
     */
    public void exportEldeLor(final LogExportCallback callback) {
        TwsLog.info(TAG, "5-1-exportEldeLor: " + ByteCodec.intToHexString(1285));
        if (isLogDownloading.get()) {
            TwsLog.info(TAG, "isLogDownloading:" + isLogDownloading);
            if (!mHandler.hasMessages(CALLBACK_STOP_LOG_ACTION)) {
                Message message = Message.obtain();
                message.what = CALLBACK_STOP_LOG_ACTION;
                mHandler.sendMessageDelayed(message, CALLBACK_STOP_LOGGING_DELAY);
            }
            return;
        }
        isLogDownloading.set(true);
        // Clears every pending message, including a ten-minute clear from an earlier export,
        // before arming the one-minute stop.
        mHandler.removeCallbacksAndMessages(null);
        if (!mHandler.hasMessages(CALLBACK_STOP_LOG_ACTION)) {
            Message message = Message.obtain();
            message.what = CALLBACK_STOP_LOG_ACTION;
            mHandler.sendMessageDelayed(message, CALLBACK_STOP_LOGGING_DELAY);
        }
        //设置导出文件正在下载
        setSystemProperty(false);
        isHandOverPending.set(false);
        mLogCount = 0;
        mCallback = callback;
        mTimestamp = System.currentTimeMillis();
        // Unlike exportAnotherEldeLor, both ear flags are reset, so both ears are downloaded
        // again.
        isLeftDownload.set(false);
        isRightDownload.set(false);
        requestWhichEarphone();
    }

    /**
     * get log switch command 0x0502
     * 获取日志开关状态
     */
    public void getLogSwitchState(LogExportCallback callback) {
        TwsLog.info(TAG, "2-1-getLogSwitchState:" + ByteCodec.intToHexString(1282));
        mCallback = callback;
        mCommandSender.sendCommand(1282);
    }

    /**
     * get which earphone
     */
    public void requestWhichEarphone() {
        // The reply in onGetWhichEarphoneCfm names the log file and requests the log.
        TwsLog.info(TAG, "5-2-getWhichEarphone: " + ByteCodec.intToHexString(1291));
        mCommandSender.sendCommand(1291);
        startResponseTimeout();
    }

    /**
     * get log level command 0x0504
     * 获取日志级别
     */
    private void requestLogLevel() {
        // No timeout is started; onGetLogLevelCfm reports the level.
        TwsLog.info(TAG, "4-1-getLogLevel:" + ByteCodec.intToHexString(1284));
        mCommandSender.sendCommand(1284);
    }

    /*
    耳机连接后继续导出另一耳日志并同步日志开关
     */

    @Subscribe
    public void onGaiaPingEvent(AttrEvent event) {
        // Runs on each connection event. After a confirmed handover during an export, the
        // reconnecting earbud continues the export. The switch is then synced to
        // persist.sys.log.ctrl, where "no" or an unset property turns logging off and any other
        // value turns it on. Both chains share the single response-timeout message.
        boolean isConnect = event.isEnabled();
        Logger.debug(true, "EldeLorManager", "onGaiaPingEvent", "isConnect=" + isConnect);
        if (isConnect) {
            if (isLogDownloading.get() && handOverSuccess.get()) {
                TwsLog.debug(TAG, "onGaiaPingEvent, exportAnotherEldeLor");
                exportAnotherEldeLor();
            }
            String state = DeviceInfo.getProperty("persist.sys.log.ctrl", "no");
            if (state.equals("no")){
                setLogSwitch(false, mLogLevel, mCallback); // 关闭日志
            }else{
                setLogSwitch(true, mLogLevel, mCallback); // 开启日志
            }
        }
    }

    private void onGetTimeCfm(byte[] data) {
        // Logs a fixed id rather than the payload, then answers through sendTimeToEarphone.
        TwsLog.info(TAG, "10-1-receiveGetTimeCfm data:" + ByteCodec.intToHexString(34057));
        sendTimeToEarphone();
    }

    private void onHandoverCompletedCfm(byte[] data) {
        // Ignored when no export is running, so a late completion after a stop does not restart
        // one.
        TwsLog.info(TAG, "8-3-receiveHandoverCompletedCfm data:" + ByteCodec.toHexString(data) + ",isLogDownloading:" + isLogDownloading);
        cancelResponseTimeout();
        if (!isLogDownloading.get()) {
            return;
        }
        if (isSuccessCfm(data)) {
            exportAnotherEldeLor();
        } else {
            TwsLog.error(TAG, "7-5-handover fail");
            stopLogging();
        }
    }

    private void onHandOverCommandCfm(byte[] data) {
        // The timer restarts on success and failure alike. Waiting for handover completion or a
        // reconnect is bounded by 18 s, and a failed handover ends the export when that timer
        // fires.
        TwsLog.info(TAG, "8-2-receiveHandOverComandCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        startResponseTimeout();
        if (isSuccessCfm(data)) {
            TwsLog.info(TAG, "receiveHandOverComandCfm hand over success.");
            handOverSuccess.set(true);
        } else {
            handOverSuccess.set(false);
        }
    }

    private void onLiveLogReceived(byte[] data){

        // Payloads shorter than two bytes cannot carry a length byte and are dropped.
        if (data == null || data.length < 2) {
            TwsLog.error(TAG, "data is null");
            return;
        }
        // The length field is two bytes wide when the payload is longer than 255 bytes and one
        // byte otherwise.
        final int lenOfLength = data.length > 0xff ? 2 : 1;
        TwsLog.debug(TAG, "receiveLiveLogFromEarphone, data.length = " + data.length);

        // Frame layout: length at offset 1, ear code at lenOfLength + 2, then frameLength - 2 log
        // bytes from lenOfLength + 3. With 10 bytes and frameLength 7, 5 <= 10 - 1 - 3 = 6 passes,
        // the ear code is data[3], and 5 bytes are copied from index 4.
        final int frameLength = ByteCodec.readInt(data, 1, lenOfLength);
        if (frameLength < 2 || frameLength - 2 > data.length - lenOfLength - 3) {
            TwsLog.error(TAG, "invalid live log frame length: " + frameLength + ", data.length = " + data.length);
            return;
        }
        if (data.length > 0) {
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            // A single-thread executor runs frames in arrival order, so the appends stay in order
            // without blocking the response thread.
            mExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        byte[] logOfEarphone = new byte[(frameLength - 2)];
                        ByteCodec.copyBytes(data, lenOfLength + 3, logOfEarphone, 0, logOfEarphone.length);
                        byte earCodeOfEarphone = data[lenOfLength + 2];
                        TwsLog.debug(TAG, "receiveLiveLogFromEarphone, earCode == " + earCodeOfEarphone);
                        String backupFileName = "";
                        String liveLogFileName = "";
                        // The path builders are rebuilt on every frame under the folder the log
                        // files are written to, so each holds a single ear file name.
                        mLiveLogPath = new StringBuilder("data/bbklog" + File.separator + mLogPath + File.separator);
                        mLiveLogBackupPath = new StringBuilder("data/bbklog" + File.separator + mLogPath + File.separator);
                        // Ear code 1 selects the right-ear files and 0 the left-ear files.
                        if (earCodeOfEarphone == 1) {
                            backupFileName = mBackupRightLiveLogName;
                            liveLogFileName = rightLiveLogName;
                            mLiveLogPath.append(rightLiveLogName);
                            mLiveLogBackupPath.append(backupFileName);
                        } else if (earCodeOfEarphone == 0) {
                            backupFileName = mBackupLeftLiveLogName;
                            liveLogFileName = leftLiveLogName;
                            mLiveLogPath.append(leftLiveLogName);
                            mLiveLogBackupPath.append(backupFileName);
                        }
                        //保存生成livelog日志
                        FileUtils.writeLog(logOfEarphone, mLogPath, liveLogFileName, true, false);

                        File f = new File(mLiveLogPath.toString());
                        // After the append, a file at or above mFileSize is moved to the backup
                        // name.
                        if (f.exists()) {
                            long size = FileUtils.getSize(f);
                            if (size >= mFileSize) {
                                boolean success = FileUtils.moveFile(mLiveLogPath.toString(), mLiveLogBackupPath.toString());
                                TwsLog.debug(TAG, "receiveLiveLogFromEarphone, renameFile result == " + success);
                            }
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG, "receiveLiveLogFromEarphone, error:", e);
                    }

                }
            });
        }
    }

    private void onLogDataReceived(byte[] data){

        String hexString = ByteCodec.toHexString(data);
        // The timer is restarted on every chunk, even a malformed one, so the export times out
        // only after 18 s with no chunk.
        cancelResponseTimeout();
        startResponseTimeout();
        if (data == null || data.length < 2) {
            TwsLog.error(TAG, "data is null");
            return;
        }
        // Same width rule as live logs, but data starts at lenOfLength + 1. A 300-byte payload has
        // a two-byte length, which must be at most 300 - 2 - 1 = 297, and is copied from index 3.
        final int lenOfLength = data.length > 0xff ? 2 : 1;
        final int len = ByteCodec.readInt(data, 1, lenOfLength);
        TwsLog.debug(TAG, "data length = " + len + ", lenOfLength=" + lenOfLength);
        if (len > data.length - lenOfLength - 1) {
            TwsLog.error(TAG, "invalid log data length: " + len + ", data.length = " + data.length);
            return;
        }
        if (len > 0) {
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            mExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        byte[] d = new byte[len];
                        ByteCodec.copyBytes(data, lenOfLength + 1, d, 0, d.length);
                        // Chunks are appended to the file for the current ear; getLocalLogHash
                        // later hashes this same name.
                        FileUtils.writeLog(d, mLogPath, mCurrentEar + "earphone_log.txt", true, false);
                        isLogDownloading.set(true);
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG,"error:",e);
                    }
                    // Counted even when the write throws, so the count is not a count of written
                    // chunks.
                    mLogCount++;
                    TwsLog.info(TAG, "mLogCount:" + mLogCount);
                }
            });
        } else if (len == 0) {
            TwsLog.info(TAG, "mLogCount:" + mLogCount);
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadExecutor();
            }
            mExecutor.execute(new Runnable() {
                public void run() {
                    TwsLog.info(TAG, "data length == 0 , getLogHash,str2:" + hexString);
                    requestLogHash();
                }
            });
        }
    }

    private void onGetLogHashCfm(byte[] data){

        TwsLog.info(TAG, "7-2-1-receiveGetLogHashCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        if (data == null) {
            return;
        }
        String md5 = "";
        // Byte 0 is skipped and each remaining byte becomes two lowercase hex digits. %x formats a
        // negative byte plus 256, so 0x0a, 0xff gives "0aff", matching bytesToHex on the local
        // digest.
        for (int k = 1; k < data.length; k++) {
            md5 = md5 + String.format("%02x", data[k]);
        }
        String localMd5 = getLocalLogHash();
        TwsLog.info(TAG, "7-2-3-receiveGetLogHashCfm md5:" + md5 + ",localMd5:" + localMd5 + ",mCurrentEar:" + mCurrentEar + ",took " + (System.currentTimeMillis() - mTimestamp) + " ms");
        // On a match the current ear is done. A handover reaches the other ear if it is still
        // pending, and the export finishes once both flags are set.
        if (TextUtils.equals(md5, localMd5)) {
            if (!TextUtils.isEmpty(mCurrentEar)) {
                if (mCurrentEar.indexOf("left_earphone_") != -1) {
                    TwsLog.info(TAG, "download left log success." + isLeftDownload.get() + "," + isRightDownload.get());
                    isLeftDownload.set(true);
                    if (!isRightDownload.get()) {
                        sendHandOverCommand();
                    }
                }
                if (mCurrentEar.indexOf("right_earphone_") != -1) {
                    TwsLog.info(TAG, "download right log success." + isLeftDownload.get() + "," + isRightDownload.get());
                    isRightDownload.set(true);
                    if (!isLeftDownload.get()) {
                        sendHandOverCommand();
                    }
                }
                // Permissions are applied to the finished ear's log file under the log folder.
                FileUtils.setFolderPermissions(new File("data/bbklog/" + mLogPath + "/" + mCurrentEar + "earphone_log.txt"));
                if (isLeftDownload.get() && isRightDownload.get()) {
                    TwsLog.info(TAG, "success download.");
                    isLeftDownload.set(false);
                    isRightDownload.set(false);
                    isHandOverPending.set(false);
                    mAnotherDownloading.set(false);
                    // All messages, including the one-minute stop, are removed before
                    // setSystemProperty(true) schedules the ten-minute clear.
                    mHandler.removeCallbacksAndMessages(null);
                    setSystemProperty(true);
                    isLogDownloading.set(false);
                    mRetryDownloadCount = 0;
                    try {
                        if (mCallback != null) {
                            mCallback.onExportFinished(true);
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable(TAG,"error:",e);
                    }
                }
            }
            return;
        }
        TwsLog.info(TAG, "mRetryDownloadCount:" + mRetryDownloadCount);
        // On a mismatch the file is marked corrupt and all export state is reset, so a retry
        // starts from the first ear.
        FileUtils.markFileAsCorrupt(mLogPath, mCurrentEar + "earphone_log");
        mCurrentEar = "left_earphone_";
        isHandOverPending.set(false);
        isLeftDownload.set(false);
        isRightDownload.set(false);
        mAnotherDownloading.set(false);
        setSystemProperty(true);
        isLogDownloading.set(false);
        // The counter allows one retry. stopLogging and success zero it, so the next export again
        // gets one.
        if (mRetryDownloadCount < 1) {
            TwsLog.error(TAG, "download fail, download again");
            mRetryDownloadCount++;
            mHandler.removeCallbacksAndMessages(null);
            // isLogDownloading was cleared above, so exportEldeLor starts a fresh export instead
            // of treating this as a repeat call.
            exportEldeLor(mCallback);
            return;
        }
        TwsLog.info(TAG, "md5 not equal.");
        stopLogging();
    }

    private void startResponseTimeout() {
        // Removing before posting keeps at most one timeout pending, so each call restarts the
        // full 18 s.
        mHandler.removeMessages(CALLBACK_TIMEOUT_ACTION);
        Message message = Message.obtain();
        message.what = CALLBACK_TIMEOUT_ACTION;
        mHandler.sendMessageDelayed(message, CALLBACK_TIMEOUT);
    }

    // TWS1.0、Neo机型及非TWS设备不发送停止日志命令
    private void stopLogCommand() {
        // The stop command is skipped for the models and devices tested here. It is sent when the
        // adapter service or its status manager is null.
        if (mVivoAdapterService != null && mVivoAdapterService.getStatusManager() != null) {
            int earbudModel = mVivoAdapterService.getStatusManager().getStatus().getAttr().getModel();
            BluetoothDevice mDevice = mVivoAdapterService.getDeviceManager().getConnectedDevice();
            TwsLog.info(TAG, "11-2-stopLogCommand model == " + earbudModel);
            if (EarbudModels.isTws1(earbudModel) || EarbudModels.isTwsNeo(earbudModel) || !TwsDeviceUtil.isTwsDevice(mDevice)) {
                TwsLog.info(TAG, "11-2-stopLogCommand, not DPD2039 and DPD2039B");
                return;
            }
        }
        TwsLog.info(TAG, "11-2-stopLogComand:" + ByteCodec.intToHexString(1293));
        mCommandSender.sendCommand(1293);
    }

    /**
     * Masks each byte with 255 and pads to two lowercase hex digits, so {0x0a, (byte) 0xff} gives
     * "0aff". A null or empty array returns null.
     */
    public static String bytesToHex(byte[] data) {
        TwsLog.info(TAG,"src:"+BytesUtils.toHexString(data));
        StringBuilder stringBuilder = new StringBuilder("");
        if (data == null || data.length <= 0) {
            return null;
        }
        for (byte b : data) {
            int v = b & 255;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Builds data/bbklog/<path>/, using "tws" when path is empty, and creates it if missing; a
     * failed mkdirs returns "". The file is streamed in 1024-byte blocks into MD5 and returned as
     * 32 hex digits. A missing file or an Exception gives "", and other throwables are rethrown
     * after the stream closes.
     */
    public static String getFileMd5(String path, String fileName) {
        String path_v;
        if (TextUtils.isEmpty(path)) {
            path_v = "data/bbklog/tws" + File.separator;
        } else {
            path_v = "data/bbklog" + File.separator + path + File.separator;
        }
        File f = new File(path_v);
        if (!f.exists()) {
            TwsLog.info(TAG, "path:" + f.getAbsolutePath());
            boolean success = f.mkdirs();
            if (!success) {
                TwsLog.error(TAG, "mkdirs fail");
                return "";
            }
        }

        File file;
        if (TextUtils.isEmpty(fileName)) {
            file = new File(path_v + "earphone_log.txt");
        } else {
            file = new File(path_v + fileName);
        }

        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            int len;
            InputStream in = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while (true) {
                    len = in.read(buffer, 0, 1024);
                    if (len == -1) {
                        break;
                    }
                    digest.update(buffer, 0, len);
                }
                String string = bytesToHex(digest.digest());
                if (in == null) {
                    return string;
                }
                try {
                    in.close();
                    return string;
                } catch (IOException e) {
                    TwsLog.errorWithThrowable(TAG,"error:",e);
                    return string;
                }
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "error", e);
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        TwsLog.errorWithThrowable(TAG,"error:",e2);
                    }
                }
                return "";
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e22) {
                        TwsLog.errorWithThrowable(TAG,"error:",e22);
                    }
                }
                throw th;
            }
        } else {
            TwsLog.info(TAG, "file not exist");
            return "";
        }
    }

    /**
     * Hashes the same file name onLogDataReceived appends to, so it must run after the writes
     * queued on the executor.
     */
    private String getLocalLogHash() {
        TwsLog.info(TAG, "7-2-2-getLocalLogHash, current Ear: " + mCurrentEar);
        return getFileMd5(mLogPath, mCurrentEar + "earphone_log.txt");
    }

    private void requestLogHash() {
        TwsLog.info(TAG, "7-1-getLogHash:" + ByteCodec.intToHexString(1288));
        // The reply goes to onGetLogHashCfm; the 18 s timer covers the wait.
        mCommandSender.sendCommand(1288);
        startResponseTimeout();
    }

    /**
     * A success status means the left earbud answered, and any other status means the right. The
     * name is the ear prefix, "L_" and "R_" with each side's version, and a yyyyMMddHHmmss stamp,
     * so each request writes a new file. Without a status manager the versions are left out,
     * giving just "L_R_".
     */
    private void onGetWhichEarphoneCfm(byte[] data){
        TwsLog.info(TAG, "5-3\u2014receiveGetWhichEarphoneCfm data:" + ByteCodec.toHexString(data));
        cancelResponseTimeout();
        Date d = new Date();
        String curTimeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(d);
        String version = "L_";
        String pairedEar = "R_";
        EarbudStatusManager statusManager = mVivoAdapterService.getStatusManager();
        if (statusManager != null) {
            version = "L_" + VersionUtils.getVersionString(mVivoAdapterService.getStatusManager().getStatus().getLeftSw()) + "_";
            pairedEar = "R_" + VersionUtils.getVersionString(mVivoAdapterService.getStatusManager().getStatus().getRightSw()) + "_";
        }
        if (isSuccessCfm(data)) {
            TwsLog.info(TAG, "download left earphone log start");
            mCurrentEar = "left_earphone_" + version + pairedEar + curTimeStr;
        } else {
            TwsLog.info(TAG, "download right earphone log start");
            mCurrentEar = "right_earphone_" + version + pairedEar + curTimeStr;
        }
        TwsLog.info(TAG, "mCurrentEar:" + mCurrentEar);
        requestGetLog();
    }
}
