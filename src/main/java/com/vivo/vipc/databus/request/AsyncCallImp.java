/*
 * Runs a Request asynchronously through a CallProxy built for each subscription. If the target
 * provider does not exist and the target package is not whitelisted, the subscriber gets
 * UNKNOW_TARGET_APP and the call listener gets status 1. Otherwise the proxy starts observing
 * replies and, unless the action is 2, sends the request on the IO executor.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;

import app.pririrex.sdk.VipcLog;

/**
 * 通过异步方式订阅回调远端操作结果
 */
public class AsyncCallImp implements AsyncCall {
    private static final String TAG = "AsyncCallImp";
    private Request mRequest;
    private CallProxy mProxy;

    AsyncCallImp(Request request) {
        this.mRequest = request;
    }

    @Override
    public void onSubscribe(Subscriber subscriber) {
        VipcLog.logDebug(TAG, "onSubscribe---" + " subscriber= " + subscriber);
        mProxy = new CallProxy(subscriber, mRequest) ;
        // Nothing has been registered on this path, so no unregister is needed.
        if (!mProxy.isProviderExist() && !mProxy.isWhiteList()) {
            mProxy.onCallErrorResponse(Response.Code.UNKNOW_TARGET_APP,
                    "can't not find target VipcProvider: " + mProxy.mTargetAuthority);
            mProxy.onCallStatus(1);

            return;
        }
        mProxy.register();
        // Action 2 only listens for notifications from the server, so it registers but never sends
        // a request.
        if (mRequest.getAction() == 2) {
            VipcLog.logDebug(TAG, "onSubscribe---" + " action= " + mRequest.getAction());
            mProxy.onCallStatus(2);

            return;
        }
        mProxy.execute();

    }

    @Override
    public void unSubscribe() {
        // mProxy is null until onSubscribe has run, so unSubscribe before that does nothing.
        if (mProxy != null) {
            mProxy.unRegister();
        }
    }

    public Request request() {
        return mRequest;
    }
}
