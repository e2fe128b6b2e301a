/*
 * Waits on a background task until reached() is called or a set time passes. timeout() stores the
 * duration in nanoseconds. watch() then starts a task on the calculate scheduler that waits on a
 * private lock, and reached() sets hasReached and wakes it. When the wait ends without hasReached,
 * callBack.timeout() runs; an interrupt calls callBack.error instead and skips timeout. timeout()
 * has to come before watch(): with the default 0 the wait has no limit and ends only through
 * reached().
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.BusConfig;

import app.pririrex.sdk.VipcLog;

/**
 * 超时检测类
 */

public class Timeout {
    private final String TAG = "AsyncCallImp";
    private long timeoutNanos;
    private Object lock = new Object();
    /**
     * Never reset, so once reached() is called, any later watch on this object skips its wait and
     * reports no timeout.
     */
    private boolean hasReached = false;

    /**
     * 这个接口告诉Timeout已被击中。
     */
    public void reached() {
        synchronized (lock) {
            hasReached = true;
            lock.notify();
        }
    }

    /**
     * 设置超时
     */
    public Timeout timeout(long timeoutNanos) {
        // Zero passes the check and means waiting without a limit.
        if (timeoutNanos < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeoutNanos);
        }
        // Example: 1,500,000 ns is split into a wait of 1 ms plus 500,000 ns.
        this.timeoutNanos = timeoutNanos;
        return this;
    }

    /**
     * 启动
     */
    public void watch(final CallBack callBack) {
        BusConfig.getScheduler().calculate()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            try {
                                // reached() called before this wait starts still counts, because
                                // hasReached is checked first and the wait is then skipped.
                                if (!hasReached) {
                                    // wait takes milliseconds plus the nanoseconds left over.
                                    lock.wait(timeoutNanos / 1000000L, (int) (timeoutNanos % 1000000L));
                                }
                            } catch (InterruptedException e) {
                                VipcLog.logError(TAG, "begin--- InterruptedException= " + e);
                                callBack.error(e);
                                return;
                            }
                        }
                        // Read after the lock is released; a reached() that arrives after the wait
                        // has ended still counts as not timed out.
                        if (hasReached) {
                            //不超时
                        } else {//超时
                            // Runs on the scheduler's thread, not the caller's.
                            callBack.timeout();
                        }
                    }
                });
    }

    /**
     * 回调接口
     */
    public interface CallBack {
        /**
         * 出现异常
         */
        void error(Exception e);

        /**
         * 超时
         */
        void timeout();
    }
}
