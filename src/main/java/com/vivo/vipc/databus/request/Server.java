/*
 * Base class for the serving side of a schema: subclasses supply the schema and turn each Param
 * into a Response, while a ServerProxy created in the constructor handles registration and
 * notification. getStorage returns BusConfig's default storage name, so BusConfig must be
 * initialised before it is called, and the provider package defaults to the app's own.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.IOnError;
import com.vivo.vipc.databus.utils.BusUtil;

import app.pririrex.sdk.VipcLog;

public abstract class Server implements IOnError {
    private static final String TAG = "Server";

    private ServerProxy mProxy;

    public Server() {
        mProxy = ServerProxy.create(this);
    }

    public final boolean register() {
        return mProxy.register();
    }

    public final void unRegister() {
        mProxy.unRegister();
    }

    public abstract String getSchema();


    public String getStorage() {
        return BusConfig.getDefaultStorageKey();
    }

    public String getContentProviderPkgName() {
        return BusUtil.pkgName();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        VipcLog.logError(TAG, "onError--" + "code=" + errorCode + " msg=" + errorMsg);
    }


    /**
     * Receives the Param decoded by the proxy; the returned Response is what the client reads back
     * from storage.
     */
    public abstract Response process(Param param);


    public final void notifyData(Response response) {
        // A null response is rejected here, before it reaches the proxy.
        BusUtil.checkNull(response, "response can not be null");
        mProxy.notifyData(response);
    }

    public final void notifyChange() {
        mProxy.notifyChange();
    }

}
