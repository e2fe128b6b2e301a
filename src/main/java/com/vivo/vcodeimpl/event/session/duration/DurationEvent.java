/*
 * Collects begin/end intervals into a persisted list and later reports each closed interval as a
 * single event. begin() opens a new DurationInfo, or resumes the previous one when its end falls
 * within the session timeout. end() closes the last entry, adds the uptime span to its duration
 * and schedules a delayed cache write and a delayed report. List changes are guarded by mLock, and
 * the handler runs on the EventDispatcher looper: message 0 reports the live list, 1 writes the
 * cache and 2 reports and clears the legacy cache. init() schedules the first reports and
 * registers the kill-process hook that flushes pending state.
 */
package com.vivo.vcodeimpl.event.session.duration;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.event.EventDispatcher;
import com.vivo.vcodeimpl.event.exception.JavaExceptionHandler;
import com.vivo.vcodeimpl.event.session.SessionTimeChecker;
import com.vivo.vcodeimpl.event.session.TimeRecorder;
import com.vivo.vcodeimpl.process.KillProcessDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 时长事件：聚合 begin/end 区间的时长并缓存，以单次事件上报。
 * 消息：0 上报，1 写缓存，2 上报旧版本缓存
 */
@Keep
public final class DurationEvent implements IKillProcess {

    private static final String FILE_NAME = "dur";
    private static final String KEY_VERSION = "v";
    private static final String CURRENT_VERSION = "1";
    /**
     * Delay in ms before a cache write; updateCache only queues a write when none is pending, so
     * several end() calls within 3 s lead to one write.
     */
    private static final int DELAY_UPDATE_CACHE = 3000;
    /**
     * The first report is delayed at random: 10000 to 11999 ms in inner test mode, otherwise 30000
     * to 49999 ms.
     */
    private static final int DELAY_REPORT_INIT = TestUtil.isInnerTestMode()
            ? (new Random().nextInt(2000) + 10000) : (new Random().nextInt(20000) + 30000);
    private static final String TAG = RuleUtil.genTag(DurationEvent.class);
    /**
     * Guards mInfos and its list across begin(), end(), live reporting and flushing.
     */
    private final Object mLock = new Object();
    private final ICache<DurationInfos> mCache;
    private final DurationHandler mHandler;
    /**
     * Live interval list; the last entry may still be open, which shows as an end system time of
     * 0.
     */
    private DurationInfos mInfos;

    /**
     * Loads the non-legacy cache file (flag false); if read returns null, the list starts empty.
     */
    private DurationEvent() {
        mCache = new CacheImpl<>(DurationInfos.class, CacheUtil.getFile(
                TrackerConfigImpl.getInstance().getContext(), FILE_NAME, false));
        mInfos = mCache.read();
        if (mInfos == null) {
            mInfos = new DurationInfos();
        }
        mHandler = new DurationHandler(EventDispatcher.getInstance().getLooper());
    }

    /**
     * Writes the whole live list to the cache. Any failure goes to the exception handler instead
     * of propagating, so neither the handler thread nor the kill hook is interrupted.
     */
    private void flush() {
        synchronized (mLock) {
            try {
                mCache.write(mInfos);
            } catch (Throwable throwable) {
                JavaExceptionHandler.getInstance().handle(Thread.currentThread(), throwable, false);
            }
        }
    }

    public static DurationEvent getInstance() {
        return DurationEvent.InstanceHolder.INSTANCE;
    }

    /**
     * Cancels a pending report; begin() uses this when it resumes the previous interval, so that
     * interval isn't reported while it is being extended.
     */
    private void removeReport() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Does nothing when tracking is off. If a message of this type is already queued, its original
     * delay stands, so repeated calls don't push it back.
     */
    private void reportDelayed(int type, long delay) {
        //追踪未开启时不发送消息
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        if (!mHandler.hasMessages(type)) {
            mHandler.sendEmptyMessageDelayed(type, delay);
        }
    }

    /**
     * For the live list the caller must hold mLock, as reportLocked does. When isLegacyEvent is
     * true, it reads the legacy cache file (flag true) instead and clears that file after
     * reporting.
     */
    private void tryReportLocked(boolean isLegacyEvent) {

        LogUtil.d(TAG, "DurationEvent tryRtLocked start");

        ArrayList<DurationInfo> durInfos;
        DurationInfos infosIns = null;
        ICache<DurationInfos> cacheIns = null;
        //处理旧版本遗留的缓存
        if (isLegacyEvent) {

            cacheIns = new CacheImpl<>(DurationInfos.class, CacheUtil.getFile(
                    TrackerConfigImpl.getInstance().getContext(), FILE_NAME, true));
            infosIns = cacheIns.read();
            if (infosIns == null) {
                LogUtil.i(TAG, "Legacy DurationEvent tryRtLocked empty");
                return;
            }
            durInfos = infosIns.getInfoList();
        } else {
            durInfos = mInfos.getInfoList();
        }

        final int totalSize = durInfos.size();
        if (totalSize < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked empty");
            return;
        }
        /*
        最后一个session尚未结束时先深拷贝，不参与本次上报，清空列表后再放回
        */
        DurationInfo last = durInfos.get(totalSize - 1);
        int reportCount = totalSize;
        DurationInfo clonedLast = null;
        // An open last entry is held back. For example, with 3 entries and the third still open,
        // only the first 2 are reported and the third is kept as a clone.
        if (last.getEnd().getSystemTime() == 0) {
            clonedLast = last.deepClone();
            reportCount--;
        }
        // Reached when the list holds only one entry and that entry is open; nothing is reported
        // and the list stays untouched.
        if (reportCount < 1) {
            LogUtil.i(TAG, "DurationEvent tryRtLocked session empty");
            return;
        }
        //到了这里，说明有上报的准备

        final String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        final String eventId = CommonEventUtil.getDurationEventId(moduleId);
        // Every event shares this one content map, which carries the version marker v=1.
        HashMap<String, String> eventContent = new HashMap<>(1);
        eventContent.put(KEY_VERSION, CURRENT_VERSION);

        for (int i = 0; i < reportCount; i++) {
            DurationInfo curInfo = durInfos.get(i);
            // Each event is stamped with the interval's begin system time and its accumulated
            // duration, which is a sum of uptime differences.
            long startTime = curInfo.getBegin().getSystemTime();
            long duration = curInfo.getDuration();
            LogUtil.d(TAG, "tryRtLocked process onSingleEvent");
            TrackerImpl.getInstance().onSingleEvent(new SingleEvent(moduleId, eventId, startTime,
                    duration, eventContent));
        }
        // Clearing drops every reported entry; the open entry survives only through the clone that
        // is added back below.
        durInfos.clear();
        //处理/更新/清理完旧的缓存
        if (!isLegacyEvent) {
            //已执行clear()，最后一个没上报的添加到集合
            if (clonedLast != null) {
                durInfos.add(clonedLast);
            }
            // The trimmed live list is persisted through the delayed write, not right away.
            updateCache();
        } else {
            // Legacy entries are not kept: the file is cleared, and the clone of an open legacy
            // entry is discarded.
            cacheIns.clear();
        }

        LogUtil.d(TAG, "tryRtLocked end");
    }

    private void updateCache() {
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, DELAY_UPDATE_CACHE);
        }
    }

    /**
     * Rejects a zero for either argument. If SessionTimeChecker finds that this begin is within
     * the timeout of the last entry's end, that entry is resumed and its pending report is
     * cancelled; otherwise a new entry is appended.
     */
    public void begin(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent begin:", Long.valueOf(systemTime), ", upTime:",
                Long.valueOf(upTime)));
        synchronized (mLock) {
            if (systemTime == 0 || upTime == 0) {
                LogUtil.e(TAG, "DurationEvent begin invalid params");
                return;
            }
            final int size = mInfos.getInfoList().size();
            if (size > 0) {
                DurationInfo last = mInfos.getInfoList().get(size - 1);
                final long endTime = last.getEnd().getSystemTime();
                boolean needCumulate = !SessionTimeChecker
                        .isSessionTimeout(systemTime, endTime);
                if (needCumulate) {
                    //上一个关闭的跟这个打开的，在限制时长内，累加上次的，并删除等待中的上报
                    TimeRecorder oldBeginRecorder = last.getBegin();
                    // Only the uptime is reset, and the begin system time keeps the first start.
                    // Example: begin at uptime 1000 and end at 4000 give 3000; a resume at 6000
                    // followed by an end at 8000 adds 2000, for 5000 in total.
                    oldBeginRecorder.setUpTime(upTime);
                    removeReport();
                    return;
                }
            }

            DurationInfo info = new DurationInfo();
            final TimeRecorder beginRecorder = info.getBegin();
            beginRecorder.setSystemTime(systemTime);
            beginRecorder.setUpTime(upTime);
            mInfos.getInfoList().add(info);
        }
    }


    /**
     * Closes the last entry. If that entry's begin is unset, or this end's uptime is not greater
     * than the begin uptime, the entry is removed instead of closed.
     */
    public synchronized void end(long systemTime, long upTime) {
        LogUtil.d(TAG, StringUtil.concat("DurationEvent end:", Long.valueOf(systemTime), ", upTime:",
                Long.valueOf(upTime)));
        synchronized (mLock) {
            final int size = mInfos.getInfoList().size();
            if (size < 1) {
                LogUtil.e(TAG, "DurationEvent: no begin, ignore the end");
                return;
            }
            final DurationInfo last = mInfos.getInfoList().get(size - 1);
            final TimeRecorder beginRecorder = last.getBegin();

            if (beginRecorder.getSystemTime() == 0 || beginRecorder.getUpTime() == 0) {
                mInfos.getInfoList().remove(last);
                LogUtil.e(TAG, "DurationEvent: invalid begin, ignore the end");
                return;
            }
            /*
            end的upTime不大于begin时，丢弃这条记录
             */
            if (upTime <= beginRecorder.getUpTime()) {
                mInfos.getInfoList().remove(last);
                LogUtil.e(TAG, "DurationEvent: upTime end < begin");
                return;
            }

            //到了这里，表示end写入正常
            final TimeRecorder endRecorder = last.getEnd();
            endRecorder.setSystemTime(systemTime);
            endRecorder.setUpTime(upTime);


            // Adds to the existing total so that resumed intervals accumulate; the check above
            // already makes the span positive.
            last.addDuration(upTime - beginRecorder.getUpTime());
            // The report is queued one second after the session timeout, so a begin() that arrives
            // within the timeout can still resume the entry and cancel the report. A report that
            // is already pending keeps its earlier time.
            updateCache();
            //每次收到end，都需要考虑超时上报最新的这个聚合
            reportDelayed(0,
                    TrackerConfigImpl.getInstance().getSessionTimeoutMillis() + 1000L);
        }
    }

    /**
     * Queues the first live report and the first legacy report after the randomized delay;
     * reportDelayed skips both when tracking is off.
     */
    public void init() {
        reportDelayed(0, DELAY_REPORT_INIT);
        reportDelayed(2, DELAY_REPORT_INIT);

        //进程被杀时写入缓存
        KillProcessDispatcher.getInstance().register(this);

        LogUtil.d(TAG, "DurationEvent init");
    }

    /**
     * Drops the pending delayed write and writes at once, so the latest intervals reach the cache
     * before the process ends.
     */
    @Override
    public void onKillProcess() {
        mHandler.removeMessages(1);
        flush();
    }


    /**
     * Messages run one at a time on the EventDispatcher looper, so reports and delayed writes
     * never overlap on this thread.
     */
    private class DurationHandler extends Handler {

        DurationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reportLocked();

                    break;

                case 1:
                    flush();
                    break;

                case 2://兼容上次版本的上报
                    DurationEvent.this.tryReportLocked(true);
                    break;
                default:
                    LogUtil.w(TAG, "can't reach forever");
                    break;
            }
        }

        /**
         * Takes mLock and catches every throwable, so a failing report doesn't escape onto the
         * looper thread.
         */
        private void reportLocked() {
            synchronized (mLock) {
                try {
                    DurationEvent.this.tryReportLocked(false);
                } catch (Throwable throwable) {
                    JavaExceptionHandler.getInstance().handle(Thread.currentThread(), throwable, false);
                }
            }
        }
    }


    /**
     * Holder idiom: the singleton is built on the first getInstance() call, and building it reads
     * the cache and uses TrackerConfigImpl's context and EventDispatcher's looper.
     */
    private static class InstanceHolder {
        private static final DurationEvent INSTANCE = new DurationEvent();
    }

}
