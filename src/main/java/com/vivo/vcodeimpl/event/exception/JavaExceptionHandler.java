/*
 * Records Java exceptions as de-duplicated stack trace entries in a file-backed cache and later
 * sends each entry as a single tracking event. handle builds an entry and, under the shared static
 * lock, either raises the count of a matching full hash or appends the entry. It then writes the
 * cache at once or schedules a delayed flush. A handler on the event dispatcher's looper runs the
 * report, flush and legacy-report messages. init must be called to queue the first reports and to
 * register for process-kill callbacks, which write the in-memory list before the process ends.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.event.EventDispatcher;
import com.vivo.vcodeimpl.event.quality.QualityEventReporter;
import com.vivo.vcodeimpl.process.KillProcessDispatcher;
import com.vivo.vcodeimpl.data.store.FuseStorage;

import java.util.Map;
import java.util.Random;

@Keep
public class JavaExceptionHandler implements IKillProcess, IExceptionHandler {

    /**
     * Static lock guarding mInfo and the cache file; taken by handle, flush, startReport, getCache
     * and onKillProcess.
     */
    private static final             Object      mLock      = new Object();
    private static final String   FILE_NAME 			    = "excep";
    /**
     * Cap on distinct entries: at this size or more, only counts of hashes already stored grow and
     * new hashes are dropped.
     */
    private static final    long SAVE_STACK_TRACE_MAX      = 2000;

    /**
     * Message codes for ReportHandler; reportDelayed and the flush scheduling check hasMessages so
     * a send does not queue a second copy of a pending code.
     */
    private static final int    WHAT_REPORT 			    = 0;
    private static final int    WHAT_FLUSH 			    = 1;
    private static final int    WHAT_LEGACY_REPORT 	   = 2;

    /**
     * In-memory copy of the cached list, read lazily from the cache and replaced by an empty list
     * after each periodic report.
     */
    private ExceptionEventInfos mInfo;
    private ICache<ExceptionEventInfos> mCache;

    private final Handler mHandler;
    private final static String TAG = RuleUtil.genTag(JavaExceptionHandler.class);
    /**
     * Delay before writing unforced saves, so a burst of exceptions shares one write.
     */
    private static final long PERIOD_FLUSH_DELAY         = 50 * 1000;

    private static JavaExceptionHandler sInstance;

    // 首次上报延时与周期上报间隔，内测模式与正式模式取值不同
    private static final long INIT_REPORT_DELAY   = TestUtil.isInnerTestMode()
            ? 100000 + new Random().nextInt(2000)
            : 30000 + new Random().nextInt(20000);
    /**
     * Also the minimum gap startReport keeps since the last stored report time.
     */
    private static final long PERIOD_REPORT_DELAY = TestUtil.isInnerTestMode()
            ? 10000
            : 3600000;

    /**
     * Publishes the static instance; getInstance returns null until this constructor has run.
     */
    public JavaExceptionHandler() {
        sInstance = this;
        mHandler = new ReportHandler(EventDispatcher.getInstance().getLooper());
    }

    public static JavaExceptionHandler getInstance() {
        return sInstance;
    }

    /**
     * Queues only when tracking is enabled and no message with this code is waiting; with tracking
     * off the periodic report chain stops.
     */
    private void reportDelayed(int what, long delayMs) {
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        if (!mHandler.hasMessages(what)) {
            mHandler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    /**
     * Caller must hold mLock. On first use it reads the cache; if that yields nothing, the entry
     * becomes the only item and is written at once whatever force says. Otherwise a matching full
     * hash gets its number raised by one, and an unmatched entry is appended unless the list is
     * full.
     */
    private void saveStackTraceLocked(ExceptionEventInfo info, boolean force) {
        String fullHash = info.getFullHash();
        if (mInfo == null) {
            mInfo = getCache().read();
            if (mInfo == null) {
                mInfo = new ExceptionEventInfos();
                mInfo.getInfoList().add(info);
                getCache().write(mInfo);
                return;
            }
        }

        int i = 0;
        int size = mInfo.getInfoList().size();
        LogUtil.d(TAG, "current st size: " + size);
        boolean overFlow = false;
        // Example: with 2000 entries stored, a repeat of a stored hash still increments, but a new
        // hash sends a quality report with code 4 and returns without scheduling a write.
        if (size >= SAVE_STACK_TRACE_MAX) {
            LogUtil.w(TAG, "saveStackTraceLocked size so large, only add number for same record, else discard");
            overFlow = true;
        }
        for (i = 0; i < size; i++) {
            ExceptionEventInfo tmp = mInfo.getInfoList().get(i);
            if (tmp == null) {
                continue;
            }
            if (fullHash.equals(tmp.getFullHash())) {
                tmp.setNumber(tmp.getNumber() + 1);
                break;
            }
        }
        // i equals size only when the loop ended without a match, which includes an empty list.
        if (i == size) {
            if (overFlow) {
                LogUtil.w(TAG, "saveStackTraceLocked size has reached threshold, discard the differences");
                QualityEventReporter reporter = QualityEventReporter.getInstance();
                reporter.report(ModuleRegistry.getModuleId(), 4);
                return;
            }
            mInfo.getInfoList().add(info);
        }

        // Forced saves write synchronously; otherwise one pending WHAT_FLUSH covers every entry
        // added within its 50-second wait.
        if (force) {
            getCache().write(mInfo);
        } else {
            if (!mHandler.hasMessages(WHAT_FLUSH)) {
                mHandler.sendEmptyMessageDelayed(WHAT_FLUSH, PERIOD_FLUSH_DELAY);
            }
        }
    }

    /**
     * @param legacy 是否上报旧版缓存文件中的记录
     */
    private void startReport(boolean legacy) {
        try {
            // Example in hourly mode: a report 20 minutes ago gives a distance of 1,200,000 ms,
            // below 3,600,000, so this run returns. abs keeps a clock set backwards from yielding
            // a negative gap; a stored 0 skips the check.
            if (!legacy) {
                long last = FuseStorage.ReportTimeStore.getLastReportTime();
                if (last != 0L) {
                    long distance = Math.abs(System.currentTimeMillis() - last);
                    if (distance < PERIOD_REPORT_DELAY) {
                        LogUtil.i(TAG, "skip ReportRunnable, last:" + last);
                        return;
                    }
                }
            }

            synchronized (mLock) {
                ExceptionEventInfos info = null;
                ICache<ExceptionEventInfos> legacyCache = null;

                if (legacy) {
                    // The legacy file comes from CacheUtil.getFile with true, apart from the
                    // current cache; if it reads nothing there is nothing to send or clear.
                    legacyCache = new CacheImpl<>(ExceptionEventInfos.class,
                            CacheUtil.getFile(TrackerConfigImpl.getInstance().getContext(), FILE_NAME, true));
                    info = legacyCache.read();
                    if (info == null) {
                        return;
                    }
                } else {
                    if (mInfo == null) {
                        mInfo = getCache().read();
                    }
                    info = mInfo;
                }

                if (info != null) {
                    // Each entry becomes one SingleEvent carrying its fields as a map, the
                    // module's exception event id and the current time, so a repeat count travels
                    // inside the map rather than as repeated events.
                    for (ExceptionEventInfo item : info.getInfoList()) {
                        if (item == null) {
                            continue;
                        }

                        Map<String, String> map = JsonUtil.toMap(item);
                        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
                        String eventId = CommonEventUtil.getExceptionEventId(moduleId);
                        long lastTimeStamp = System.currentTimeMillis();

                        SingleEvent event = new SingleEvent(moduleId, eventId, lastTimeStamp, 0L, map);
                        TrackerImpl.getInstance().onSingleEvent(event);

                        LogUtil.d(TAG, "start to track exception");
                    }

                    // Clearing after sending keeps entries from being sent twice; resetting mInfo
                    // makes later saves start empty instead of re-reading the file.
                    if (legacy) {
                        legacyCache.clear();
                    } else {
                        getCache().clear();
                        mInfo = new ExceptionEventInfos();
                    }
                }
            }

            // Stored only for periodic runs, also when the list was empty, so the next one waits
            // the full period.
            if (!legacy) {
                FuseStorage.ReportTimeStore.setLastReportTime(System.currentTimeMillis());
            }
        } catch (Throwable e) {
            // A failure while reporting is itself recorded as an unforced exception of the current
            // thread.
            handle(Thread.currentThread(), e, false);
        }
    }

    /**
     * Runs on the handler looper for WHAT_FLUSH.
     */
    private void flush() {
        try {
            synchronized (mLock) {
                getCache().write(mInfo);
            }
        } catch(Throwable e) {
            handle(Thread.currentThread(), e, false);
        }
    }

    /**
     * Lazily builds the current cache on the file from CacheUtil.getFile with false; the unlocked
     * check skips the lock once it exists, and the second check under the lock keeps it to one
     * instance.
     */
    private ICache<ExceptionEventInfos> getCache() {
        if (mCache != null) {
            return mCache;
        }

        synchronized (mLock) {
            if (mCache == null) {
                Context context = TrackerConfigImpl.getInstance().getContext();
                LogUtil.i(TAG, StringUtil.concat("getCache begin context:", context, ", name:", FILE_NAME));
                mCache = new CacheImpl<>(ExceptionEventInfos.class, CacheUtil.getFile(context, FILE_NAME, false));
                LogUtil.i(TAG, StringUtil.concat("getCache end context:", context, ", name:", FILE_NAME));
            }
            return mCache;
        }
    }

    @Override
    public void handle(Thread t, Throwable error, boolean force) {
        if (t == null || error == null) {
            return;
        }

        try {
            TraceUtil.begin(TAG, "handle st");

            TraceUtil.begin(TAG, "make ExceptionEventInfo");
            String stackTraceString = ExceptionInfoUtil.getStackTraceString(error);
            String exceptionName = ExceptionInfoUtil.getExceptionName(error);
            // The second field becomes 1 when the host app is in the foreground, else 0.
            boolean forcedImmediately = PackageUtil.isForeground(TrackerConfigImpl.getInstance().getContext());

            // The stack trace hash keeps crashes of one type from different code paths apart; the
            // name still tells apart those whose trace Log leaves empty (an unknown host).
            ExceptionEventInfo info = new ExceptionEventInfo(2, forcedImmediately ? 1 : 0, t.getName(),
                    ExceptionInfoUtil.hash(exceptionName + stackTraceString), stackTraceString);
            TraceUtil.end(TAG, "make ExceptionEventInfo");

            synchronized (mLock) {
                saveStackTraceLocked(info, force);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, ">>> Fatal:", e);
        } finally {
            TraceUtil.end(TAG, "handle st");
        }
    }

    /**
     * Both first reports wait the same randomized delay; only WHAT_REPORT queues itself again, so
     * the legacy file is reported once per init.
     */
    public void init() {
        mHandler.sendEmptyMessageDelayed(WHAT_REPORT, INIT_REPORT_DELAY);
        mHandler.sendEmptyMessageDelayed(WHAT_LEGACY_REPORT, INIT_REPORT_DELAY);
        KillProcessDispatcher.getInstance().register(this);
    }

    @Override
    public void onKillProcess() {
        // Drops the pending delayed flush and writes right away, since the process is about to
        // end.
        mHandler.removeMessages(WHAT_FLUSH);
        synchronized (mLock) {
            getCache().write(mInfo);
        }
    }

    private class ReportHandler extends Handler {
        private ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages run one at a time on the dispatcher looper, so reports and flushes do not
            // overlap; each periodic report queues the next.
            int what = msg.what;
            switch (what) {
                case WHAT_REPORT:
                    startReport(false);
                    reportDelayed(WHAT_REPORT, PERIOD_REPORT_DELAY);
                    break;
                case WHAT_FLUSH:
                    flush();
                    break;
                case WHAT_LEGACY_REPORT:
                    startReport(true);
                    break;
                default:
                    LogUtil.e(TAG, "Don't reach forever");
                    break;
            }
        }
    }
}
