/*
 * Uploads file data events for modules. reportImmediate checks event config, network and report
 * permission, then uploads the event's bytes; any refusal or failure hands the event to
 * saveDelayedEvent, which writes the bytes to local storage and inserts a database record.
 * reportFromDb later loads a module's records, keeps those whose config and network allow posting,
 * and uploadBatch uploads them one at a time, waiting on a shared lock until the callback notifies
 * or 16 seconds pass. A successful upload sends a single event carrying the record id and returned
 * uri to the tracker and removes the record and file. Failures raise the record's retry count. Two
 * static maps keyed by module id track a running batch and a one-run skip for non-forced loads.
 */
package com.vivo.vcodeimpl.upload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.file.EventDatabase;
import com.vivo.vcodeimpl.db.entity.FileDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.network.ListenerRegistry;
import com.vivo.vcodeimpl.network.NetworkListener;
import com.vivo.vcodeimpl.params.FileStorage;
import com.vivo.vcodeimpl.params.MapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件类数据事件上报：即时上传失败时保存到本地，之后从数据库批量上报
 */
public final class FileEventReporter implements NetworkListener {

    private static final String TAG = RuleUtil.genTag(FileEventReporter.class);
    /**
     * Created on first call to getInstance, under a lock on the class.
     */
    private static FileEventReporter instance;

    /**
     * 是否繁忙
     */
    private static final Map<String/*moduleId*/, Boolean> busyModules = new ConcurrentHashMap<String, Boolean>();
    /**
     * 网络变化之前是否禁止上报
     */
    private static final Map<String/*moduleId*/, Boolean> blockedModules = new ConcurrentHashMap<String, Boolean>();

    private final Context context;
    /**
     * Shared by uploadBatch, which waits on it after each upload, and by DelayedUploadCallback,
     * which calls notifyAll on it, so the batch loop moves to the next file only after a callback
     * or the timeout.
     */
    private final Object lock = new Object();

    /**
     * Registering as a network listener is what lets onNetworkChanged clear blockedModules.
     */
    private FileEventReporter() {
        context = TrackerConfigImpl.getInstance().getContext();
        ListenerRegistry.register(this);
    }

    /**
     * reportFromDb sets the busy flag to true, and every return after that point, including both
     * exits of uploadBatch, ends here, so the next reportFromDb for the module is not refused.
     */
    private void setModuleIdle(String moduleId) {
        busyModules.put(moduleId, false);
    }

    /**
     * The record id goes in under "__vcode_fid" and the uploaded uri under "uriId"; the single
     * event gets duration 0 and keeps the record's rid so both can be matched.
     */
    private void reportSingleEvent(FileDbEntity entity) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "report single id = " + entity.getId() + ", uri = " + entity.getUrl());
        }
        Map<String, String> params = entity.getParams();
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("__vcode_fid", String.valueOf(entity.getId()));
        params.put("uriId", entity.getUrl());
        SingleEvent singleEvent = new SingleEvent(entity.getModuleId(),
                entity.getEventId(), entity.getEventTime(), 0L, params);
        singleEvent.setRid(entity.getRid());
        TrackerImpl.getInstance().onSingleEvent(singleEvent);
    }

    public static FileEventReporter getInstance() {
        if (instance == null) {
            synchronized (FileEventReporter.class) {
                if (instance == null) {
                    instance = new FileEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Only the database is asked to delete here; this method does not touch files under the
     * storage directory.
     */
    public void removeModuleEvents(String moduleId) {
        EventDatabase.getInstance().deleteByModule(moduleId);
    }

    /**
     * Three checks run in order (event config, network, report permission); each refusal saves the
     * event with retry 0, while an upload failure or a bad returned uri saves it with retry 1, so
     * refused events get one more batch attempt.
     */
    public void reportImmediate(final DataEvent event) {
        final String moduleId = event.getModuleId();
        ModuleConfig.EventConfig singleEventConfig = ConfigManager.getInstance().getEventConfig(
                event.getModuleId(), event.getEventId());
        if (singleEventConfig == null) {
            LogUtil.e(TAG, "data event config null. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(), 1, "module config null");
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        LogUtil.d(TAG, "onFileImmediateEvent moduleId:" + moduleId
                + "eventID : " + event.getEventId()
                + " eventType: " + singleEventConfig.getType());

        // A network mismatch is counted as upload failure kind 2, while a failed upload in the
        // callback below is counted as kind 1.
        if (!ConfigSwitch.isNetworkMatched(context, moduleId, event.getEventId())) {
            LogUtil.e(TAG, "data event immediate network not ok. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(), 1, "net not match");
            QualityEventReporter.getInstance().reportUploadFailure(moduleId, 2);
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        if (!EventReportManager.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "trace imm break by power saving");
            PCConnUtil.eventReport(event.getRid(), 1, "screen off");
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        // Nothing waits on the lock here; the callback alone decides whether the event is saved or
        // finished.
        FileUploader.upload(moduleId, event.getEventId(), event.getData(),
                event.getFileName(), new UploadCallback() {
            @Override
            public void onFail(int errorCode) {
                // The busy flag is the database report's own, so an immediate upload leaves it be.
                LogUtil.e(TAG, "imme file upload fail. immediate -> delay");
                getInstance().saveDelayedEvent(event, true);
                PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
                QualityEventReporter.getInstance().reportUploadFailure(moduleId, 1);
            }

            @Override
            public void onSuccess(String fileUri) {
                LogUtil.i(TAG, "imme file upload success ");
                // A uri that fails the check is handled like a failed upload, so the event is
                // stored with one retry already counted.
                if (!RuleUtil.isLegalFileUri(fileUri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid " + fileUri);
                    getInstance().saveDelayedEvent(event, true);
                    return;
                }

                PCConnUtil.eventReport(event.getRid(), 2, null);
                // The record built there only carries data to reportSingleEvent; it is never
                // inserted into the database.
                finishImmediateUpload(moduleId, event, fileUri);
            }
        });
    }

    /**
     * 保存要上报的事件到本地
     * @param data 数据
     * @param uploadFailed 是否已上传失败过一次
     */
    public void saveDelayedEvent(DataEvent data, boolean uploadFailed) {
        // With too little storage the event is reported dropped with reason 1 and neither file nor
        // record is written.
        if(!ConfigManager.getInstance().hasEnoughMemory()) {
            LogUtil.e(TAG, "sdcard no enough space");
            QualityEventReporter.getInstance().reportEventDropped(data.getModuleId(), 1, data.getEventId());
            return;
        }

        // If saveFile returns an empty path the event is abandoned with no record and no drop
        // report.
        String fileName = FileStorage.buildFileName(data.getModuleId(), data.getFileName());
        if (TextUtils.isEmpty(FileStorage.saveFile(data.getModuleId(), data.getData(), fileName,
                data.getEventId()))) {
            LogUtil.e(TAG, "onFileDelayEvent copy file fail.");
            return;
        }

        // The url is left null so uploadBatch will upload the file instead of just deleting it.
        FileDbEntity entity = buildRecord(data, null, uploadFailed ? 1 : 0, fileName);
        EventDatabase.getInstance().insert(entity);
    }

    /**
     * 加载本地上报并上报
     *
     * @param moduleId 模块id
     * @param fromWhere 是否强制上报
     */
    public void reportFromDb(String moduleId, boolean fromWhere) {
        // fromWhere acts as a force flag: forced calls ignore blockedModules and the minimum batch
        // size.
        LogUtil.i(TAG, "reportFileDataFromDB moduleId: " + moduleId);
        if (!fromWhere) {
            // A set block skips exactly one non-forced run, since it is reset to false before
            // returning.
            if ((Boolean) MapUtil.getOrDefault(blockedModules, moduleId, false)) {
                blockedModules.put(moduleId, false);
                return;
            }
        }

        // The busy flag stays true from the put below until a setModuleIdle call, so a second
        // caller during a batch returns here.
        if ((Boolean) MapUtil.getOrDefault(busyModules, moduleId, false)) {
            LogUtil.i(TAG, "reportFileDataFromDB db is busy");
            return;
        }

        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        // A disabled module returns before the busy flag is set, so no idle reset is needed.
        if (!ConfigSwitch.isModuleEnabled(config)) {
            return;
        }
        busyModules.put(moduleId, true);
        List<FileDbEntity> fileEntitys = EventDatabase.getInstance().queryByModule(moduleId);
        if (null == fileEntitys || fileEntitys.isEmpty()) {
            LogUtil.d(TAG, "doReportFileDataFromDB db is empty");
            if (!fromWhere) {
                // The block is set only when the map already holds an entry for the module; the
                // lock on blockedModules keeps this check and put from interleaving with the clear
                // in onNetworkChanged.
                synchronized (blockedModules) {
                    if (blockedModules.get(moduleId) != null) {
                        blockedModules.put(moduleId, true);
                    }
                }
            }
            setModuleIdle(moduleId);
            return;
        }

        LogUtil.d(TAG, "doReportFileDataFromDB list size: " + fileEntitys.size());
        List<FileDbEntity> passedEventList = new ArrayList<FileDbEntity>();
        // Records whose event config is missing, switched off or network-mismatched are skipped
        // but stay in the database for a later run.
        for (FileDbEntity fileEntity : fileEntitys) {
            String eventId = fileEntity.getEventId();
            ModuleConfig.EventConfig singleConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
            if (singleConfig != null && singleConfig.isPostSwitchOn()) {
                if (!ConfigSwitch.isNetworkMatched(context, moduleId, eventId)) {
                    QualityEventReporter.getInstance().reportUploadFailure(moduleId, 2);
                    continue;
                }
                passedEventList.add(fileEntity);
            } else {
                LogUtil.i(TAG, "event config is null or no enabled, eventId: " + eventId);
            }
        }

        if (passedEventList.size() == 0) {
            setModuleIdle(moduleId);
            return;
        }

        LogUtil.d(TAG, "forceUpload: " + fromWhere);
        // For example, a trigger size of 10 gives (int)(3.0) = 3, so a non-forced run with 2
        // passing records waits; with trigger size 3 the limit is (int)(0.9) = 0 and never holds a
        // batch back.
        if(!fromWhere && passedEventList.size() <
                (int)(config.getModule().getTriggerUpSize() * 0.3)) {
            LogUtil.i(TAG, "get db list size smaller than 0.30 of trigger size!");
            setModuleIdle(moduleId);
            return;
        }

        // The module's file retry limit is passed on as the drop threshold for each record.
        uploadBatch(moduleId, passedEventList, config.getModule().getFileRetry());
    }

    private void uploadBatch(final String moduleId, List<FileDbEntity> entityList,
            int maxRetrailNum) {
        for (FileDbEntity fileEntity : entityList) {
            // Power saving and report permission are rechecked before every file, so a batch can
            // stop part way and leave the rest stored.
            if (!EventReportManager.getInstance().isPowerSavingActive() && EventReportManager.getInstance().isReportAllowed()) {
                String fileName = fileEntity.getFileId();
                String filePath = FileStorage.getFileDir() + "/" + fileName;
                LogUtil.d(TAG, "upload filePath = " + filePath);

                File file = new File(filePath);
                // A stored url means the file was uploaded before, so only the local file is
                // deleted here.
                if (!TextUtils.isEmpty(fileEntity.getUrl())) {
                    LogUtil.d(TAG, "has upload before, delete file! " + filePath);
                    FileUtil.deleteFile(file);
                    continue;
                }

                // A missing file is reported as file error 51 and drop reason 5, and its record is
                // deleted.
                if (!file.exists()) {
                    LogUtil.d(TAG, "file no exists, filePath = " + filePath);
                    QualityEventReporter.getInstance().reportFileError(moduleId, 51);
                    QualityEventReporter.getInstance().reportEventDropped(moduleId, 5,
                            fileEntity.getEventId());
                    EventDatabase.getInstance().delete(fileEntity);
                    continue;
                }

                // An unreadable file takes the same path with file error 52.
                if (!file.canRead()) {
                    LogUtil.d(TAG, "file can no read filePath = " + filePath);
                    QualityEventReporter.getInstance().reportFileError(moduleId, 52);
                    QualityEventReporter.getInstance().reportEventDropped(moduleId, 5,
                            fileEntity.getEventId());
                    EventDatabase.getInstance().delete(fileEntity);
                    continue;
                }

                int reportTimes = fileEntity.getRetry();
                // The test is strictly greater: with a limit of 3, a record at retry 3 is still
                // uploaded and one at retry 4 is dropped with its file.
                if (reportTimes > maxRetrailNum) {
                    LogUtil.i(TAG, "file upload too many retries = " + reportTimes);
                    QualityEventReporter.getInstance().
                            reportEventDropped(moduleId, 6, fileEntity.getEventId());
                    FileUtil.deleteFile(file);
                    EventDatabase.getInstance().delete(fileEntity);
                    continue;
                }

                // A null read skips the file without raising its retry count, so it is tried again
                // on the next run.
                byte[] data = FileUtil.readFileData(file);
                if (data == null) {
                    LogUtil.i(TAG, "readFileData null, skip!");
                    continue;
                }

                // Each upload has its own callback, so one that fires after the 16 s wait has
                // timed out still updates or deletes its own record.
                DelayedUploadCallback callback = new DelayedUploadCallback(fileEntity);
                FileUploader.upload(moduleId, fileEntity.getEventId(), data,
                        FileStorage.getUploadFileName(fileEntity.getFileId()), callback);
                // 等待上传回调通知，最多16秒
                try {
                    synchronized (lock) {
                        // Blocks this thread until a callback calls notifyAll on the same lock, so
                        // at most one upload per module runs at a time. If no callback arrives
                        // within 16000 ms the loop moves on anyway; a late callback then acts on
                        // the record it was made for.
                        lock.wait(16000);
                    }
                } catch (Exception e) {
                    // An interrupted or failed wait is only logged and the loop goes on to the
                    // next record.
                    LogUtil.w(TAG, "wait error " + e.getMessage());
                }
            } else {
                LogUtil.i(TAG, "file report break by power saving");
                setModuleIdle(moduleId);
                return;
            }
        }
        // Reached after the last record even when a timed-out upload's callback has not yet run.
        setModuleIdle(moduleId);
    }


    @Override
    public void onNetworkChanged(Bundle bundle) {
        // Only network type 1 clears the blocks; any other value leaves them unchanged.
        int networkType = bundle.getInt("network_type");

        if (networkType != 1) {
            return;
        }

        synchronized (blockedModules) {
            blockedModules.clear();
        }
    }

    /**
     * The file name is rebuilt the same way saveDelayedEvent builds it, and retry starts at 0.
     */
    private void finishImmediateUpload(String moduleId, DataEvent event, String fileUri) {
        String fileName = FileStorage.buildFileName(event.getModuleId(), event.getFileName());
        FileDbEntity entity = buildRecord(event, fileUri, 0, fileName);
        reportSingleEvent(entity);
        QualityEventReporter.getInstance().reportUploadSuccess(moduleId, 1, new String[]{event.getEventId()});
    }

    /**
     * The local file is deleted and success reported before the single event is sent and the
     * record removed.
     */
    private void finishRecord(String moduleId, FileDbEntity entity) {
        deleteLocalFile(entity);
        QualityEventReporter.getInstance().reportUploadSuccess(moduleId, 1, new String[]{entity.getEventId()});
        reportSingleEvent(entity);
        EventDatabase.getInstance().delete(entity);
    }

    private void deleteLocalFile(FileDbEntity entity) {
        String fileName = entity.getFileId();
        String filePath = FileStorage.getFileDir() + "/" + fileName;
        LogUtil.d(TAG, "deleteFile filePath = " + filePath);
        File file = new File(filePath);
        FileUtil.deleteFile(file);
    }

    /**
     * The rid is carried over when present; otherwise the entity's no-argument constructor is
     * used.
     */
    private FileDbEntity buildRecord(DataEvent event, String fileUri, int retrailTimes, String fileName) {
        FileDbEntity entity;
        if (TextUtils.isEmpty(event.getRid())) {
            entity = new FileDbEntity();
        } else {
            entity = new FileDbEntity(event.getRid());
        }
        entity.setModuleId(event.getModuleId());
        entity.setFileId(fileName);
        entity.setEventId(event.getEventId());
        entity.setEventTime(event.getStartTime());
        entity.setUrl(fileUri);
        entity.setRetry(retrailTimes);
        Map<String, String> params = event.getParams();
        entity.setParams(params);

        // num is a delay in hours: taken from the "_vcode_regular_report" param, replaced by a
        // positive config random delay, then clamped to 0..12; a non-numeric param leaves it 0.
        int num = 0;
        try {
            if (params != null && params.containsKey("_vcode_regular_report")) {
                num = Integer.parseInt(params.get("_vcode_regular_report"));
            }
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "parse delay time error!");
        }

        ModuleConfig.EventConfig singleEventConfig = ConfigManager.getInstance().getEventConfig(event.getModuleId(),
                event.getEventId());
        if (singleEventConfig != null && singleEventConfig.getRandomDelay() > 0) {
            num = singleEventConfig.getRandomDelay();
        }

        if (num < 0) {
            num = 0;
        } else if (num > 12) {
            num = 12;
        }

        int delayTime = 0;
        if (num > 0) {
            // For num = 2 the bound is 7,200,000, giving a delay of 0 to 7,199,999 ms; the largest
            // bound, 43,200,000 for 12 hours, fits in an int.
            delayTime = new Random().nextInt(num * 60 * 60 * 1000);
        }
        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + delayTime);
        entity.setDelayTime(delayTime);
        return entity;
    }

    /**
     * Holds the record it was created for, so a callback that fires after the wait has timed out
     * updates or deletes the right record.
     */
    private class DelayedUploadCallback implements UploadCallback {
        private FileDbEntity record;

        private DelayedUploadCallback(FileDbEntity entity) {
            record = entity;
        }

        @Override
        public void onFail(int errorCode) {
            LogUtil.i(TAG, "delay file upload fail error code = " + errorCode);
            try {
                // The raised retry count is persisted so the next reportFromDb compares it against
                // the module's retry limit.
                record.setRetry(record.getRetry() + 1);
                PCConnUtil.eventReport(record.getRid(), 1, "upload fail");
                EventDatabase.getInstance().update(record);
                QualityEventReporter.getInstance()
                        .reportUploadFailure(record.getModuleId(), 1);
            } finally {
                // Notifying in finally releases the waiting batch even when the database update or
                // quality report throws.
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }

        @Override
        public void onSuccess(String fileUri) {
            LogUtil.i(TAG, "delay file upload success ");
            try {
                // An invalid uri on success is treated like a failure: retry is raised and the
                // record kept.
                if (!RuleUtil.isLegalFileUri(fileUri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid " + fileUri);
                    record.setRetry(record.getRetry() + 1);
                    EventDatabase.getInstance().update(record);
                    QualityEventReporter.getInstance().reportUploadFailure(record.getModuleId(), 1);
                    return;
                }

                // The url is set before finishRecord so the single event's "uriId" carries it.
                record.setUrl(fileUri);
                PCConnUtil.eventReport(record.getRid(), 2, null);
                finishRecord(record.getModuleId(), record);
            } finally {
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }
    }

}
