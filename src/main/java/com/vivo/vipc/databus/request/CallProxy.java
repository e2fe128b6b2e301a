/*
 * Client side of one bus request: a ContentObserver on a client URI built from the target
 * package's ".vipc" authority and the request schema. run, executed on the scheduler's IO
 * executor, stores the parcelled request parameters in the configured Storage under a new random
 * keyword and notifies a server URI that carries schema, storage, keyword and this proxy's sign.
 * Replies come back as changes on the client URI; onChange checks their query parameters and,
 * depending on the notify action and the request action, reruns the request or reads a Response
 * from storage in onReceive. register must precede any reply, and unRegister stops observing and
 * recycles the request.
 */
package com.vivo.vipc.databus.request;

import android.annotation.SuppressLint;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.interfaces.Bus;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.ArrayList;
import java.util.HashMap;

import app.pririrex.sdk.VipcLog;

public class CallProxy extends ContentObserver implements Bus, Runnable {
    private static final String TAG = "CallProxy";
    /**
     * Target package name plus ".vipc"; used for the provider existence check, the storage writes
     * and both URIs.
     */
    protected String mTargetAuthority;
    private Subscriber mSubscriber;
    private Request mRequest;
    private int mAction;
    private Uri mClientUri;
    private UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    CallProxy(Subscriber subscriber, Request request) {
        // With no Handler, onChange runs on whatever thread delivers the notification; storage
        // reads and writes are handed to the IO executor.
        super(null);
        // The default subscriber means onResponse can be called without null checks everywhere.
        this.mSubscriber = subscriber == null ? Subscriber.Default() : subscriber;
        this.mRequest = request;
        // Fixed for the life of this proxy and sent with every request, so RETURN_DATA replies
        // meant for another proxy on the same client URI are refused.
        this.mSign = BusUtil.getRandomStr(mRequest.getSchema());
        this.mAction = request.getAction();
        String authority = request.getContentProviderPkgName() + ".vipc";
        mTargetAuthority = authority;
        mClientUri = BusUtil.build(authority, request.getSchema(), "data_bus_client")
                .build();

        // Only the exact client authority and path give match code 1; query parameters are not
        // part of the match, so replies carry their fields there.
        mMatcher.addURI(mClientUri.getAuthority(), mClientUri.getPath(), 1);
        VipcLog.logDebug(TAG, "init---" + "mClientUri:" + mClientUri);
    }

    void execute() {
        BusConfig.getScheduler().io().execute(this);
    }

    public boolean isProviderExist(){
        return VipcDbConstants.checkProviderExist(BusConfig.getApplicationContext(), mTargetAuthority);
    }

    /**
     * A null whitelist counts as not whitelisted.
     */
    public boolean isWhiteList() {
        ArrayList<String> whiteList = mRequest.getWhiteList();
        if (whiteList != null) {
            return whiteList.contains(mRequest.getContentProviderPkgName());
        }
        return false;
    }
    public void onCallErrorResponse(int errorCode, String errorMsg) {
        VipcLog.logDebug(TAG, "process--" + " errorMsg= " + errorMsg);
        mSubscriber.onResponse(Response.obtainError(errorCode, errorMsg));
    }

    /**
     * Status 1 is reported after a failure, and status 2 after the request is sent or an action-2
     * listener is registered.
     */
    public void onCallStatus(int callStatus) {
        if (mRequest.getCallListener() == null) {
            return;
        }
        mRequest.getCallListener().onCallStatus(callStatus);
    }


    /**
     * Bundles a fixed version entry, the body bytes (null when there is no body) and the request's
     * Bundle into one Param.
     */
    private Param getParam(Request request) {
        HashMap<String, String> extraHashMap = new HashMap<>();
        extraHashMap.put("version", "bus/1.0.0");
        Body bodyData = request.getBody();
        return Param.obtain(extraHashMap, bodyData != null ? bodyData.data() : null, request.getBundle());
    }

    private String mSign = null;

    /**
     * TextUtils.equals treats two nulls as equal, but onChange rejects an empty sign before
     * reaching this check.
     */
    private boolean isMatch(String targetSign) {
        return TextUtils.equals(targetSign, mSign);

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Drops notifications for any URI other than this proxy's client URI.
        int match = mMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return;
        }
        String authority = uri.getAuthority();
        final String schema = uri.getQueryParameter("schema");
        String notifyAction = uri.getQueryParameter("action");
        String targetSign = uri.getQueryParameter("sign");
        final String storage = uri.getQueryParameter("storage");
        final String keyword = uri.getQueryParameter("keyword");

        VipcLog.logDebug(TAG, "onChange---"
                + "authority:" + authority
                + ",schema:" + schema
                + ",targetSign:" + targetSign
                + ",notifyAction:" + notifyAction
                + ",keyword:" + keyword
                + " ,storage:" + storage);


        // Each missing parameter only logs and returns, so the subscriber gets no response for a
        // malformed notification.
        if (TextUtils.isEmpty(schema)) {
            VipcLog.logError(TAG, "onChange---error schema");
            return;
        }
        if (TextUtils.isEmpty(targetSign)) {
            VipcLog.logError(TAG, "onChange--- error targetSign");
            return;
        }
        if (TextUtils.isEmpty(notifyAction)) {
            VipcLog.logError(TAG, "onChange--- error notifyAction");
            return;
        }
        if (TextUtils.isEmpty(storage)) {
            VipcLog.logError(TAG, "onChange--- error storage");
            return;
        }
        // Storage key for the reply: the keyword parameter if present, otherwise the sign; for
        // example sign=abc with no keyword leads to take(authority, schema, "abc").
        final String key = TextUtils.isEmpty(keyword) ? targetSign : keyword;
        if (TextUtils.equals(notifyAction, "NOTIFY_ONLY")) {
            // Action 1 is a single request-reply exchange, so broadcast notifications are ignored.
            if (mAction == 1) {
                return;
            }
            // NOTIFY_ONLY makes actions 2 and 3 send the request again, which stores new
            // parameters and notifies the server once more.
            if (mAction == 2 || mAction == 3) {
                VipcLog.logDebug(TAG, "onChange---NOTIFY_ONLY:ready proceed");
                execute();
            }
        } else if (TextUtils.equals(notifyAction, "NOTIFY_DATA")) {
            if (mAction == 1) {
                return;
            }
            // NOTIFY_DATA skips the sign check, so every action-2 or action-3 proxy on this URI
            // reads the same data.
            if (mAction == 2 || mAction == 3) {
                VipcLog.logDebug(TAG, "onChange---NOTIFY_DATA--onReceive");
                onReceive(storage, authority, schema, key);
            }
        } else {
            // Only a reply carrying this proxy's own sign is accepted.
            if (TextUtils.equals(notifyAction, "RETURN_DATA") && isMatch(targetSign)) {
                VipcLog.logDebug(TAG, "onReceive---"
                        + "authority:" + authority
                        + ",schema:" + schema
                        + ",targetSign:" + targetSign
                        + ",notifyAction:" + notifyAction);
                onReceive(storage, authority, schema, key);
                // An action-1 proxy stops observing after its one reply; the storage read in
                // onReceive runs later on the IO executor and does not use the request.
                if (mAction == 1) {
                    unRegister();
                }

            } else {
                VipcLog.logDebug(TAG, "onChange---" + "refuse--mSign=" + mSign + ", targetSign=" + targetSign);
            }
        }

    }


    /**
     * Looks up the storage named in the notification, not the request's storage. A missing
     * storage, missing bytes or an unreadable Response each become a TAKE_DATA_ERROR for the
     * subscriber.
     */
    private void onReceive(final String storage, final String authority, final String schema, final String keyword) {
        BusConfig.getScheduler().io().execute(new Runnable() {
            @Override
            public void run() {

                Storage realStorage = BusConfig.getStorage(storage);
                if (realStorage == null) {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR, "onReceive--Schema=" + schema + " storage " + storage + " not found");
                    return;
                }
                byte[] resultData = realStorage.take(authority, schema, keyword);
                if (resultData == null) {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR, "onReceive resultData=null--"
                            + "storage=" + storage
                            + " authority=" + authority
                            + " schema=" + schema
                            + " keyword=" + keyword);
                    return;
                }

                Response response = (Response) ParcelHelp.getParcelable(Response.class, resultData);
                if (response == null) {
                    onCallErrorResponse(Response.Code.TAKE_DATA_ERROR, "onReceive response = null" + storage
                            + " authority=" + authority
                            + " schema=" + schema
                            + " keyword=" + keyword);
                    return;
                }
                mSubscriber.onResponse(response);
            }
        });

    }

    public void register() {
        // Observes only the exact client URI (descendants are not included), which matches what
        // mMatcher accepts.
        BusConfig.registerContentObserver(mClientUri, false, this);
        VipcLog.logDebug(TAG, "register---" + "mClientUri:" + mClientUri);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void run() {
        VipcLog.logDebug(TAG, "process-- mRequest=" + mRequest);

        // A storage name not configured in BusConfig fails at once, with status 1 and no server
        // notification.
        Storage realStorage = BusConfig.getStorage(mRequest.getStorage());
        if (realStorage == null) {
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR, "Schema=" + mRequest.getSchema() + " can't not find realStorage" + mRequest.getStorage());
            onCallStatus(1);
            return;
        }
        Param param = getParam(mRequest);
        Bundle bundle = param.getBundle();
        byte[] extraParam = null;
        // If parcelling throws, extraParam stays null and the Bundle is stored with putComplex
        // instead of put.
        try {
            extraParam = ParcelHelp.parcelData(param);
            param.recycle();
        } catch (Exception e) {
            VipcLog.logError(TAG, "run exception=" + e.getMessage());
        }
        // A new keyword on each run, so a request resent after NOTIFY_ONLY is stored under a
        // different key while mSign stays the same.
        String keyword = BusUtil.getRandomStr(mRequest.getSchema());
        boolean result;
        if (extraParam != null) {
            result = realStorage.put(mTargetAuthority, mRequest.getSchema(), keyword, extraParam);
        } else {
            result = realStorage.putComplex(mTargetAuthority, mRequest.getSchema(), keyword, bundle);
        }
        // A failed write stops here, so the server is never woken for data it could not find.
        if (!result) {
            onCallErrorResponse(Response.Code.PUT_DATA_ERROR, "Schema=" + mRequest.getSchema() + ", storage=" + mRequest.getStorage() + ", result=" + result);
            onCallStatus(1);
            return;
        }
        // 创建唤醒服务端代码的uri
        Uri serverUri = BusUtil.build(mTargetAuthority, mRequest.getSchema(), "data_bus_server")
                .appendQueryParameter("schema", mRequest.getSchema())
                .appendQueryParameter("storage", mRequest.getStorage())
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("sign", mSign)
                .build();
        VipcLog.logDebug(TAG, "proceed---" + "serverUri=" + serverUri);
        // Status 2 means the request has been handed to the server, not that a reply has arrived.
        BusConfig.notifyChange(BusConfig.getApplicationContext(), serverUri);
        onCallStatus(2);
    }

    /**
     * Used for unsubscribe and after a single action-1 reply; it also recycles mRequest.
     */
    void unRegister() {
        BusConfig.unregisterContentObserver(this);
        mRequest.recycle();
    }


}
