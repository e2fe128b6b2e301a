/*
 * Serves cross-process requests that arrive as content-change notifications. It observes a server
 * URI built from the provider package name with ".vipc" appended, the schema and
 * "data_bus_server". onChange filters and validates the URI's query parameters. onReceive then, on
 * the io scheduler, takes the request from the named Storage, version-checks it, hands it to
 * Server.process, stores the parcelled Response and notifies a client URI with action RETURN_DATA.
 * notifyData and notifyChange push unrequested data or a bare signal through the same client URI
 * scheme; register must succeed before any request is observed.
 */
package com.vivo.vipc.databus.request;

import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;

import app.pririrex.sdk.VipcLog;

public class ServerProxy extends ContentObserver implements Bus {
    private static final String TAG = "ServerProxy";

    private Server mServer;
    private String mSchema;
    private String mStorageKey;
    private Uri serverUri;

    private String mTargetAuthority;
    /**
     * Holds only the server URI under code 1, so onChange can drop notifications for any other
     * authority or path.
     */
    private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private ServerProxy(Server server) {
        // A null Handler makes onChange run directly on the thread that delivers the notification
        // instead of being posted to a looper.
        super(null);
        this.mServer = server;
        this.mSchema = server.getSchema();
        BusUtil.checkString(mSchema, "the schema of server can not be null");
        mStorageKey = server.getStorage();
        BusUtil.checkString(mStorageKey, "the storage of server can not be null");
        String remoteModuleName = server.getContentProviderPkgName();
        BusUtil.checkString(remoteModuleName, "contentProviderPkgName can not be null");

        // A package "com.example.app" gives the authority "com.example.app.vipc", which register
        // also checks for an installed provider.
        mTargetAuthority = remoteModuleName + ".vipc";

        serverUri = BusUtil
                .build(mTargetAuthority, mSchema, "data_bus_server").build();
        // UriMatcher compares only authority and path, so request URIs that carry query parameters
        // still match code 1.
        mMatcher.addURI(serverUri.getAuthority(), serverUri.getPath(), 1);

        VipcLog.logDebug(TAG, "init--serverUri=" + serverUri);
    }

    /**
     * 构建Uri
     */
    private Uri buildClientUri(String schema, String sign, String keyword, String authority, String action){
        // The storage parameter is always this server's own storage key, because replies and
        // pushed data are written there whatever storage the request came from.
        return BusUtil.build(authority, schema, "data_bus_client")
                .appendQueryParameter("schema", schema)
                .appendQueryParameter("action", action)
                .appendQueryParameter("storage", mStorageKey)
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("sign", sign).build();
    }

    /**
     * The null check runs before the constructor, which dereferences server on its first
     * statement.
     */
    public static ServerProxy create(Server server) {
        BusUtil.checkNull(server, "server can not be null");
        return new ServerProxy(server);
    }

    /**
     * Only a "version" header exactly equal to "bus/1.0.0" reaches Server.process; a missing
     * header compares as unequal. That case returns an error response (-4) instead of throwing, so
     * the client still receives a reply.
     */
    private Response proceed(Param param) {
        Response response;
        String clientVersion = param.getHeaders().get("version");
        if (!TextUtils.equals(clientVersion, "bus/1.0.0")) {
            //版本不兼容
            String msg = "Version incompatible : clientVersion=" + clientVersion
                    + ",serverVersion=" + "bus/1.0.0";
            VipcLog.logError(TAG, "process---" + msg);
            response = Response.obtainError(-4, msg);
        } else {
            response = mServer.process(param);
            BusUtil.checkNull(response, "the schema:" + mSchema
                    + " of Server's method " + "process can not return a null response");
            // The param is recycled only after process has returned, so it must not be used
            // afterwards; the version-error branch does not recycle it.
            param.recycle();
        }
        return response;
    }

    /**
     * Nothing is stored, so the client gets only the notification; the random sign doubles as the
     * keyword.
     */
    public final void notifyChange() {
        String schema = this.mSchema;
        String sign = BusUtil.getRandomStr(schema);

        Uri uri = buildClientUri(schema, sign, sign, serverUri.getAuthority(), "NOTIFY_ONLY");

        BusConfig.notifyChange(BusConfig.getApplicationContext(), uri);
    }

    /**
     * The response is stored before the notification is sent, so a client reacting to the URI can
     * already take it under the sign. A missing storage or a failed put reports -7 through onError
     * and sends no notification.
     */
    public final void notifyData(Response response) {
        String schema = this.mSchema;
        byte[] data = ParcelHelp.parcelData(response);
        String sign = BusUtil.getRandomStr(schema);

        String authority = serverUri.getAuthority();

        //存入Storage
        Storage storage = BusConfig.getStorage(mStorageKey);
        if (storage == null) {
            String msg = "notifyData--Schema=" + mSchema + ", storage= " + mStorageKey
                    + ", key=" + mStorageKey + " not found";
            VipcLog.logError(TAG, msg);
            mServer.onError(-7, msg);
            return;
        }
        // The same sign is later passed as the URI keyword, which is the key the client reads this
        // entry back with.
        boolean result = storage.put(authority, schema, sign, data);

        String msg = "notifyData--Schema=" + mSchema + ", Storage=" + mStorageKey
                + ", result=" + result;
        VipcLog.logDebug(TAG, msg);

        if (!result) {
            mServer.onError(-7, msg);
            return;
        }
        Uri resultUri = buildClientUri(schema, sign, sign, authority, "NOTIFY_DATA");
        BusConfig.notifyChange(BusConfig.getApplicationContext(), resultUri);
    }

    /**
     * Runs for every change under the registered URI; anything that fails the matcher or lacks
     * schema, sign or storage is logged and dropped without calling the server.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        VipcLog.logDebug(TAG, "onChange---uri=" + uri);

        if (mMatcher.match(uri) == UriMatcher.NO_MATCH) {
            return;
        }

        String authority = uri.getAuthority();

        String schema = uri.getQueryParameter("schema");
        String fromSign = uri.getQueryParameter("sign");
        String storageKey = uri.getQueryParameter("storage");
        String keyword = uri.getQueryParameter("keyword");

        VipcLog.logDebug(TAG, "onChange---authority:" + authority + ",schema:"
                + schema + ",fromSign:" + fromSign + ",keyword:" + keyword + ",storage:" + storageKey);

        if (TextUtils.isEmpty(schema)) {
            VipcLog.logError(TAG, "onChange--Schema=" + mSchema + "--error schema");
            return;
        }

        if (TextUtils.isEmpty(fromSign)) {
            VipcLog.logError(TAG, "onChange--Schema=" + mSchema + "-- error fromSign");
            return;
        }

        if (TextUtils.isEmpty(storageKey)) {
            VipcLog.logError(TAG, "onChange--Schema=" + mSchema + "-- error storage");
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            keyword = fromSign; //如果对方没给该字段赋予值，default赋值成Sign
        }

        onReceive(storageKey, authority, schema, fromSign, keyword);
    }

    /**
     * All storage access and Server.process run on the io executor, so the thread delivering
     * onChange is not blocked. Every failure after the request is accepted is reported through
     * mServer.onError and produces no client notification.
     */
    public void onReceive(final String storageKey, final String authority, final String schema,
                          final String fromSign, final String targetKeyword) {
        BusConfig.getScheduler()
                .io()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        Storage storage = BusConfig.getStorage(storageKey);
                        if (storage == null) {
                            String msg = "onReceive--Schema=" + schema + " storage "
                                    + storageKey + " not found";
                            VipcLog.logError(TAG, msg);

                            mServer.onError(-5, msg);
                            return;
                        }

                        // The request is looked up by keyword, not sign, so a client can store it
                        // under a key different from its sign.
                        byte[] resultData = storage.take(authority, schema, targetKeyword);
                        VipcLog.logDebug(TAG, "onReceive resultData=" + resultData);

                        Bundle complexData = null;
                        // Byte data takes priority; the complex Bundle is taken only when no byte
                        // data is stored under the keyword.
                        if (resultData == null) {
                            complexData = storage.takeComplex(authority, schema, targetKeyword);
                            if (complexData == null) {
                                String info = "onReceive--resultData=null&&complexData=null " +
                                        " storage=" + storageKey
                                        + " authority=" + authority
                                        + " schema=" + schema
                                        + " keyword=" + targetKeyword;
                                VipcLog.logError(TAG, info);
                                mServer.onError(-5, info);
                                return;
                            }
                        }

                        Param param = null;
                        if (resultData != null) {
                            param = (Param) ParcelHelp.getParcelable(Param.class, resultData);
                        }

                        VipcLog.logDebug(TAG, "onReceive param=" + param + ", complexData=" + complexData);

                        //兼容大数据的通信
                        if (param == null && complexData != null) {
                            // A Bundle-only request has no headers, so the supported version is
                            // filled in here to get past the check in proceed; the Param has no
                            // byte body.
                            HashMap<String, String> header = new HashMap<String, String>();
                            header.put("version", "bus/1.0.0");

                            param = Param.obtain(header, null, complexData);
                        }
                        // Reached when the stored bytes could not be turned back into a Param.
                        if (param == null) {
                            String info = "onReceive--take param error: param=" + param +
                                    "  authority=" + authority
                                    + " schema=" + schema
                                    + " targetKeyword=" + targetKeyword;
                            VipcLog.logError(TAG, info);
                            mServer.onError(-5, info);
                            return;
                        }

                        // A version-error response from proceed is stored and returned like any
                        // other reply.
                        byte[] data = ParcelHelp.parcelData(proceed(param));

                        Storage s = BusConfig.getStorage(mStorageKey);
                        if (s == null) {
                            String msg = "onReceive--Schema=" + mSchema + "--storage :"
                                    + mStorageKey + " not found";
                            VipcLog.logError(TAG, msg);
                            mServer.onError(-7, msg);
                            return;
                        }

                        // Example: sign "s1" with no keyword arrives as keyword "s1", so the reply
                        // is stored under "s1". With sign "s1" and keyword "k1" the reply gets a
                        // new random sign instead.
                        String sign = fromSign;
                        if (!TextUtils.equals(sign, targetKeyword)) {
                            sign = BusUtil.getRandomStr(schema);
                        }
                        boolean result = s.put(authority, schema, sign, data);
                        String msg = "onReceive--Schema=" + mSchema + "--Storage=" + mStorageKey
                                + ", result=" + result;
                        VipcLog.logDebug(TAG, msg);
                        if (!result) {
                            mServer.onError(-7, msg);
                            return;
                        }

                        // The sign parameter stays fromSign so the client can pair the reply with
                        // its request, while keyword is the key the reply was stored under.
                        Uri resultUri = buildClientUri(schema, fromSign, sign, authority, "RETURN_DATA");
                        BusConfig.notifyChange(BusConfig.getApplicationContext(), resultUri);
                    }
                });
    }

    /**
     * Returns false without registering when no provider answers to the target authority, so
     * onChange will never fire.
     */
    public final boolean register() {
        boolean ret = VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(), mTargetAuthority);
        if (!ret) {
            VipcLog.logDebug(TAG, "register--fail:can't not find target VipcProvider: " + mTargetAuthority);
            return false;
        }

        // Registered without descendants; onChange still filters each URI through mMatcher.
        BusConfig.registerContentObserver(serverUri, false, this);

        VipcLog.logDebug(TAG, "register--serverUri=" + serverUri);
        return true;

    }

    /**
     * After this no further requests are observed; calls already handed to the io executor still
     * run.
     */
    public final void unRegister() {
        BusConfig.unregisterContentObserver(this);
        VipcLog.logDebug(TAG, "unRegister--serverUri=" + serverUri);
    }

}
