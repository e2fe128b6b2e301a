/*
 * Moves live data between producer and consumer sides of a process through content providers,
 * using one shared instance. On the producer side, refreshLiveData and the fetch path
 * (onFetchRequest, then notifyLiveDataChanged) run a producer on TaskExecutor, fill in routing
 * fields on the result, and write it as a provider row. On the consumer side, handleUriNotify
 * turns a change URI back into a LiveDataImpl, and onReceiveLiveData hands it to every registered
 * consumer whose package matches. registerConsumer and unregisterConsumer keep the consumer list
 * and one ConsumerChannel per package, both guarded by the lock object. receiveEvent and sendEvent
 * carry view events in each direction, and the static counters record traffic.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewListener;
import com.vivo.vipc.livedata.NuwaViewMeta;
import com.vivo.vipc.producer.api.ProducerManager;

import app.pririrex.sdk.VipcLog;
import app.thread2.TaskExecutor;
import cleanup.FileCleaner;
import channel.ConsumerChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class LiveDataManager {
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static LiveDataManager INSTANCE = new LiveDataManager();
    /**
     * refreshCount grows in refreshLiveData and fetchRequestCount in onFetchRequest;
     * onProduceAndNotify bumps fetchNotifyCount or produceNotifyCount by its isFetch flag, and
     * receiveCount counts only non-fetch deliveries in onReceiveLiveData.
     */
    public static AtomicLong refreshCount = new AtomicLong(0);
    public static AtomicLong fetchRequestCount = new AtomicLong(0);
    public static AtomicLong fetchNotifyCount = new AtomicLong(0);
    public static AtomicLong produceNotifyCount = new AtomicLong(0);
    public static AtomicLong receiveCount = new AtomicLong(0);
    /**
     * Sum of uptime milliseconds from a refreshLiveData call to the end of its database task,
     * added at the end of the runnable built by createRefreshRunnable.
     */
    public static long refreshTimeTotal = 0L;
    public static long idleTime = 0L;
    /**
     * Filled lazily by getPackageName; an empty string means the name has not been resolved yet.
     */
    private String packageName = "";
    /**
     * Maps each plain producer to the NuwaLayoutProducer that wraps it; read and written only
     * inside the synchronized getProducerWrapper.
     */
    private HashMap<LiveDataProducer,NuwaLayoutProducer> producerWrappers = new HashMap();
    /**
     * Registered consumers, guarded by lock; the list may hold the same consumer more than once.
     */
    private List<BaseLiveDataManager> consumers = new ArrayList();
    private final Object lock = new Object();
    /**
     * One channel per consumer package name, shared by all consumers of that package: created on
     * the first registration and released when the last consumer of that package unregisters.
     */
    private HashMap<String,ConsumerChannel> fetchers = new HashMap();
    /**
     * Nuwa file paths already cleaned by deleteNuwaData, mapped to true; the map is also the
     * monitor that serialises that method.
     */
    private HashMap<String,Boolean> deletedPaths = new HashMap();

    private LiveDataManager() {
    }

    /**
     * Builds the task that writes a produced record to the provider table of the record's package.
     * It finds the existing row by module path: a DELETE status removes that row, and only if it
     * exists; otherwise an existing row is updated and a missing one is inserted. Each successful
     * write is reported through onProduceAndNotify as a non-fetch operation.
     */
    private Runnable createRefreshRunnable(final Context context, final LiveDataImpl liveData, final long startMils, final int encryptEnable) {
        return new Runnable() {
            @Override
            public void run() {
                String schema = liveData.getSchema();
                int cmd = liveData.getCmd();
                String pkgName = liveData.getPackageName();
                // The row key joins schema and command, so schema "weather" with cmd 3 looks up
                // module_path "weather-3".
                String modulePath = schema + "-" + cmd;
                Uri uri = NotificationTable.buildTabUri(pkgName);
                Long id = null;
                ContentProviderClient mUnstableContentProvider = null;
                Cursor cq = null;

                try {
                    // An unstable client lets the death of the provider process surface as
                    // DeadObjectException here instead of taking this process down with it.
                    mUnstableContentProvider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                    cq = mUnstableContentProvider.query(uri, (String[])null, "module_path=?", new String[]{modulePath}, (String)null);
                    // Only the first matching row's _id is used; a null cursor or no match leaves
                    // id null, which means insert, or a skipped delete.
                    if (cq != null && cq.moveToNext()) {
                        id = cq.getLong(cq.getColumnIndex("_id"));
                    } else {
                        VipcLog.logWarning("LiveDataMananger", "createRfreshLiveDataDBRunnable: can not find   id = " + id);
                    }
                } catch (DeadObjectException e) {
                    VipcLog.logError("LiveDataMananger", "createRfreshLiveDataDBRunnable: DeadObjectException=" + e);
                } catch (IllegalArgumentException e) {
                    VipcLog.logError("LiveDataMananger", "createRfreshLiveDataDBRunnable: illegalArgumentException=" + e);
                } catch (UnsatisfiedLinkError e) {
                    VipcLog.logError("LiveDataMananger", "createRfreshLiveDataDBRunnable: error=" + e);
                } catch (Exception e) {
                    VipcLog.logErrorWithThrowable("LiveDataMananger", "createRfreshLiveDataDBRunnable: exception=" + e.getMessage(), e);
                } finally {
                    // Both resources are released in finally, each in its own try, so a failing
                    // release cannot stop the other from running.
                    if (mUnstableContentProvider != null) {
                        try {
                            mUnstableContentProvider.release();
                        } catch (Exception ignored) {
                        }
                    }

                    if (cq != null) {
                        try {
                            cq.close();
                        } catch (Exception ignored) {
                        }
                    }

                }

                // Without a ProducerManager nothing is written; only the elapsed time is recorded.
                final ProducerManager prodcuerManager = ProducerManager.getInstance(context);
                if (prodcuerManager != null) {
                    boolean delete = liveData.getStatus() == LiveData.Status.DELETE;
                    if (delete) {
                        if (VipcLog.isDebugLoggable()) {
                            VipcLog.logDebug("LiveDataMananger", "delete schema : " + schema + ", livedata = " + liveData.toString());
                        }

                        if (id != null) {
                            // The row id is copied into the record so that deleteLiveData targets
                            // the row just found.
                            liveData._id = (long)id;
                            if (LiveDataUtil.deleteLiveData(context, liveData, true)) {
                                LiveDataManager.this.onProduceAndNotify(false, "delete", liveData);
                            }
                        } else {
                            VipcLog.logWarning("LiveDataMananger", "delete schema fail, no exist : " + schema + ", livedata = " + liveData.toString());
                        }

                        // Returns before the timing code, so delete refreshes add nothing to
                        // refreshTimeTotal.
                        return;
                    }

                    if (id != null) {
                        if (VipcLog.isDebugLoggable()) {
                            VipcLog.logDebug("LiveDataMananger", "update schema : " + schema + ", livedata = " + liveData.toString());
                        }

                        // Update happens only when the row exists, and the change is reported only
                        // if the update reports success.
                        if (LiveDataUtil.updateLiveData(prodcuerManager, context, id, liveData)) {
                            LiveDataManager.this.onProduceAndNotify(false, "update", liveData);
                        }
                    } else {
                        // New rows pass the producer's encryption setting on to the insert.
                        if (LiveDataUtil.insertLiveData(prodcuerManager, context, liveData, encryptEnable)) {
                            LiveDataManager.this.onProduceAndNotify(false, "insert", liveData);
                        }

                        if (VipcLog.isDebugLoggable()) {
                            VipcLog.logDebug("LiveDataMananger", "insert schema : " + schema + ", livedata = " + liveData.toString());
                        }
                    }
                }

                // startMils was taken before the produce task was queued, so the cost covers both
                // queue waits, the produce call and the database write.
                long endMils = SystemClock.uptimeMillis();
                long cost = endMils - startMils;
                LiveDataManager.refreshTimeTotal += cost;
            }
        };
    }

    /**
     * Scans the producers from ProducerManager in order and returns the first whose schema equals
     * the given one, with TextUtils.equals so null matches null; returns null if the manager or
     * array is missing or nothing matches.
     */
    private LiveDataProducer getProducerBySchema(Context context, String schema) {
        ProducerManager prodcuerManager = ProducerManager.getInstance(context);
        if (prodcuerManager == null) {
            VipcLog.logWarning("LiveDataMananger", "prodcuerManager = null");
            return null;
        } else {
            LiveDataProducer[] producers = prodcuerManager.getLiveDataProducers();
            if (producers == null) {
                VipcLog.logWarning("LiveDataMananger", "producers = null");
                return null;
            } else {
                LiveDataProducer[] candidates = producers;
                int count = producers.length;

                LiveDataProducer producer;
                for(int index = 0; index < count; ++index) {
                    producer = candidates[index];
                    if (TextUtils.equals(schema, producer.getSchema())) {
                        return producer;
                    }
                }

                producer = null;
                return producer;
            }
        }
    }

    public static LiveDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the consumer under lock and creates the channel for its package on first use, using the
     * ConsumerManager work handler and an empty prefix.
     */
    public void registerConsumer(Context context, BaseLiveDataManager consumer) {
        synchronized(this.lock) {
            this.consumers.add(consumer);
            String pkgName = consumer.getPackageName();
            ConsumerChannel fetcher = (ConsumerChannel)this.fetchers.get(pkgName);
            if (fetcher == null) {
                ConsumerManager cm = ConsumerManager.getInstance(context);
                fetcher = ConsumerChannel.create(context, cm.getWorkHandler(), pkgName);
                fetcher.setPrefix("");
                this.fetchers.put(pkgName, fetcher);
            }
        }

        // Warns once more than 200 consumers are registered; the size is read after the lock is
        // released.
        if (this.consumers.size() > 200) {
            VipcLog.logWarning("LiveDataMananger", "may be memoery leak!!!");
        }

    }

    /**
     * Removes one occurrence of the consumer, then scans the rest for the same package; the
     * channel is released only when none remain. With two consumers of one package, the first
     * unregister keeps the channel and the second releases it.
     */
    public void unregisterConsumer(BaseLiveDataManager consumer) {
        synchronized(this.lock) {
            List<BaseLiveDataManager> tsm = this.consumers;
            String pkgName = consumer.getPackageName();
            if (tsm != null) {
                tsm.remove(consumer);
            }

            boolean hasPkgName = false;
            Iterator<BaseLiveDataManager> iterator = tsm.iterator();

            while(iterator.hasNext()) {
                BaseLiveDataManager manager = iterator.next();
                if (TextUtils.equals(manager.getPackageName(), pkgName)) {
                    hasPkgName = true;
                    break;
                }
            }

            if (!hasPkgName) {
                ConsumerChannel fetcher = (ConsumerChannel)this.fetchers.remove(pkgName);
                if (fetcher != null) {
                    fetcher.release();
                }
            }
        }

    }

    /**
     * Answers a fetch request on the executor. A null result or a thrown exception becomes an
     * error record from LiveData.obtain with code -3, so the requester still gets a row. The
     * request's fetchId and requester package are copied in, and the row is inserted with type 2
     * and an expiry five seconds ahead, which handleUriNotify uses to recognise fetch results.
     */
    public void notifyLiveDataChanged(final Context context, final LiveDataProducer producer, final LiveDataRequest request) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                final String schema = producer.getSchema();
                VipcLog.logDebug("LiveDataMananger", "notifyLiveDataChanged schema : " + schema);

                LiveData result;
                try {
                    result = LiveDataManager.this.getProducerWrapper(producer).produce(context, request.cmd, request.params);
                    if (result == null) {
                        result = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                        VipcLog.logWarning("LiveDataMananger", "null result return from schema : " + schema);
                    }
                } catch (Exception e) {
                    result = LiveData.obtain(-3, "crash while produce liveData!", e);
                    VipcLog.logErrorWithThrowable("LiveDataMananger", "schema[" + schema + "] cause exception: " + e.getMessage(), e);
                }

                String fromPkgName = LiveDataManager.this.getPackageName(context);
                // Every result, including the error records, is cast to LiveDataImpl; any other
                // LiveData type would throw ClassCastException here.
                LiveDataImpl liveData = (LiveDataImpl)result;
                liveData.fetchId = request.fetchId;
                liveData.packageName = fromPkgName;
                liveData.schema = schema;
                liveData.cmd = request.cmd;
                liveData.fetchFromPkgName = request.fetchFromPkgName;
                // The version is replaced with the producer's, so the check below really tests
                // producer.getVersion(); a negative value throws inside this task, before any
                // insert or request release.
                liveData.version = producer.getVersion();
                if (result.getVersion() < 0) {
                    throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
                } else {
                    boolean insertOK = false;
                    ProducerManager prodcuerManager = ProducerManager.getInstance(context);
                    if (prodcuerManager != null) {
                        // The expiry is absolute wall-clock time: a current time of T milliseconds
                        // gives T + 5000.
                        long expriedTime = System.currentTimeMillis() + 5000L;
                        insertOK = LiveDataUtil.insertLiveDataWithType(prodcuerManager, context, liveData, 2, expriedTime, producer.isEncryptEnable());
                    }

                    if (insertOK) {
                        LiveDataManager.this.onProduceAndNotify(true, "insert", liveData);
                    } else {
                        VipcLog.logWarning("LiveDataMananger", "insert error. should' not run here!! liveData : " + liveData);
                    }

                    // The request is released after the insert attempt, whether it succeeded or
                    // not.
                    request.release();
                }
            }
        });
    }

    /**
     * Handles a change URI on the consumer side. The row id is parsed from the URI, and -1 is only
     * logged. A delete needs a numeric cmd and a non-empty schema and is rebuilt from URI
     * parameters alone. Update and insert are read back from the provider on the executor, and
     * results of a fetch are told apart from ordinary pushes.
     */
    public void handleUriNotify(final Context context, final Uri uri, final String packageName) {
        final String action = uri.getQueryParameter("arg_trigger_action");
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug("LiveDataMananger", "doLiveDataUriNotify : " + uri + ", action = " + action);
        }

        final long id = LiveDataUtil.parseIdFromUri(uri);
        if (id == -1L) {
            VipcLog.logWarning("LiveDataMananger", " id  should not -1. ");
        }

        if (TextUtils.isEmpty(action)) {
            VipcLog.logWarning("LiveDataMananger", " empty action!!!!! ");
        } else {
            if ("delete".equals(action)) {
                String schema = uri.getQueryParameter("schema");
                String cmdStr = uri.getQueryParameter("cmd");
                // -1 is the marker for a missing or non-numeric cmd, so a literal cmd of -1 in the
                // URI is rejected as well.
                int cmd = -1;

                try {
                    cmd = Integer.parseInt(cmdStr);
                } catch (Exception ignored) {
                }

                if (cmd != -1 && !TextUtils.isEmpty(schema)) {
                    // The delete record is built from URI parameters only, with status DELETE, and
                    // goes to consumers as a non-fetch notification.
                    final LiveDataImpl liveData = new LiveDataImpl(null, 0, null);
                    liveData._id = id;
                    liveData.packageName = packageName;
                    liveData.cmd = cmd;
                    liveData.schema = schema;
                    liveData.setStatus(LiveData.Status.DELETE);
                    TaskExecutor.getInstance().submit(new Runnable() {
                        @Override
                        public void run() {
                            LiveDataManager.this.onReceiveLiveData(false, liveData);
                        }
                    });
                    return;
                }

                VipcLog.logWarning("LiveDataMananger", " handle delete notify fail!");
            } else {
                TaskExecutor.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        int opCode;
                        // Any action other than "update" or "insert" is logged and dropped; the
                        // emptiness check above rules out null here.
                        if (action.equals("update")) {
                            opCode = 0;
                        } else if (action.equals("insert")) {
                            opCode = 1;
                        } else {
                            VipcLog.logError("LiveDataMananger", " should not run here!!!!");
                            return;
                        }

                        final LiveDataImpl liveData = LiveDataUtil.queryLiveData(context, packageName, id);
                        if (liveData == null) {
                            VipcLog.logWarning("LiveDataMananger", " can't query LiveData  ,notifuUrl =  " + uri);
                        } else {
                            // An insert becomes status NEW and an update becomes UPDATED.
                            liveData.setStatus(opCode == 1 ? LiveData.Status.NEW : LiveData.Status.UPDATED);
                            boolean ok = false;
                            // A row counts as a fetch result when its expiry is above 1000 and its
                            // fetchId is positive; rows written by notifyLiveDataChanged carry
                            // expiry now + 5000, which meets the first test.
                            if (liveData.getExpiredTime() > 1000L && liveData.fetchId > 0L) {
                                ok = true;
                            }

                            if (ok) {
                                // A fetch result requested by another package is skipped; one for
                                // this package has its provider row deleted before dispatch, and a
                                // failed delete is logged but does not stop delivery.
                                if (!LiveDataManager.this.getPackageName(context).equals(liveData.fetchFromPkgName)) {
                                    if (VipcLog.isDebugLoggable()) {
                                        VipcLog.logDebug("LiveDataMananger", " no my fetch data, skip!");
                                    }

                                    return;
                                }

                                if (!LiveDataUtil.deleteLiveData(context, liveData, false)) {
                                    VipcLog.logWarning("LiveDataMananger", " delete fetch liveData fail!!!!");
                                }
                            }

                            final boolean isFetch = ok;
                            // Delivery runs as a separate executor task, after the query and
                            // delete have finished.
                            TaskExecutor.getInstance().submit(new Runnable() {
                                @Override
                                public void run() {
                                    LiveDataManager.this.onReceiveLiveData(isFetch, liveData);
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    /**
     * Pushes fresh data from a producer. It counts the call and notes the start time, then
     * produces on the executor with the same null and exception fallbacks as the fetch path. It
     * fills in package, schema, cmd and version, and queues the database write from
     * createRefreshRunnable as a second task.
     */
    public void refreshLiveData(final Context context, final LiveDataProducer producer, final int cmd, final ContentValues params) {
        final String schema = producer.getSchema();
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug("LiveDataMananger", "doRefreshLiveData schema : " + schema + ", cmd :" + cmd);
        }

        refreshCount.incrementAndGet();
        final long startMils = SystemClock.uptimeMillis();
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                LiveData result;
                try {
                    result = LiveDataManager.this.getProducerWrapper(producer).produce(context, cmd, params);
                    if (result == null) {
                        result = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                        VipcLog.logWarning("LiveDataMananger", "null result return from schema : " + schema);
                    }
                } catch (Exception e) {
                    result = LiveData.obtain(-3, "crash while produce liveData!", e);
                    VipcLog.logErrorWithThrowable("LiveDataMananger", "schema[" + schema + "] cause exception: " + e.getMessage(), e);
                }

                String pkgName = LiveDataManager.this.getPackageName(context);
                LiveDataImpl liveData = (LiveDataImpl)result;
                liveData.packageName = pkgName;
                liveData.schema = schema;
                liveData.cmd = cmd;
                liveData.version = producer.getVersion();
                if (result.getVersion() < 0) {
                    throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
                } else {
                    Runnable runnable = LiveDataManager.this.createRefreshRunnable(context, liveData, startMils, producer.isEncryptEnable());
                    TaskExecutor.getInstance().submit(runnable);
                }
            }
        });
    }

    /**
     * Returns a snapshot array taken under lock, so dispatch can iterate without holding the lock
     * while other threads register or unregister.
     */
    public BaseLiveDataManager[] getConsumers() {
        synchronized(this.lock) {
            return this.consumers != null ? (BaseLiveDataManager[])this.consumers.toArray(new BaseLiveDataManager[this.consumers.size()]) : null;
        }
    }

    /**
     * Caches the BuildInfo package name on first success; an empty result is not stored, so the
     * next call tries again.
     */
    public String getPackageName(Context context) {
        if (TextUtils.isEmpty(this.packageName)) {
            String pkgName = BuildInfo.getPackageName(context);
            if (!TextUtils.isEmpty(pkgName)) {
                this.packageName = pkgName;
            }
        }

        return this.packageName;
    }

    /**
     * Synchronized on this, not on lock. A producer that already is a NuwaLayoutProducer is
     * returned as is; any other is wrapped once and the same wrapper is reused, keyed by the
     * producer's equals and hashCode.
     */
    public synchronized NuwaLayoutProducer getProducerWrapper(LiveDataProducer producer) {
        if (producer instanceof NuwaLayoutProducer) {
            return (NuwaLayoutProducer)producer;
        } else {
            NuwaLayoutProducer wrapper = (NuwaLayoutProducer)this.producerWrappers.get(producer);
            if (wrapper == null) {
                wrapper = new NuwaLayoutProducer(producer);
                this.producerWrappers.put(producer, wrapper);
            }

            return wrapper;
        }
    }

    /**
     * Cleans the data kept for one Nuwa file path. Without forceDelete, a path already marked true
     * returns at once. With forceDelete, the file under the fixed base directory is removed first,
     * and a missing file counts as success. The cleanup task then runs on the calling thread while
     * the deletedPaths monitor is held, and the path is marked done.
     */
    public void deleteNuwaData(Context context, String nuwaFilePath, boolean forceDelete) {
        synchronized(this.deletedPaths) {
            Boolean valid = (Boolean)this.deletedPaths.get(nuwaFilePath);
            // already cleaned and not forced: nothing to do
            if (valid != null && valid && !forceDelete) {
                return;
            }

            if (forceDelete) {
                // The path argument is treated as relative and joined to the fixed base directory
                // with the platform separator.
                File file = new File("/data/bbkcore" + File.separator + nuwaFilePath);
                boolean forceDeleteOk = true;
                if (file.exists()) {
                    forceDeleteOk = file.delete();
                }

                VipcLog.logDebug("LiveDataMananger", "force delete nuwaPath: " + file.getAbsolutePath() + ", forceDelteOk: " + forceDeleteOk);
            }

            // run() is called directly rather than submitted, so the caller waits for the cleanup
            // to finish.
            FileCleaner.createCleanupTask(context, nuwaFilePath).run();
            this.deletedPaths.put(nuwaFilePath, true);
        }

    }

    /**
     * Returns true once a local producer for the request's schema is found and the reply has been
     * queued, and false when no producer has that schema; the reply itself is produced later on
     * the executor.
     */
    public boolean onFetchRequest(Context context, LiveDataRequest pkg) {
        fetchRequestCount.incrementAndGet();
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug("LiveDataMananger", "onFetchRequestP(): fetch : " + pkg);
        } else {
            VipcLog.logInfo("LiveDataMananger", "onFetchRequestP(): fetchId = " + pkg.fetchId + ",schema = " + pkg.schema + ",cmd =" + pkg.cmd + ",fromPkgName= " + pkg.fetchFromPkgName);
        }

        LiveDataProducer producer = this.getProducerBySchema(context, pkg.schema);
        if (producer != null) {
            getInstance().notifyLiveDataChanged(context, producer, pkg);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only counts and logs; the fetch flag picks which counter grows, and the debug level decides
     * whether the whole record is printed or just its key fields.
     */
    public void onProduceAndNotify(boolean isFetch, String action, LiveDataImpl data) {
        (isFetch ? fetchNotifyCount : produceNotifyCount).incrementAndGet();
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug("LiveDataMananger", "onProduceAndNotifyP(): isFetch: " + isFetch + " ,op: " + action + ", schema :" + data.schema + " ,cmd = " + data.cmd + ", livedata :" + data);
        } else {
            VipcLog.logInfo("LiveDataMananger", "onProduceAndNotifyP(): isFetch: " + isFetch + " ,op: " + action + ", schema :" + data.schema + " ,cmd = " + data.cmd + ", errorCode = " + data.errorCode);
        }

    }

    /**
     * Delivers a record to every registered consumer whose package equals the record's package:
     * fetch results go to onFetchResult and pushes to onNotify. Nothing is delivered when
     * ConsumerManager.getInstance returns null, and null entries in the snapshot are skipped.
     */
    protected void onReceiveLiveData(boolean isFetch, LiveDataImpl liveData) {
        if (VipcLog.isDebugLoggable()) {
            VipcLog.logDebug("LiveDataMananger", "onRereiveLiveDataC(): isFetch: " + isFetch + ", livedata :" + liveData);
        } else {
            VipcLog.logInfo("LiveDataMananger", "onRereiveLiveDataC(): isFetch: " + isFetch + ", schema :" + liveData.schema + " ,cmd = " + liveData.cmd + ", errorCode = " + liveData.errorCode);
        }

        if (!isFetch) {
            receiveCount.incrementAndGet();
        }

        ConsumerManager csm = ConsumerManager.getInstance((Context)null);
        if (csm != null) {
            BaseLiveDataManager[] consumers = this.getConsumers();
            if (consumers != null && consumers.length != 0) {
                BaseLiveDataManager[] targets = consumers;
                int count = consumers.length;

                for(int index = 0; index < count; ++index) {
                    BaseLiveDataManager consumer = targets[index];
                    // Matching is by exact package string, so a record from one package never
                    // reaches a consumer registered for another, and several consumers of the same
                    // package each receive it.
                    if (consumer != null && consumer.getPackageName().equals(liveData.packageName)) {
                        if (VipcLog.isDebugLoggable()) {
                            VipcLog.logDebug("LiveDataMananger", " dispatcherNotification(),  liveData : " + liveData);
                        }

                        if (isFetch) {
                            consumer.onFetchResult(liveData);
                        } else {
                            consumer.onNotify(liveData);
                        }
                    }
                }
            }

        }
    }

    /**
     * Routes a view event to the NuwaViewListener of the producer with the given schema. A click
     * returns true once the producer is found, even with no meta or listener; an exposure returns
     * true only if its listener ran. Unknown events return false, and any exception, including one
     * from null params, is logged and gives false.
     */
    public boolean receiveEvent(Context context, String packageName, String schema, int cmd, String event, ContentValues params) {
        VipcLog.logDebug("LiveDataMananger", "receiveEvent : " + packageName + "," + schema + "," + cmd + "," + event);
        LiveDataProducer producer = this.getProducerBySchema(context, schema);
        if (producer == null) {
            return false;
        } else {
            try {
                NuwaViewListener listener;
                if ("___NUWA_VIEW_ON_CLICK".equals(event)) {
                    NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context, cmd);
                    if (nuwaViewMeta != null) {
                        listener = nuwaViewMeta.getNuwaViewListener();
                        if (listener != null) {
                            String viewId = params.getAsString("viewId");
                            String nuwaJsonContent = params.getAsString("nuwaJsonContent");
                            listener.onClick(schema, cmd, viewId, packageName, nuwaJsonContent);
                        }
                    }

                    return true;
                }

                if ("___NUWA_VIEW_ON_EXPOSURE".equals(event)) {
                    NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context, cmd);
                    if (nuwaViewMeta != null) {
                        listener = nuwaViewMeta.getNuwaViewListener();
                        if (listener != null) {
                            Boolean isExposure = params.getAsBoolean("exposure");
                            String nuwaJsonContent = params.getAsString("nuwaJsonContent");
                            // A missing or non-boolean "exposure" value is passed on as false.
                            listener.onExposure(schema, cmd, isExposure != null ? isExposure : false, packageName, nuwaJsonContent);
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                VipcLog.logWarningWithThrowable("LiveDataMananger", e.getMessage(), e);
            }

            return false;
        }
    }

    public boolean sendEvent(Context context, String toPkgName, String schema, int cmd, String event, ContentValues params) {
        VipcLog.logDebug("LiveDataMananger", "sendEvent : " + toPkgName + "," + schema + "," + cmd + "," + event);

        String authority = toPkgName + ".vipc";
        Uri uri = Uri.parse("content://" + authority + "/send_vipc_event").buildUpon()
                .appendQueryParameter("bizId", schema)
                .appendQueryParameter("cmd", "" + cmd)
                .appendQueryParameter("event", event)
                .appendQueryParameter("fromPkgName", getPackageName(context))
                .build();
        int updateRet = 0;
        ContentProviderClient mUnstableContentProvider = null;
        // Null params become an empty ContentValues, so the update always carries a non-null
        // values object.
        if (params == null) {
            params = new ContentValues();
        }
        try {
                mUnstableContentProvider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                // A null client, meaning no provider answers for that authority, falls through to
                // false.
                if (mUnstableContentProvider != null) {
                    updateRet = mUnstableContentProvider.update(uri, params, null, null);
                    if (updateRet > 0) {
                        return true;
                    }
                }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            // the unknown-URI case is only inspected, the result is ignored
            message.startsWith("Unknown URI");
        } catch (UnsatisfiedLinkError e) {
            VipcLog.logError("LiveDataMananger", "dofetch: error=" + e);
        } catch (DeadObjectException e) {
            VipcLog.logWarning("LiveDataMananger", "dofetch: DeadObjectException=" + e);
        } catch (RemoteException e) {
            VipcLog.logError("LiveDataMananger", "dofetch: error=" + e);
        } catch (Exception e) {
            VipcLog.logWarningWithThrowable("LiveDataMananger", "dofetch: exception=" + e.getMessage(), e);
        } finally {
            // The client is released in finally, including after the early return of true, and a
            // failed release is only logged.
            if (mUnstableContentProvider != null) {
                try {
                    mUnstableContentProvider.release();
                } catch (Exception e) {
                    VipcLog.logError("LiveDataMananger", "dofetch: closeUnstableContentProvider:" + e);
                }
            }
        }
        return false;
    }
}
