/*
 * Stores entities in one SQLite table per module and keeps in-memory counts of how many rows, and
 * how many delayed rows (delay time above zero), each module holds. Write calls get the table name
 * from the helper and take the shared lock. They pass the actual SQL to a subclass hook, adjust
 * the cached counts, then call a follow-up hook such as onEntityInserted, onBatchInserted or
 * onDeleted. A count is loaded from the database whenever the cache holds null or zero, and
 * initTable reloads both counts from the table. Database failures are logged and reported through
 * PCConnUtil and QualityEventReporter rather than thrown, and uploadIfNeeded chooses single or
 * batch upload from the cached row count.
 */
package com.vivo.vcodeimpl.db.base;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.interf.DbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.log.AppLogger;
import com.vivo.vcodeimpl.params.ListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据库操作的基本类， T 是实体类，P 是操作的db helper，
 * 子类可以重写一些方法，实现自己的特别操作 比如delete 删除一条 改成 标记删除 deleted 字段
 */
public abstract class AbstractEntityDao<T extends DbEntity, P extends DbHelper> {
    /**
     * Built from the runtime class, so log lines carry the concrete subclass rather than this base
     * type.
     */
    protected final String tag = RuleUtil.genTag(getClass());

    /**
     * Field initializers of this class run before any subclass constructor body, so createHelper
     * must not rely on state the subclass sets in its constructor.
     */
    protected final P dbHelper = createHelper();
    // moduleId -> count, to record how many entity in this table
    protected final Map<String, Integer> moduleCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    //moduleId -> delay count, to record how many delay entity in this table
    protected final Map<String, Integer> delayCounts = Collections.synchronizedMap(new ConcurrentHashMap<String, Integer>());
    /**
     * Guards the check-create-insert sequences and the count updates that go with them; update,
     * query and the lazy count getters read without it.
     */
    protected final Object lock = new Object();
    /**
     * Counts uploadIfNeeded calls that reach the upload step; it is reset to zero at the tenth.
     */
    private final AtomicInteger uploadCounter = new AtomicInteger(0);

    protected AbstractEntityDao() {
    }

    protected abstract P createHelper();

    protected abstract int insertEntity(SQLiteDatabase db, String table, T value) throws Exception;

    protected abstract int insertEntities(SQLiteDatabase db, String table, List<T> list) throws Exception;

    protected abstract List<T> queryEntities(SQLiteDatabase db, String table, String moduleId) throws Exception;

    protected abstract int updateEntity(SQLiteDatabase db, String table, T value) throws Exception;

    protected void onInitialized() throws Exception{}

    protected abstract void onEntityInserted(SQLiteDatabase db, T value, int id) throws Exception;

    protected abstract void resetCount(int delCount) throws Exception;

    protected abstract void onDeleted(String moduleId, int delCount) throws Exception;

    protected abstract void onBatchInserted(SQLiteDatabase db, String moduleId, int insertCount, List<T> list)
            throws Exception;

    /**
     * Records an id assigned elsewhere and bumps only the delay count, not moduleCounts, so the
     * caller must already have counted the row. An id of zero or below leaves the entity and both
     * counts untouched.
     */
    public void cacheEntity(int id, T value) {
        if (id > 0) {
            value.setId(id);
            if(value.getDelayTime() > 0){
                int delayCnt = this.getDelayCount(value.getModuleId()) + 1;
                delayCounts.put(value.getModuleId(), delayCnt);
            }
            ListUtils.printEntity(tag, value);
        }
    }

    public void insert(T value) {
        AppLogger.debug(tag, "insert " + value.getType() + ", " + value.getModuleId() + ", " + value.getEventId());
        // Runs before the try block, so anything checkValid throws reaches the caller without a
        // quality report.
        value.checkValid();

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A missing database is reported with code 15 and returns before onEntityInserted;
            // other failures below are reported with code 3.
            if(db == null){
                LogUtil.e(tag, "insert get db error!!" + value.getEventId());
                PCConnUtil.eventReport(value.getRid(), 4, "db error");
                QualityEventReporter.getInstance().reportEventError(value.getModuleId(), 15,
                        value.getEventId());
                return;
            }
            final String table = dbHelper.getTableName(value.getModuleId());
            int id;
            synchronized (lock) {
                // getModuleCount already re-queries the database when the cache holds zero, so a
                // zero here means the table is empty or missing; only then is the table existence
                // checked and both counts reset.
                int curDbCnt = getModuleCount(value.getModuleId());
                if(curDbCnt == 0){
                    boolean tableExist = dbHelper.isTableExist(db, table);
                    if (!tableExist) {
                        dbHelper.createTable(db, table);
                        moduleCounts.put(value.getModuleId(), 0);
                        delayCounts.put(value.getModuleId(), 0);
                    }
                }

                // Read before the insert so the increment applies to the current value, e.g. 2
                // delayed rows become 3 once a delayed entity gets a positive id.
                int delayCnt = this.getDelayCount(value.getModuleId());
                id = insertEntity(db, table, value);
                // A positive id means a row was written; for 4 cached rows the stored count
                // becomes 5. A failed insert leaves both counts unchanged.
                if (id > 0) {
                    value.setId(id);
                    curDbCnt++;
                    moduleCounts.put(value.getModuleId(), curDbCnt);
                    if (value.getDelayTime() > 0) {
                        delayCnt++;
                        delayCounts.put(value.getModuleId(), delayCnt);
                    }
                }
                AppLogger.debug(tag, "insert id= " + id + ", insert " + (id > 0) + ", "
                        + value.getModuleId() + " curCount= " + curDbCnt);
            }
            // Called outside the lock and even when id is zero or negative, so the subclass hook
            // has to check the id itself.
            onEntityInserted(db, value, id);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            PCConnUtil.eventReport(value.getRid(), 4, "db error");
            QualityEventReporter.getInstance().reportEventError(value.getModuleId(), 3,
                    value.getEventId());
        }
    }

    public void insertBatch(List<T> list) {
        // The whole batch is stored under the first entity's module, and an empty list fails here,
        // before the try block, so it reaches the caller.
        final String moduleId = list.get(0).getModuleId();

        SQLiteDatabase db = null;
        try {
            final String table = dbHelper.getTableName(moduleId);
            db = dbHelper.getWritableDatabase();
            if(db == null){
                LogUtil.e(tag, "insert get db error!!" + moduleId);
                reportFailures(list, 4, "db error");
                QualityEventReporter.getInstance().reportError(moduleId, 15);
                return;
            }
            int count;
            synchronized (lock) {
                // Opening the transaction inside the lock makes the count read, table creation and
                // inserts one atomic unit against other writers of this DAO.
                db.beginTransaction();
                int initialCnt = getModuleCount(moduleId);
                if(initialCnt == 0){
                    boolean tableExist = dbHelper.isTableExist(db, table);
                    if (!tableExist) {
                        dbHelper.createTable(db, table);
                        moduleCounts.put(moduleId, 0);
                        delayCounts.put(moduleId, 0);
                    }
                }
                count = insertEntities(db, table, list);
                db.setTransactionSuccessful();
                // The new total is the starting count plus the rows the subclass reports written,
                // e.g. 10 + 3 = 13; delay counts are not changed here.
                int dbCnt = initialCnt + count;
                moduleCounts.put(moduleId, dbCnt);

                LogUtil.d(tag, "insert count= " + list.size() + ", success " + count +", " + moduleId + " curCount= " + dbCnt);
                // Ends the transaction while still holding the lock; if an exception skips this,
                // the finally block ends it instead.
                if(db.inTransaction()){
                    db.endTransaction();
                }
            }
            // Runs after the lock is released, with the number of rows actually inserted.
            onBatchInserted(db, moduleId, count, list);
        } catch (Exception e) {
            LogUtil.e(tag, e.getMessage());
            reportFailures(list, 4, "db error");
            // The batch error carries the full list size, not the number of rows that failed.
            QualityEventReporter.getInstance().reportBatchError(moduleId, 3, list.size());
        } finally {
            if(db != null && db.inTransaction()){
                db.endTransaction();
            }
        }
    }

    public int delete(T value) {
        LogUtil.d(tag, "delete " + value.getType() + ", " + value.getModuleId());
        value.checkValid();
        String table = dbHelper.getTableName(value.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null){
                LogUtil.w(tag,"delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                int curDbCnt = getModuleCount(value.getModuleId());
                // Nothing is deleted when the module holds no rows; the caller gets -1, the same
                // value returned on any failure.
                if (curDbCnt == 0) {
                    LogUtil.i(tag, "table not exist or empty");
                    return -1;
                }
                int count = db.delete(table, "_id =? ", new String[]{String.valueOf(value.getId())});
                if (count > 0) {
                    curDbCnt -= count;
                    moduleCounts.put(value.getModuleId(), curDbCnt);
                    // The delay count drops only when the entity itself has a delay time, which
                    // keeps it in step with how insert raised it.
                    if (value.getDelayTime() > 0) {
                        int delayCnt = this.getDelayCount(value.getModuleId());
                        delayCnt -= count;
                        delayCounts.put(value.getModuleId(), delayCnt);
                    }
                }else{
                    //本条删除失败，改为标记 deleted 字段
                    markDeleted(db, table, value);
                    // In this branch count stays 0, so the row is still counted until
                    // clearDeletedRecords removes flagged rows.
                    QualityEventReporter.getInstance().reportError(value.getModuleId(), 16);
                }
                LogUtil.d(tag, "delete id= " + count + ", del " + (count > 0) + ", "
                        + value.getModuleId() + " curCount= " + (curDbCnt));
                // resetCount receives the raw delete result, including 0 when the row was only
                // flagged.
                resetCount(count);
                return count;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + value.getId(), e);
            QualityEventReporter.getInstance().reportError(value.getModuleId(), 16);
        }
        return -1;
    }

    public int deleteBatch(final String moduleId, List<T> list) {
        final String table = dbHelper.getTableName(moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null){
                LogUtil.w(tag,"delete entity error, get db null");
                return -1;
            }
            synchronized (lock) {
                // Both counts are captured before deleting so the delay count can be reduced by a
                // tally rather than re-queried.
                final int initialCnt = getModuleCount(moduleId);
                final int delayCnt = getDelayCount(moduleId);
                if (initialCnt == 0) {
                    LogUtil.w(tag, "table not exist or empty");
                    return -1;
                }
                String whereClause = "_id in ";
                String[] ids = new String[list.size()];
                int k = 0;
                int totalDelayCnt = 0;
                Iterator<T> it = list.iterator();
                while (it.hasNext()) {
                    T val = it.next();
                    // Null entries and entries with id 0 are skipped and not tallied, so k counts
                    // only real ids; 5 entries with one null and one id 0 give k = 3, and copyOf
                    // trims the array to that length.
                    if (val == null || val.getId() == 0) {
                        continue;
                    } else {
                        ids[k++] = String.valueOf(val.getId());
                    }
                    if (val.getDelayTime() > 0) {
                        totalDelayCnt++;
                    }
                }
                ids = Arrays.copyOf(ids, k);
                StringBuilder where = new StringBuilder();
                where.append("(");
                // One placeholder per stored id. For 3 ids the clause becomes "_id in
                // (?,?,?)".
                for (int i = 0; i < ids.length; i++) {
                    where.append("?,");
                }
                where.delete(where.length() - 1, where.length());
                where.append(")");
                whereClause = whereClause + where.toString();
                int count = db.delete(table, whereClause, ids);
                if (count > 0) {
                    // On a partial delete it is unknown which delayed rows survived, so the delay
                    // count is re-queried; markDelete then clears previously flagged rows and
                    // flags every entry in the list.
                    if (ids.length != count) {
                        LogUtil.w(tag, "some records can not be deleted!");
                        //部分未删除，延迟计数直接查询获得
                        if(totalDelayCnt > 0){
                            int delayCount = this.queryDelayCount(db, moduleId);
                            delayCounts.put(moduleId, delayCount);
                        }
                        markDelete(db, table, moduleId, list);
                        QualityEventReporter.getInstance().reportError(moduleId, 16);
                    }else if (totalDelayCnt > 0) {
                        // When every id was deleted the tally is subtracted directly, e.g. 7
                        // delayed rows minus 2 gives 5.
                        delayCounts.put(moduleId, delayCnt - totalDelayCnt);
                    }
                    // The map is read again instead of using initialCnt because
                    // clearDeletedRecords may already have lowered it: 20 cached, 3 cleared gives
                    // 17, then 4 deleted gives 13.
                    int dbCnt = moduleCounts.get(moduleId) - count;
                    moduleCounts.put(moduleId, dbCnt);
                } else {
                    // No row matched, so every entry is flagged as deleted and the row count
                    // changes only by what clearDeletedRecords removed.
                    markDelete(db, table, moduleId, list);
                    QualityEventReporter.getInstance().reportError(moduleId, 16);
                }
                LogUtil.d(tag, "deleteBatch count= " + count + ", delete " + (count > 0) + ", "
                        + moduleId + " curCount= " + (initialCnt - count));
                // Called inside the lock with the raw count, which can be 0.
                onDeleted(moduleId, count);

                return count;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete entities in table " + table + " , list size = " + list.size(), e);
            QualityEventReporter.getInstance().reportError(moduleId, 16);
        }
        return -1;
    }

    public void update(T value) {
        LogUtil.d(tag, "update " + value.getType() + ", moduleId = " + value.getModuleId());
        value.checkValid();
        final String table = dbHelper.getTableName(value.getModuleId());
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null){
                LogUtil.w(tag,"delete entity error, get db null");
                return;
            }
            // The count only decides whether to try the update; updates never change the cached
            // counts and run without the lock.
            int curDbCnt = getModuleCount(value.getModuleId());
            if(curDbCnt == 0){
                LogUtil.i(tag, "table not exist or empty");
                return;
            }
            int count = updateEntity(db, table, value);

            if(count > 0){
                LogUtil.d(tag, "update success ! count = " + count);
            }else{
                LogUtil.i(tag, "update fail !");
            }
            LogUtil.d(tag, "update id = " + value.getId() + ", update " + (count > 0) + ", "
                    + value.getModuleId() + " curCount= " + curDbCnt);
        } catch (Exception e) {
            LogUtil.e(tag, "Could not delete data in table " + table + " , id = " + value.getId(), e);
        }
    }

    public List<T> query(String moduleId) {
        LogUtil.d(tag, "query entities " + moduleId);
        List<T> result = null;
        try {
            // Returns null, not an empty list, when the database is unavailable, the module holds
            // no rows, or the query throws.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if(db == null){
                LogUtil.i(tag, "Get db error");
                return result;
            }
            int curDbCnt = getModuleCount(moduleId);
            if(curDbCnt == 0){
                LogUtil.i(tag, "table not exist or empty");
                return result;
            }
            final String table = dbHelper.getTableName(moduleId);
            result = queryEntities(db, table, moduleId);
            final int resSize = result == null ? 0 : result.size();
            LogUtil.d(tag, "query result.size = " + resSize + ", " + moduleId
                    + " curCount= " + getModuleCount(moduleId));
        } catch (Exception e) {
            LogUtil.e(tag, "query error " + e.getMessage());
        }

        return result;
    }

    // returns the cached count, reloading it from the db when missing or zero
    public int getModuleCount(String moduleId) {
        Integer c = moduleCounts.get(moduleId);
        if(c == null || c == 0){
            // queryCount yields 0 for a missing database, so an empty module is re-queried on
            // every call.
            c = queryCount(dbHelper.getWritableDatabase(), moduleId);
            moduleCounts.put(moduleId, c);
        }
        return moduleCounts.get(moduleId);
    }

    //init table, if table doesn't exist, create it
    public void initTable(final String moduleId) {
        LogUtil.d(tag, "init db " + moduleId);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db == null) {
                LogUtil.e(tag, "open db error!!! return.");
                return;
           }
            final String table = dbHelper.getTableName(moduleId);
            synchronized (lock) {
                // Unlike the lazy getters, this always overwrites both cached counts from the
                // table, so it can correct counts that have drifted.
                boolean tableExist = dbHelper.isTableExist(db, table);
                if (!tableExist) {
                    dbHelper.createTable(db, table);
                    moduleCounts.put(moduleId, 0);
                    delayCounts.put(moduleId, 0);
                }else{
                    int curDbCnt = queryCount(db, moduleId);
                    moduleCounts.put(moduleId, curDbCnt);
                    int delayCnt = queryDelayCount(db, moduleId);
                    delayCounts.put(moduleId, delayCnt);
                }
            }
            // Called outside the lock, and skipped if table setup throws.
            onInitialized();
        } catch (Exception e) {
            LogUtil.e(tag, "init table error " + moduleId, e);
        }
    }

    private int queryCount(SQLiteDatabase db, String moduleId){
        if(db == null){
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.queryCount(db, table);
    }

    public int queryDelayCount(SQLiteDatabase db, String moduleId){
        if(db == null){
            return 0;
        }
        final String table = dbHelper.getTableName(moduleId);
        return dbHelper.queryDelayCount(db, table);
    }

    public int getDelayCount(String moduleId){
        Integer c = delayCounts.get(moduleId);
        if(c == null || c == 0){
            c = queryDelayCount(dbHelper.getWritableDatabase(), moduleId);
            delayCounts.put(moduleId, c);
        }

        return delayCounts.get(moduleId);
    }

    /**
     * The row stays in the table and in the cached count until clearDeletedRecords removes rows
     * with the flag set.
     */
    protected void markDeleted(SQLiteDatabase db, String table, T value) {
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", 1);
        String where = "_id =?";
        String whereArgs = String.valueOf(value.getId());
        int count = db.update(table, cv, where, new String[]{whereArgs});
        if (count <= 0) {
            LogUtil.w(tag, "markDeletedFlag fail " + value.getEventId());
        }
    }

    protected void reportFailures(List<T> list, int status, String msg) {
        // Per-entity reports are sent only while a PC connection is active and the list is
        // non-empty.
        if (PCConnUtil.isConnection() && !ListUtils.isEmpty(list)) {
            for (T v : list) {
                PCConnUtil.eventReport(v.getRid(), status, msg);
            }
        }
    }

    protected void clearDeletedRecords(SQLiteDatabase db, String table, String moduleId){
        // Read before the delete so the cleared rows can be subtracted, e.g. 20 cached and 3
        // cleared leaves 17; delay counts are not adjusted here.
        int curDbCnt = getModuleCount(moduleId);
        String where = "deleted =?";
        int nClearRecord = db.delete(table, where, new String[]{String.valueOf(1)});
        LogUtil.d(tag, "clearDeletedRecords " + nClearRecord);
        if (nClearRecord > 0) {
            moduleCounts.put(moduleId, (curDbCnt - nClearRecord));
        }
    }

    public void uploadIfNeeded(String moduleId) {
        // Without network nothing happens and the counter is not touched.
        if (NetworkUtils.isAvailable(TrackerConfigImpl.getInstance().getContext())) {
            ModuleConfig config = ConfigManager.getInstance().loadConfig(moduleId);
            if (config == null) {
                LogUtil.e(tag, "onDeleteBatchComplete upload single data error, config is null");
                return;
            }
            int curDbCnt = getModuleCount(moduleId);
            if (curDbCnt == 0) {
                LogUtil.i(tag, "uploadCount is not enough or curCount is empty");
                return;
            }

            //increase count
            int count = uploadCounter.incrementAndGet();
            // Calls one to nine go on to upload; the tenth resets the counter and returns, so
            // every tenth call that gets this far is skipped.
            if (count >= 10) {
                //reset
                uploadCounter.set(0);
                LogUtil.i(tag, "upload count is reach the limit");
                return;
            }
            // A batch upload is chosen once the cached row count reaches the module's trigger
            // size, e.g. 50 rows with a trigger of 50.
            boolean batchUpload = curDbCnt >= config.getModule().getTriggerUpSize();
            upload(moduleId, batchUpload);
        }
    }

    /**
     * Clears rows flagged by earlier failures before flagging the current list, so rows flagged
     * now stay counted until the next clear.
     */
    private void markDelete(SQLiteDatabase db, String table, String moduleId, List<T> list){
        clearDeletedRecords(db, table, moduleId);
        for (T v : list) {
            if (v == null) {
                continue;
            }
            markDeleted(db, table, v);
        }
    }

    protected abstract void upload(String moduleId, boolean batchUpload);
}
