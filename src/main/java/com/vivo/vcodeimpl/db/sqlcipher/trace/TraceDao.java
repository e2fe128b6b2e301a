/*
 * Stores trace events for each module in SQLCipher tables and decides after each write whether to
 * start an upload or trim the table. A single insert goes through insertEntity and then
 * onInserted/handleInsertResult. A batch goes through insertEntities and then onBatchInserted.
 * Either path, once the network, the config switch, power saving and report permission all allow
 * it, calls triggerUploadIfNeeded for events with no random delay. Otherwise it calls
 * queryTableCount, which deletes expired or oldest rows once a module reaches its maximum size.
 * queryEntities reads back rows that are eligible for upload, and TraceUploader sends them.
 */
package com.vivo.vcodeimpl.db.sqlcipher.trace;

import android.content.ContentValues;
import android.text.TextUtils;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.EventReportManager;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.interf.EntityStore;
import com.vivo.vcodeimpl.db.sqlcipher.dao.BaseDbManager;
import com.vivo.vcodeimpl.db.sqlcipher.dao.SqlCipherHelper;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.params.ListUtils;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.trace.TraceUploader;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TraceDao extends BaseDbManager implements EntityStore {

  protected TraceDao() {
  }

  /**
   * Returns the single shared instance; the holder class creates it on first use.
   */
  public static TraceDao getInstance() {
    return SingletonHolder.INSTANCE;
  }

  @Override
  protected SqlCipherHelper createTableHelper() {
    return newHelper();
  }

  /**
   * Subclasses can override this to supply another TraceDbHelper; queryTableCount and clearExpired
   * cast tableHelper to this type.
   */
  protected TraceDbHelper newHelper() {
    return new TraceDbHelper();
  }

  @Override
  public void uploadIfNeeded(String moduleId) {
    super.uploadIfNeeded(moduleId);
  }

  /**
   * Starts an upload when the stored count minus the count from getDelayCount reaches the module's
   * trigger size, e.g. 60 stored, 15 delayed and a trigger size of 40 gives 45 ≥ 40, so an upload
   * runs. A missing config only logs.
   */
  protected void triggerUploadIfNeeded(String moduleId) {
    ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
    if (config == null) {
      LogUtil.e(tag, "may upload trace data error, config is null");
      return;
    }
    int curCount = getModuleCount(moduleId);
    int delCount = getDelayCount(moduleId);
    int maxReportSize = config.getModule().getTriggerUpSize();
    if ((curCount - delCount) >= maxReportSize) {
      LogUtil.d(tag, "trigger upload data");
      TraceUploader.getInstance().uploadTraceFromDb(moduleId, false);
    }
  }

  @Override
  protected void onInserted(SQLiteDatabase db, DbEntity dbEntity, int id) throws Exception {
    handleInsertResult(db, (TraceDbEntity) dbEntity, id);
  }

  /**
   * Maps every entity field to its column, storing maps as JSON and setup as 1 or 0, with deleted
   * always 0. Returns the row id from insert narrowed to int, or -1 if the insert failed.
   */
  protected int insertEntity(SQLiteDatabase db, String tableName, TraceDbEntity entity)
      throws Exception {
    ContentValues values = new ContentValues();
    values.put("event_id", entity.getEventId());
    values.put("event_time", entity.getEventTime());
    values.put("st", entity.getStartTime());
    values.put("net_limit", entity.getNetLimit());
    values.put("sid", entity.getSessionId());
    values.put("setup", entity.isSetup() ? 1 : 0);
    values.put("tid", entity.getTraceId());
    values.put("params", MapUtil.toJson(entity.getParams()));
    values.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
    values.put("pre_params", MapUtil.toJson(entity.getPreParams()));
    values.put("size", entity.getSize());
    values.put("ms", entity.getMs());
    values.put("no", entity.getNo());
    values.put("rid", entity.getRid());
    values.put("deleted", 0);
    values.put("versionInfo", entity.getVersionInfo());
    values.put("delay_time", entity.getDelayTime());
    return (int) db.insert(tableName, null, values);
  }

  @Override
  protected int insertEntities(SQLiteDatabase db, String tableName, List list) throws Exception {
    int n = 0;
    for (TraceDbEntity entity : (List<TraceDbEntity>) list) {
      ContentValues values = new ContentValues();
      values.put("event_id", entity.getEventId());
      values.put("event_time", entity.getEventTime());
      values.put("st", entity.getStartTime());
      values.put("net_limit", entity.getNetLimit());
      values.put("sid", entity.getSessionId());
      values.put("setup", entity.isSetup() ? 1 : 0);
      values.put("tid", entity.getTraceId());
      values.put("params", MapUtil.toJson(entity.getParams()));
      values.put("pierce_params", MapUtil.toJson(entity.getPierceParams()));
      values.put("pre_params", MapUtil.toJson(entity.getPreParams()));
      values.put("size", entity.getSize());
      values.put("ms", entity.getMs());
      values.put("no", entity.getNo());
      values.put("rid", entity.getRid());
      values.put("deleted", 0);
      values.put("versionInfo", entity.getVersionInfo());
      values.put("delay_time", entity.getDelayTime());
      int id = (int) db.insert(tableName, null, values);
      if (id > 0) {
        n ++;
        // Runs only for rows that were stored, so per-row follow-up never sees a failed insert.
        onInsertResult(id, entity);
      }
    }
    return n;
  }

  @Override
  protected void onBatchInserted(SQLiteDatabase db, String moduleId, int ok,
      List list) throws Exception {
    // The batch counts as a success when at least one row was stored, even if others failed.
    if (ok > 0 && !ListUtils.isEmpty(list)) {
      // Marks every entity in the list with status 1, the same status handleInsertResult reports
      // for one stored event.
      reportFailure(list, 1, null);
      if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
          && ConfigSwitch.isEnabled()
          && !EventReportManager.getInstance().isPowerSavingActive()
          && EventReportManager.getInstance().isReportAllowed()) {
        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
          // Without a config neither an upload nor trimming happens for this batch.
          return;
        }
        // If any event in the batch has no random delay, the count threshold may start an upload.
        // Otherwise only the store limit is enforced here.
        boolean hasUploadEvent = hasUploadableEvent(config, list);
        if (hasUploadEvent) {
          triggerUploadIfNeeded(moduleId);
        } else {
          queryTableCount(db, moduleId);
        }
      } else {
        // With network or reporting unavailable, the table is still kept within its size limit.
        queryTableCount(db, moduleId);
      }
    } else {
      LogUtil.e(tag, "insert single error!!!");
      // Reached when no row was stored or the list is empty; list.size() would throw if the list
      // were null.
      reportFailure(list, 4, "insert error");
      QualityEventReporter.getInstance()
          .reportBatchError(moduleId, 3, list.size());
    }
  }

  /**
   * Follows the single-insert path. A positive id with reporting allowed chooses an upload check
   * for events with no random delay, and a size check for delayed or unconfigured events. A failed
   * insert reports status 4 and an event error.
   */
  protected void handleInsertResult(SQLiteDatabase db, TraceDbEntity entity, int id)
      throws Exception {
    if (id > 0) {
      String rid = entity.getRid();
      PCConnUtil.eventReport(rid, 1, null);
      if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())
          && ConfigSwitch.isEnabled()
          && !EventReportManager.getInstance().isPowerSavingActive()
          && EventReportManager.getInstance().isReportAllowed()) {
        ModuleConfig moduleConfig = ConfigManager.getInstance()
            .loadConfig(entity.getModuleId());
        if (moduleConfig == null) {
          return;
        }
        ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(entity.getEventId());
        if (eventConfig == null) {
          // An event with no config of its own is treated like a delayed one: only trimming, no
          // upload check.
          queryTableCount(db, entity.getModuleId());
          return;
        }
        // A positive random delay means the row waits in the table, so only the size limit matters
        // now.
        if (eventConfig.getRandomDelay() > 0) {
          queryTableCount(db, entity.getModuleId());
        } else {
          triggerUploadIfNeeded(entity.getModuleId());
        }
      } else {
        queryTableCount(db, entity.getModuleId());
      }
    } else {
      LogUtil.e(tag, "insert trace error!!!");
      PCConnUtil
          .eventReport(entity.getRid(), 4,
              "insert error");
      QualityEventReporter.getInstance()
          .reportEventError(entity.getModuleId(), 3,
              entity.getEventId());
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void onDeleted(int n) throws Exception {

  }

  /** {@inheritDoc} */
  @Override
  protected void onRecordsRemoved(String moduleId, int n) throws Exception {

  }

  /** {@inheritDoc} */
  @Override
  protected List<TraceDbEntity> queryEntities(
      SQLiteDatabase db, String tableName, String moduleId) throws Exception {
    Cursor cursor = null;
    try {
      int networkType = getNetworkType();
      if (networkType == -1) {
        LogUtil.e(tag, "cur network unavailable!, query return null!");
        return null;
      }
      ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
      // Selects undeleted rows whose net_limit is at most the current network code and whose age
      // in ms has reached delay_time. Rows come newest first, capped at the trigger size, or at
      // 100 without a config.
      cursor = db.query(tableName, null,
          "net_limit <= ? and deleted =? and abs ( ? - event_time ) >= delay_time",
          new String[]{String.valueOf(networkType), String.valueOf(0),
              String.valueOf(System.currentTimeMillis())},
          null, null,
          "event_time desc",
          String.valueOf(config == null ? 100 : config.getModule().getTriggerUpSize()));
      // moveToFirst is false for an empty result, which falls through to the null return.
      if (cursor != null && cursor.moveToFirst()) {
        LogUtil.d(tag, "query traceEntity, cursor.count = " +
            cursor.getCount());
        List<TraceDbEntity> traceDbEntityList = new ArrayList<>(
            cursor.getCount());
        do {
          TraceDbEntity traceEntity = new TraceDbEntity();
          traceEntity.setModuleId(moduleId);
          traceEntity.setEventId(cursor.getString(
              cursor.getColumnIndex("event_id")));
          traceEntity.setId(
              cursor.getInt(cursor.getColumnIndex("_id")));
          traceEntity.setEventTime(cursor
              .getLong(cursor.getColumnIndex("event_time")));
          traceEntity.setstartTime(
              cursor.getLong(cursor.getColumnIndex("st")));
          traceEntity.setSessionId(cursor
              .getString(cursor.getColumnIndex("sid")));
          traceEntity.setParams(
              MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("params"))));
          traceEntity.setPierceParams(
              MapUtil.fromJson(cursor.getString(cursor.getColumnIndex("pierce_params"))));
          traceEntity.setNo(
              cursor.getString(cursor.getColumnIndex("no")));
          traceEntity.setRid(
              cursor.getString(cursor.getColumnIndex("rid")));
          traceEntity.setMs(
              cursor.getString(cursor.getColumnIndex("ms")));
          traceEntity.setVersionInfo(
              cursor.getString(cursor.getColumnIndex("versionInfo")));
          traceEntity.setDelayTime(cursor
              .getInt(cursor.getColumnIndex("delay_time")));
          // The setup-only columns net_limit, tid, pre_params and size are read back only when
          // setup is 1; other rows keep the entity defaults.
          boolean isSetup = cursor.getInt(
              cursor.getColumnIndex("setup")) == 1;
          traceEntity.setSetup(isSetup);
          if (isSetup) {
            traceEntity.setNetLimit(cursor.getInt(
                cursor.getColumnIndex("net_limit")));
            traceEntity.setTraceId(cursor
                .getString(cursor.getColumnIndex("tid")));
            traceEntity.setPreParams(MapUtil.fromJson(cursor.getString(cursor
                .getColumnIndex("pre_params"))));
            traceEntity.setSize(
                cursor.getLong(cursor.getColumnIndex("size")));
          }
          traceDbEntityList.add(traceEntity);
        } while (cursor.moveToNext());
        return traceDbEntityList;
      }
      return null;
    } finally {
      // Runs on every path, including the early null return, where the cursor is still null.
      IoUtil.closeQuietly(cursor);
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void upload(String tableName, boolean isRealtime) {
    // The table name is passed as the module id, as uploadTraceFromDb takes it.
    TraceUploader.getInstance().uploadTraceFromDb(tableName, isRealtime);
  }

  /**
   * Receives updates through updateEntity and returns 0 without writing anything.
   */
  protected int insertEntityDefault(SQLiteDatabase database, String tableName,
      TraceDbEntity event) throws Exception {
    return 0;
  }

  @Override
  protected int updateEntity(SQLiteDatabase database, String tableName,
      DbEntity eventDbEntity) throws Exception {
    return insertEntityDefault(database, tableName, (TraceDbEntity) eventDbEntity);
  }

  @Override
  protected int insertEntity(SQLiteDatabase database, String tableName,
      DbEntity eventDbEntity) throws Exception {
    // Narrows the generic entity to a TraceDbEntity; any other DbEntity type throws
    // ClassCastException here.
    return insertEntity(database, tableName, (TraceDbEntity) eventDbEntity);
  }

  /**
   * The holder idiom defers building the instance until getInstance first reads INSTANCE, and the
   * JVM's class initialization makes that happen once.
   */
  private static class SingletonHolder {

    private static final TraceDao INSTANCE = new TraceDao();
  }

  /**
   * Once the module's stored count reaches its limit, removes expired records and,
   * if still over the limit, the oldest ones; then stores the new count.
   */
  private void queryTableCount(SQLiteDatabase db, String moduleId) {
    ModuleConfig moduleConfig = ConfigManager.getInstance()
        .loadConfig(moduleId);
    if (moduleConfig == null) {
      LogUtil.e(tag, "may delete trace data error, config is null");
      return;
    }
    // Trimming is skipped entirely while the cached count is below the module's maximum size.
    int insertCount = getModuleCount(moduleId);

    if (insertCount < moduleConfig.getModule().getMaxSize()) {
      return;
    }
    LogUtil.d(tag, "delete expireData!!!");
    TraceDbHelper traceDbHelper = (TraceDbHelper) this.tableHelper;
    String table = traceDbHelper.getTableName(moduleId);

    //delete trace 15 days before conditionally
    long deleteAtTime = System.currentTimeMillis() - (15 * 24 * 3600 * 1000L);
    LogUtil.d(tag, "delete begin time = " + deleteAtTime);
    Cursor cursor = null;
    String[] eventIds = null;

    try {
      cursor = db.query(table, new String[] {
              "event_id"},
          "event_time <= ? ",
          new String[] {String.valueOf(deleteAtTime)},
          null, null, null
      );
      // The ids are read before the delete so the discard report can name the events that were
      // removed.
      eventIds = readEventIds(cursor);
      int delCount = db.delete(table,
          "event_time <= ? ",
          new String[] {String.valueOf(deleteAtTime)});

      if (delCount > 0) {
        QualityEventReporter.getInstance()
            .reportDiscarded(moduleId, 0, eventIds);
        insertCount -= delCount;
      }
      if (insertCount >= moduleConfig.getModule().getMaxSize()) {
        LogUtil.i(tag, "table " + moduleId + " is full! delete more!!!");
        // removeCount is 10% of the maximum size, capped at 100. With a maximum of 500 it is 50,
        // and 520 rows gives a limit of 520 − 500 + 50 = 70, leaving 450 rows. With a maximum of
        // 2000, 10% is 200, which is capped to 100.
        int removeCount = (int) (moduleConfig.getModule().getMaxSize() * 0.1f)
            > 100 ? 100 : (int) (moduleConfig.getModule().getMaxSize() * 0.1f);
        // delete the oldest records so that the count drops below the limit
        String whereClause = "_id in (select _id from " + table
            + " order by _id limit "
            + (insertCount - moduleConfig.getModule().getMaxSize() + removeCount) + ")";

        // The first cursor is closed before the variable is reused; the finally block only closes
        // the last one.
        IoUtil.closeQuietly(cursor);

        cursor = db.query(table, new String[] {
                "event_id"},
            whereClause,
            null, null, null, null
        );

        eventIds = readEventIds(cursor);
        delCount = db.delete(table,
            whereClause,
            null);

        if (delCount > 0) {
          QualityEventReporter.getInstance().reportDiscarded(moduleId, 0, eventIds);
          insertCount -= delCount;
          LogUtil.d(tag, "delCount = " + delCount + ", curCount = " + insertCount);
        }
      }
      // The trimmed count is cached only when no exception occurred; on failure the old count
      // stays.
      this.insertCounts.put(moduleId, insertCount);
    } catch (Exception e) {
      LogUtil.e(tag, "maybeDeleteExpireData error " + e.getMessage());
    } finally {
      IoUtil.closeQuietly(cursor);
    }
  }

  /**
   * Maps the platform network type to the value compared against net_limit: 0 and 1 pass through,
   * and any other type becomes -1, which makes queryEntities return null.
   */
  private int getNetworkType() {
    int netWorkType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
    int type = 0;
    switch (netWorkType) {
      case 0:
        type = 0;
        break;
      case 1:
        type = 1;
        break;
      default:
        type = -1;
    }
    return type;
  }

  @Override
  public void clearExpired(String moduleId) {
    try {
      SQLiteDatabase mReadableDB = ((TraceDbHelper) tableHelper).getWritableDatabase();
      if (mReadableDB == null) {
        LogUtil.w(tag, "onUploadTraceFail get db null!");
        return;
      }
      queryTableCount(mReadableDB, moduleId);
    } catch (Exception e) {
      LogUtil.e(tag, "onUploadTraceFail get db error! " + e.getMessage());
    }
  }

  /**
   * Returns true as soon as one event has a config with a random delay of exactly 0. Events
   * without a config are skipped, and an empty or null list gives false.
   */
  public boolean hasUploadableEvent(ModuleConfig moduleConfig,
      List<TraceDbEntity> traceDbEntity) {
    if (ListUtils.isEmpty(traceDbEntity)) {
      return false;
    }
    for (TraceDbEntity temp : traceDbEntity) {
      ModuleConfig.EventConfig eventConfig = moduleConfig.getEventConfig(temp.getEventId());
      if (eventConfig == null) {
        continue;
      }
      if (eventConfig.getRandomDelay() == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null for a null cursor; otherwise an array sized to the row count, filled in order
   * with non-empty event ids, so slots for rows with empty ids stay null at the end.
   */
  private String[] readEventIds(Cursor cursor) {
    if (cursor == null) {
      return null;
    }
    int idx = 0;
    int columnIndex = 0;
    String[] eventIds = new String[cursor.getCount()];
    String id = null;
    // Starts from the cursor's initial position before the first row, so a freshly queried cursor
    // visits every row.
    while (cursor.moveToNext()) {
      if (cursor.getColumnCount() > 0) {
        columnIndex = cursor.getColumnIndex("event_id");
        id = cursor.getString(columnIndex);
        if (!TextUtils.isEmpty(id)) {
          eventIds[idx] = id;
          idx ++;
        }
      }
    }
    return eventIds;
  }
}
