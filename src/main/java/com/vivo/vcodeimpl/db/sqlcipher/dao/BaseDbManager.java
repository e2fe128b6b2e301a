/*
 * Stores DbEntity records in per-module SQLCipher tables and keeps two in-memory counters per
 * module: the total number of rows and the number of rows with a positive delay time. initTable
 * creates or measures a module's table. The insert, insertBatch, delete and deleteBatch methods
 * change rows under the shared lock, adjust both counters, and then call abstract hooks that
 * subclasses implement. A counter that is missing or zero is reloaded from the database, so a zero
 * count always leads to a fresh query. uploadIfNeeded checks the network, the module config and
 * the row count before it calls the subclass's upload.
 */
package com.vivo.vcodeimpl.db.sqlcipher.dao;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.db.sqlcipher.DbInitializer;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.params.ListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 表管理的基类。增删改查都做了处理。
 * 维护本地表的一个缓存，为了提高处理速度。如果表中的数据其它地方也会被修改，需要在子类中重写{@link #getModuleCount(String)}
 * 进行纠正 {@link #queryTableCount}
 *
 * @param <T> 需要管理的实体类型
 * @param <P> T对应的表管理帮助类
 */
public abstract class BaseDbManager<T extends DbEntity, P extends SqlCipherHelper> {
    /**
     * The tag is built from the runtime class, so each subclass logs under its own tag.
     */
    protected final String tag = RuleUtil.genTag(getClass());
    /**
     * This runs during field initialization, before the subclass constructor body. A subclass's
     * createTableHelper therefore cannot rely on fields that its own constructor assigns.
     */
    protected final P tableHelper = createTableHelper();
    // moduleId和该模块表中记录数量的缓存，缓存为空或为0时从数据库中查询
    protected final Map<String, Integer> insertCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
    // moduleId和该模块延迟数据数量的缓存。提供这个只是为了程序执行得快一些
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<>());
    /**
     * Guards the transaction and the counter read-modify-write steps in initTable, insertBatch,
     * insert, delete and deleteBatch. update, query, clearDeletedRecords and onInsertResult do not
     * take it.
     */
    protected final Object lock = new Object();
    /**
     * Counts the calls to uploadIfNeeded that find rows to upload. Calls 1 to 9 go on to upload.
     * Call 10 resets the counter to 0 and returns without uploading, and the cycle then repeats.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

    protected BaseDbManager() {
    }

    /**
     * 初始化，主要目的是为了获取moduleId对应表的大概数量。数据库相关的状态也会有反应
     * @param moduleId 模块id
     */
    public void initTable(String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        // The database must be initialized with the application context before tableHelper can
        // open it.
        DbInitializer.init(TrackerConfigImpl.getInstance().getContext());
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
            }

            String tabName = tableHelper.getTableName(moduleId);
            // Checking whether the table exists, creating it and seeding the counters all happen
            // under the lock, so no locked insert or delete sees a half-set state.
            synchronized (lock) {
                // A new table starts both counters at 0. An existing table loads the total row
                // count and the delay count from the database.
                if (!tableHelper.isTableExist(db, tabName)) {
                    tableHelper.createTable(db, tabName);
                    insertCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                } else {
                    int count = queryTableCount(db, moduleId);
                    insertCounts.put(moduleId, count);

                    int delayCount = queryDelayCount(db, moduleId);
                    delayCounts.put(moduleId, delayCount);
                }
            }

            // Runs only after the database opened and the counters were set. Any exception it
            // throws is caught and logged below.
            afterInit();

        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    /**
     * The default does nothing. Subclasses can override it to do extra work once a table is ready.
     */
    protected void afterInit() throws Exception {
    }

    /**
     * 查询指定表中的所有记录数
     */
    private int queryTableCount(SQLiteDatabase db, String moduleId) {
        // A null database yields 0, and getModuleCount stores that 0. Because a zero count forces
        // a requery, the next call tries the database again.
        if (db == null) {
            return 0;
        }
        String tabName = tableHelper.getTableName(moduleId);
        return tableHelper.getTableCount(db, tabName);
    }

//----------------------------------insert

    /**
     * 批量插入。会自动创建表。
     * @param values 批量插入的数据
     */
    public void insertBatch(List<T> values) {
        // Every value is written to the table of the first element's module, so a batch should
        // hold one module's records. An empty list makes get(0) throw before the try block, so the
        // exception reaches the caller.
        String moduleId = values.get(0).getModuleId();
        SQLiteDatabase db = null;
        try {
            String tabName = tableHelper.getTableName(moduleId);

            db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                // When the database cannot be opened, each record's rid gets a failure event
                // through reportFailure, and the module gets one quality report.
                reportFailure(values, 4, "db error");
                QualityEventReporter.getInstance().report(moduleId, 15);
                return;
            }

            //一次性插入
            int success;
            // 事务的开始和结束都在同步块内完成
            synchronized (lock) {
                // The transaction starts inside the lock, so no other locked writer can interleave
                // with this batch.
                db.beginTransaction();
                // If the count is zero and the table is missing, the table is created inside the
                // transaction before the entities are written.
                int curCount = getModuleCount(moduleId);
                if (curCount == 0 && !tableHelper.isTableExist(db, tabName)) {
                    tableHelper.createTable(db, tabName);
                    insertCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                }
                success = insertEntities(db, tabName, values);
                db.setTransactionSuccessful();
                // The cache grows by the number insertEntities reports, not by the list size. For
                // example, with 5 cached rows, 10 values and 8 successes, the cache becomes 13.
                curCount = curCount + success;
                insertCounts.put(moduleId, curCount);
                LogUtil.d(tag, "insert count= " + values.size() + ", success " + success + ", " + moduleId + " curCount= " + curCount);

                // setTransactionSuccessful has already run, so ending the transaction here commits
                // it while the lock is still held.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }

            // Called outside the lock, after the commit, with the number of rows that succeeded.
            onBatchInserted(db, moduleId, success, values);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailure(values, 4, "db error");
            // On an exception, each record gets a failure event, and the module report carries the
            // size of the whole batch.
            QualityEventReporter.getInstance().reportWithCount(moduleId, 3, values.size());
        } finally {
            // A transaction is still open here only if an exception skipped the in-lock end.
            // Ending it without the success mark rolls the batch back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

    }

    public void insert(T value) {
        AppLogger.log(tag, "insert " + value.getType() + ", " + value.getModuleId()+", "+value.getEventId());
        // checkValid runs before the try block, so any exception it throws reaches the caller.
        value.checkValid();

        SQLiteDatabase db = null;
        int id;
        try {
            db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "insert get db error!!" + value.getEventId());
                QualityEventReporter.getInstance().reportWithEventId(value.getModuleId(), 15, value.getEventId());
                PCConnUtil.eventReport(value.getRid(), 4, "db error");
                return;
            }

            String tabName = tableHelper.getTableName(value.getModuleId());
            synchronized (lock) {
                // Uses the same create-if-missing step as insertBatch, but without a transaction.
                int curCount = getModuleCount(value.getModuleId());
                if (curCount == 0 && !tableHelper.isTableExist(db, tabName)) {
                    tableHelper.createTable(db, tabName);
                    insertCounts.put(value.getModuleId(), 0);
                    delayCounts.put(value.getModuleId(), 0);
                }

                // Read before the insert, so this value is the delay count before this row is
                // added.
                int delayCount = getDelayCount(value.getModuleId());
                id = insertEntity(db, tabName, value);
                // A positive row id means the insert succeeded. The id is stored on the entity and
                // the total count goes up by 1. The delay count goes up only for a delayed entity.
                // For example, with 4 rows of which 1 is delayed, inserting a delayed entity gives
                // counts of 5 and 2.
                if (id > 0) {
                    value.setId(id);
                    curCount++;
                    insertCounts.put(value.getModuleId(), curCount);
                    if (value.getDelayTime() > 0) {
                        delayCounts.put(value.getModuleId(), delayCount + 1);
                    }
                }
                AppLogger.log(tag, "insert id= " + id + ", insert " + (id > 0) + ", " + value.getModuleId() + " curCount= " + curCount);
            }
            // Called outside the lock, and it also receives a non-positive id when the insert
            // failed.
            onInserted(db, value, id);
        } catch (Exception e) {
            PCConnUtil.eventReport(value.getRid(), 4, "db error");
            LogUtil.e(tag, e.getMessage());
            QualityEventReporter.getInstance().reportWithEventId(value.getModuleId(), 3, value.getEventId());
        }
    }

    /**
     * 获取moduleId对应表中的记录数。优先使用{@link #insertCounts}缓存，缓存为空或为0时从数据库中查询。
     * 如果子类通过其他途径向moduleId对应的表插入了数据，则需要重写该方法，在{@link #insertCounts}数据不对时进行纠正
     *
     * @return 所有数据的数量
     */
    public int getModuleCount(String moduleId) {
        Integer count = insertCounts.get(moduleId);
        // Zero is treated like a missing entry, so an empty table is queried on every call. The
        // queried value, possibly 0 again, replaces the cache entry.
        if (count == null || count == 0) {
            count = queryTableCount(tableHelper.getWritableDatabase(), moduleId);
            insertCounts.put(moduleId, count);
        }

        return insertCounts.get(moduleId);
    }

    /**
     * 如果达到了上传单跳或需要进行上传，则进行上传
     *
     * @param moduleId 模块id
     */
    protected void uploadIfNeeded(String moduleId) {
        // 网络不可用时不上传
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Without a network connection, the method returns before it touches the config or the
        // counters.
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }

        ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
        if (config == null) {
            LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
            return;
        }
        // The count may come from a fresh query. Zero rows means there is nothing to upload.
        int curCount = getModuleCount(moduleId);
        if (curCount == 0) {
            LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
            return;
        } else {
            int count = uploadCounter.incrementAndGet();
            boolean uploadSingle = false;
            if(count>=10){
                uploadCounter.set(0);
                LogUtil.i(tag, "upload count is reach the limit");
                return;
            }
            // Asks for a single upload once the row count reaches triggerUpSize. With a threshold
            // of 50, 60 rows give true and 20 rows give false.
            if (curCount >= config.getModule().getTriggerUpSize()) {
                // 如果达到了上传单挑的数据量需要更新上传类型
                uploadSingle = true;
            }
            upload(moduleId, uploadSingle);
        }
    }

    /**
     * 获取moduleId对应表中延迟数据的数量。优先使用{@link #delayCounts}缓存，缓存为空或为0时从数据库中查询
     *
     * @param moduleId 模块id
     * @return 延迟数据的数量
     */
    public int getDelayCount(String moduleId) {
        Integer count = delayCounts.get(moduleId);
        // Follows the same rule as getModuleCount: a zero or missing entry is reloaded with
        // queryDelayCount.
        if (count == null || count == 0) {
            count = queryDelayCount(tableHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, count);
        }

        return delayCounts.get(moduleId);
    }

    /**
     * uploadSingle is true when the row count has reached the module's triggerUpSize.
     */
    protected abstract void upload(String moduleId, boolean uploadSingle);

    /**
     * update treats a result above 0 as success.
     */
    protected abstract int updateEntity(SQLiteDatabase db, String tabName, T value) throws Exception;
    /**
     * 更新{@link #insertCounts}
     * @param db 数据库表
     * @param value    要插入的数据
     * @param count    值大于0表示插入成功
     * @throws Exception 执行过程中的异常
     */
    protected abstract void onInserted(SQLiteDatabase db, T value, int count) throws Exception;

    /**
     * 批量插入后的处理，更新{@link #insertCounts}。如果可以上传，将数据进行上传
     *
     * @param db       数据库表
     * @param moduleId 模块id
     * @param success  成功插入的数量
     * @param values   插入的数据
     * @throws Exception 执行过程中的异常
     */
    protected abstract void onBatchInserted(SQLiteDatabase db, String moduleId, int success, List<T> values) throws Exception;

    /**
     * 批量插入。
     *
     * @param db       数据库表
     * @param tabName  表名
     * @param values   插入的数据
     * @return 返回插入成功的数量
     * @throws Exception 执行过程中的异常
     */
    protected abstract int insertEntities(SQLiteDatabase db, String tabName, List<T> values) throws Exception;

    /**
     * Must return the new row id. insert treats any value above 0 as success and stores that value
     * as the entity id.
     */
    protected abstract int insertEntity(SQLiteDatabase db, String tabName, T value) throws Exception;

    /**
     * Called from a field initializer, before the subclass constructor body runs.
     */
    protected abstract P createTableHelper();
//---------------------------------update

    /**
     * 更新，修改数据库中对应item。{@link T}。更新不会影响{@link #insertCounts},所以异常时无需更新
     *
     * @param value 待更新的{@link T}
     */
    public void update(T value) {
        LogUtil.d(tag, "update " + value.getType() + ", moduleId = " + value.getModuleId());
        // checkValid runs outside the try block. Updating changes neither counter and does not
        // take the lock.
        value.checkValid();
        String tabName = tableHelper.getTableName(value.getModuleId());
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return;
            }

            // A table that is missing or empty, even after a requery, skips the update.
            int curCount = getModuleCount(value.getModuleId());
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            int count = updateEntity(db, tabName, value);
            if (count > 0) {
                LogUtil.d(tag, "update success ! count = " + count);
            } else {
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + value.getId() + ", update " + (count > 0) + ", " + value.getModuleId() + " curCount= " + curCount);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tabName + " , id = " + value.getId(), e);
        }
    }

//---------------------------------delete

    /**
     * 删除表中所有delete字段为1的数据
     *
     * @param db       数据库表
     * @param tabName  表名
     * @param moduleId 模块id
     */
    protected void clearDeletedRecords(SQLiteDatabase db, String tabName, String moduleId) {
        // The count is read before the delete. The cache is reduced by the number of rows removed.
        // For example, 12 cached rows with 3 removed gives 9. The delay cache is left unchanged.
        int oldCount = getModuleCount(moduleId);
        // Removes rows that markDeleted flagged earlier.
        int deletedCount = db.delete(tabName, "deleted =?",
                new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + deletedCount);
        if (deletedCount > 0) {
            insertCounts.put(moduleId, oldCount - deletedCount);
        }
    }

    /**
     * Returns null if the database cannot be opened, if the table is empty, or if an exception
     * occurs. Otherwise it returns whatever queryEntities produced.
     */
    public List<T> query(String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> queryResult = null;
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.i(tag, "Get db error");
                return null;
            }
            int curCount = getModuleCount(moduleId);
            if (curCount == 0) {
                LogUtil.i(tag, "table not exist or empty");
                return null;
            }
            String tabName = tableHelper.getTableName(moduleId);
            queryResult = queryEntities(db, tabName, moduleId);
            LogUtil.d(tag, "query result.size = " + (queryResult == null ? 0 : queryResult.size()) + ", " + moduleId + " curCount= " + getModuleCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + e.getMessage());
        }
        return queryResult;
    }

    protected abstract List<T> queryEntities(SQLiteDatabase db, String tabName, String moduleId) throws Exception;

    protected void reportFailure(List<T> results, int status, String errorMessage) {
        // Events are sent only while PCConnUtil reports a connection and the list is non-empty.
        // Each entity's rid gets one event.
        if (!PCConnUtil.isConnection() || ListUtils.isEmpty(results)) {
            return;
        }
        for (T result : results) {
            PCConnUtil.eventReport(result.getRid(), status, errorMessage);
        }
    }

    /**
     * Stores the row id and, for a delayed entity, adds 1 to the delay cache. It leaves
     * insertCounts alone and does not take the lock.
     */
    public void onInsertResult(int ID, T value) {
        if (ID > 0) {
            value.setId(ID);
            if (value.getDelayTime() > 0) {
                int curDelay = getDelayCount(value.getModuleId());
                curDelay++;
                delayCounts.put(value.getModuleId(), curDelay);
            }
            ListUtils.printEntity(tag, value);
        }
    }

    public int queryDelayCount(SQLiteDatabase db, String moduleId) {
        if (db == null) {
            return 0;
        }
        String tabName = tableHelper.getTableName(moduleId);
        // Counts the module's delay rows through the helper's getTableReguCount.
        return tableHelper.getTableReguCount(db, tabName);
    }

    /**
     * Returns the number of rows removed. It returns -1 if the database is null, if the table is
     * empty, or if an exception occurs.
     */
    public int delete(T value) {
        LogUtil.d(tag, "delete " + value.getType() + ", " + value.getModuleId());
        value.checkValid();
        String tabName = tableHelper.getTableName(value.getModuleId());
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curCount = getModuleCount(value.getModuleId());
                if (curCount == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                int deleteCount = db.delete(tabName, "_id =? ", new String[]{String.valueOf(value.getId())});
                // When no row matches the id, the else branch flags the row through markDeleted so
                // a later clearDeletedRecords can remove it. In that case the counters stay the
                // same.
                if (deleteCount > 0) {
                    curCount = curCount - deleteCount;
                    insertCounts.put(value.getModuleId(), curCount);
                    // The delay cache is reduced only when the deleted entity had a delay.
                    if (value.getDelayTime() > 0) {
                        int delay = getDelayCount(value.getModuleId());
                        delay = delay - deleteCount;
                        delayCounts.put(value.getModuleId(), delay);
                    }
                } else {
                    // 如果没有删除记录，应该算作发生了错误
                    markDeleted(db, tabName, value);
                    QualityEventReporter.getInstance().report(value.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + deleteCount + ", del " + (deleteCount > 0) + ", " + value.getModuleId() + " curCount= " + curCount);

                // Runs inside the lock, and it also runs when deleteCount is 0.
                onDeleted(deleteCount);
                return deleteCount;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + tabName + " , id = " + value.getId(), e);
            QualityEventReporter.getInstance().report(value.getModuleId(), 16);
            return -1;
        }
    }

    protected void markDeleted(SQLiteDatabase db, String tabName, T value) {
        // Sets deleted to 1 for the row with the entity's _id. No counter changes here.
        ContentValues deletedValues = new ContentValues(1);
        deletedValues.put("deleted", 1);
        db.update(tabName, deletedValues, "_id =?", new String[]{String.valueOf(value.getId())});
    }

    /**
     * 删除结束的后续的操作。子类需要在该函数中对{@link #insertCounts}进行更改
     *
     * @param deleteCount 删除的数量
     */
    protected abstract void onDeleted(int deleteCount) throws Exception;

    /**
     * Deletes the listed rows in one statement. Returns the number removed, or -1 if the database
     * is null, if the table is empty, or if an exception occurs.
     */
    public int deleteBatch(String moduleId, List<T> values) {
        String tabName = tableHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = tableHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.w(tag, "delete entity error, get db null");
                return -1;
            }

            synchronized (lock) {
                int curCount = getModuleCount(moduleId);
                // Read before the delete, so it can later be reduced by the number of delayed
                // entities removed.
                int delayCount = getDelayCount(moduleId);
                if (curCount == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                int size = values.size();
                String[] args = new String[size];
                int i = 0;
                int delay = 0;
                for (T callStack : values) {
                    // Null entities and entities with id 0 are skipped. The unused trailing slots
                    // in args are cut off later by copyOf, and only the kept entities add to
                    // delay.
                    if (callStack != null && callStack.getId() != 0) {
                        args[i++] = String.valueOf(callStack.getId());
                        if (callStack.getDelayTime() > 0) {
                            delay++;
                        }
                    }
                }
                // This builds one placeholder per filled argument. For example, 3 kept values
                // give "(?,?,?)".
                int filled = i;
                StringBuilder b = new StringBuilder();
                b.append("(");
                for (i = 0; i < filled; i++) {
                    b.append("?,");
                }
                // Removes the trailing comma left by the placeholder loop.
                b.delete(b.length() - 1, b.length());
                b.append(")");
                // copyOf passes exactly filled arguments, one for each placeholder.
                int deleteCount = db.delete(tabName, "_id in " + b.toString(), Arrays.copyOf(args, filled));
                if (deleteCount > 0) {
                    // When only some rows were deleted, the delay count is reloaded from the table
                    // instead of being subtracted. The listed rows are then flagged for later
                    // removal.
                    if (filled != deleteCount) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        if (delay > 0) {
                            int delayCountAfter = queryDelayCount(db, moduleId);
                            delayCounts.put(moduleId, delayCountAfter);
                        }

                        deleteRecords(db, tabName, moduleId, values);
                        QualityEventReporter.getInstance().report(moduleId, 16);
                    } else {
                        // When every row was deleted, the delay count is subtracted directly. For
                        // example, 6 delayed rows with 2 of them deleted leaves 4.
                        if (delay > 0) {
                            delayCounts.put(moduleId, delayCount - delay);
                        }
                    }
                    // Rereads the map instead of using curCount, because clearDeletedRecords may
                    // already have lowered it. For example, with 20 cached rows, 2 flagged rows
                    // cleared and 3 rows deleted, 20 becomes 18 and then 15.
                    curCount = insertCounts.get(moduleId) - deleteCount;
                    insertCounts.put(moduleId, curCount);
                } else {
                    // When nothing was deleted, every listed entity is flagged. Only
                    // clearDeletedRecords may change the total count.
                    deleteRecords(db, tabName, moduleId, values);
                    QualityEventReporter.getInstance().report(moduleId, 16);
                }

                LogUtil.d(tag, "deleteBatch count= " + deleteCount + ", delete " + (deleteCount > 0) + ", " + moduleId + " curCount= " + curCount);

                // Runs inside the lock with the count removed, which may be 0.
                onRecordsRemoved(moduleId, deleteCount);
                return deleteCount;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + tabName + " , list size = " + values.size(), e);
            QualityEventReporter.getInstance().report(moduleId, 16);
            return -1;
        }
    }

    private void deleteRecords(SQLiteDatabase db, String tabName, String moduleId, List<T> values) {
        // Previously flagged rows are removed first, and only then are the current entities
        // flagged. Newly flagged rows therefore stay in the table until the next clear.
        clearDeletedRecords(db, tabName, moduleId);
        for (DbEntity callStack : values) {
            if (callStack == null) {
                continue;
            }
            // Every non-null entry is flagged, including rows that may already be gone, in which
            // case the update matches nothing.
            markDeleted(db, tabName, (T) callStack);
        }
    }

    /**
     * 批量删除产生的结果
     *
     * @param moduleId    模块id
     * @param deleteCount 删除的数量
     */
    protected abstract void onRecordsRemoved(String moduleId, int deleteCount) throws Exception;
}
