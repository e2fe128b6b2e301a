/*
 * Turns an AsyncCall into a blocking call. await subscribes a Subscriber to the wrapped call and
 * then waits on a private lock until the subscriber stores a Response or the time runs out.
 * mWaiting tells the callback whether a thread is waiting and needs notify. An interrupt yields
 * error response -3 and a timeout yields -6, so await returns a non-null Response unless the call
 * itself delivered null.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.interfaces.SyncCall;
import com.vivo.vipc.databus.utils.BusUtil;

import app.pririrex.sdk.VipcLog;

/**
 * 同步请求包裹类
 */

public class SyncCallImp implements SyncCall {
    private static final String TAG =  "AsyncCallImp";
    private AsyncCall mRealCall;
    /**
     * Set only while await holds the lock around its wait; the callback notifies only when it is
     * true.
     */
    private volatile boolean mWaiting = false;
    private volatile Response mResponse;
    private Object mLock;
    /**
     * In milliseconds, as Object.wait takes them: ten seconds.
     */
    private static final long DEFAULT_TIME_OUT = 10000L;

    SyncCallImp(AsyncCall realCall) {
        this.mRealCall = realCall;
        mLock = new Object();
    }

    @Override
    public Response await() {
        return await(DEFAULT_TIME_OUT);
    }

    @Override
    public Response await(long time) {
        BusUtil.checkThread("can not call SyncCall#await() in UiThread");

        // A time of 0 passes the check, and Object.wait(0) waits with no limit until the response
        // arrives.
        if (time < 0) {
            throw new IllegalArgumentException("timeout < 0: " + time);
        }

        mRealCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                // The response is stored under the lock, so await either sees it before waiting
                // or is notified while waiting.
                synchronized (mLock) {
                    mResponse = response;
                    if (!mWaiting) {
                        return;
                    }
                    mLock.notify();
                }
            }
        });

        // The callback may already have run during onSubscribe, in which case no waiting is
        // needed.
        if (mResponse != null) {
            return mResponse;
        }

        synchronized (mLock) {
            VipcLog.logDebug(TAG, "lock await");
            try {
                mWaiting = true;
                //同步等待
                if (mResponse == null) {
                    mLock.wait(time);
                }
            } catch (InterruptedException e) {
                String msg = "lock InterruptedException " + e;
                VipcLog.logError(TAG, msg);
                mResponse = Response.obtainError(-3, msg);
            } finally {
                mWaiting = false;
                // Still null after a wait means the time ran out, or the call delivered no
                // response.
                if (mResponse == null) {
                    //超时
                    VipcLog.logError(TAG, "request time out");
                    mResponse = Response.obtainError(-6, "request time out");
                }
            }

        }

        VipcLog.logDebug(TAG, "await return");
        return mResponse;
    }
}
