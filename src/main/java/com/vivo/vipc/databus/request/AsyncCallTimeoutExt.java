/*
 * Adds a time limit to an AsyncCall. onSubscribe arms a Timeout and then subscribes to the wrapped
 * call through an inner Subscriber, which calls reached() on each response before passing it on.
 * If the Timeout fires or reports an error, the wrapped call is unsubscribed and the caller's
 * subscriber gets a TIME_OUT or UNKNOW_ERROR response instead.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.BusUtil;

import app.pririrex.sdk.VipcLog;

public class AsyncCallTimeoutExt {
    private static final String TAG = "AsyncCallTimeoutExt";
    private AsyncCall mAsyncCall;

    AsyncCallTimeoutExt(AsyncCall asyncCall) {
        BusUtil.checkNull(asyncCall, "asyncCall is null");
        mAsyncCall = asyncCall;
    }

    public void unSubscribe() {
        mAsyncCall.unSubscribe();
    }

    public void onSubscribe(long timeout, final Subscriber subscriber) {
        // Zero is accepted and passed to Timeout unchanged; only negative values are rejected.
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        }
        final Timeout timeoutBucket = new Timeout();
        timeoutBucket.timeout(timeout);
        VipcLog.logDebug(TAG, "onSubscribe---" + " subscriber= " + subscriber);
        timeoutBucket.watch(new Timeout.CallBack() {
            @Override
            public void timeout() {
                // Unsubscribes first, so the proxy stops observing before the error response is
                // delivered.
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    // A null subscriber still gets the unsubscribe but is not told about the
                    // timeout.
                    subscriber.onResponse(Response.obtainError(Response.Code.TIME_OUT, "request timeout"));
                }
            }

            @Override
            public void error(Exception e) {
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    subscriber.onResponse(Response.obtainError(Response.Code.UNKNOW_ERROR, "unknow error :" + e));
                }
            }
        });
        mAsyncCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                // Marks the Timeout as reached before forwarding, so the outcome goes to the
                // caller's subscriber as a normal response.
                timeoutBucket.reached();
                if (subscriber != null) {
                    subscriber.onResponse(response);
                }
            }


        });
    }
}
