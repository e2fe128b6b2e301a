/*
 * Gives today's date as an eight-digit yyyyMMdd string. Once startDateCheck has run, it also polls
 * the date every ten minutes on HandlerManager's looper. When the polled date differs from the
 * last one seen, every registered AnotherDayListener is told the new date.
 */
package com.vivo.vcodeimpl.date;

import android.os.Handler;

import com.vivo.vcodeimpl.core.HandlerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Today's date (yyyyMMdd), and a check every ten minutes that tells the listeners when it has
 * changed.
 */
public final class DateManager {
    /**
     * 10 * 60 * 1000 = 600000 ms between checks, so a change of day is noticed up to ten minutes
     * late.
     */
    private static final long CHECK_INTERVAL = 10 * 60 * 1000L;
    private static final DateManager INSTANCE = new DateManager();
    private final CopyOnWriteArrayList<AnotherDayListener> mListeners = new CopyOnWriteArrayList<>();
    private Handler mHandler;
    private String mLastDate;

    /**
     * Runs on the handler's looper and reposts itself after every check, so once started the
     * polling keeps going.
     */
    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkDate();
            mHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private DateManager() {
    }

    public static DateManager getInstance() {
        return INSTANCE;
    }

    public String getToday() {
        // Builds a new formatter on every call, because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public void addListener(AnotherDayListener listener) {
        // addIfAbsent ignores a listener that is already present, so registering twice still gives
        // one callback per change.
        mListeners.addIfAbsent(listener);
    }

    public void registerListener(AnotherDayListener listener) {
        addListener(listener);
    }

    public void removeListener(AnotherDayListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Synchronized and guarded by mHandler, so only the first call records the starting date and
     * posts the check.
     */
    public synchronized void startDateCheck() {
        if (mHandler != null) {
            return;
        }
        mLastDate = getToday();
        mHandler = new Handler(HandlerManager.getInstance().getLooper());
        mHandler.postDelayed(mCheck, CHECK_INTERVAL);
    }

    void checkDate() {
        String today = getToday();
        // Listeners hear only of real changes, and mLastDate is updated before they are called.
        if (!today.equals(mLastDate)) {
            mLastDate = today;
            for (AnotherDayListener listener : mListeners) {
                listener.onAnotherDay(today);
            }
        }
    }
}
