package app.pririrex.sdk;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * Reposts a runnable on a handler with growing, randomised delays and counts the retries
 * scheduled. start posts the first attempt after the base delay. The runnable itself calls
 * hasRetriesLeft and scheduleRetry when it fails, and stop cancels any pending post.
 */
public class ExponentialBackoff {
    private static final String TAG = "ExponentialBackoff";
    private static final long INITIAL_DELAY = TimeUnit.SECONDS.toMillis(5);
    private static final long MEDIUM_DELAY = TimeUnit.MINUTES.toMillis(5);
    private static final long DEFAULT_DELAY = INITIAL_DELAY;
    public static final long MAX_DELAY = TimeUnit.MINUTES.toMillis(60);
    private final long baseDelay;
    private final long maxDelay;
    private final int mMaximumBackoffs;

    private final int multiplier;
    private Handler handler;
    private Runnable runnable;
    private long delay;
    private int retryCounter = 0;

    public ExponentialBackoff(long baseDelay, long maxDelay, int multiplier, int maximumBackoffs, Handler handler, Runnable runnable) {
        this.baseDelay = baseDelay;
        this.maxDelay = maxDelay;
        this.multiplier = multiplier;
        this.handler = handler;
        this.runnable = runnable;
        this.mMaximumBackoffs = maximumBackoffs;
    }

    public static ExponentialBackoff create(Handler handler, Runnable runnable, long maxDelay, int maximumBackoffs) {
        return new ExponentialBackoff(INITIAL_DELAY, maxDelay, 2, maximumBackoffs, handler, runnable);
    }

    public boolean hasRetriesLeft() {
        VipcLog.logDebug(TAG, "isInRange: mRetryCounter=" + this.retryCounter + ",mMaximumBackoffs=" + this.mMaximumBackoffs);
        // A limit of -2 means unlimited retries. With a limit of 3, counts 0, 1 and 2 pass, so
        // three retries follow the first attempt.
        boolean result = this.retryCounter < this.mMaximumBackoffs || this.mMaximumBackoffs == -2;
        VipcLog.logDebug(TAG, "isInRange:" + result);
        return result;
    }

    public void scheduleRetry() {
        this.retryCounter++;
        //在这之间受随机系数影响，但是最终的总指数增长按multiplier倍进行增长
        delay = (long) (Math.min(this.maxDelay, (long) (baseDelay * Math.pow(multiplier, retryCounter))) * (Math.random()/*[0, 1.0)*/ + 1.0) / 2);
        VipcLog.logDebug(TAG, "notifyFailed: delay=" + this.delay);
        // Removing first keeps at most one pending post of this runnable.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    public void recycle() {
        VipcLog.logDebug(TAG, "recycle");
        if (this.runnable != null) {
            this.runnable = null;
        }
        if (this.handler != null) {
            this.handler = null;
        }
    }

    public void start() {
        retryCounter = 0;
        delay = baseDelay;

        handler.removeCallbacks(runnable);
        VipcLog.logDebug(TAG, "start: delay=" + delay);
        handler.postDelayed(runnable, delay);
    }

    /**
     * This uses the handler with no null check, so it must run before recycle.
     */
    public void stop() {
        VipcLog.logDebug(TAG,  "stop");
        retryCounter = 0;
        handler.removeCallbacks(runnable);
    }
}
