/*
 * Describes one bus call through a fluent builder. obtain fixes the provider package and schema,
 * action and body set the call type and payload, and asyncCall wraps the request in an
 * AsyncCallImp. Getters expose the fields to the call, and getStorage fills in the bus's default
 * storage key on first use. The package-private recycle drops the payload once the call is over.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;

import java.util.ArrayList;

/**
 * A call to the server of a schema in the package that owns the "<pkg>.vipc" provider.
 * Action 1 sends the body and takes the one reply; action 2 only listens to what the server
 * pushes; action 3 sends the body and keeps listening.
 */
public class Request {
    private final String mContentProviderPkgName;
    private final String mSchema;
    /**
     * Starts at 1, so a request built without action() is a one-reply send.
     */
    private int mAction = 1;
    private Body mBody;
    private Bundle mBundle;
    private String mStorage;
    private ArrayList<String> mWhiteList;
    private CallListener mCallListener;

    private Request(String contentProviderPkgName, String schema) {
        mContentProviderPkgName = contentProviderPkgName;
        mSchema = schema;
    }

    public static Request obtain(String contentProviderPkgName, String schema) {
        // Null or "" for either argument throws IllegalArgumentException before any Request
        // exists.
        BusUtil.checkString(contentProviderPkgName, "contentProviderPkgName can not be null");
        BusUtil.checkString(schema, "schema can not be null");
        return new Request(contentProviderPkgName, schema);
    }

    public Request action(int action) {
        mAction = action;
        return this;
    }

    public Request body(String body) {
        // A null string clears the body instead of reaching StringBody.create, which would throw
        // NullPointerException on null.
        mBody = body != null ? StringBody.create(body) : null;
        return this;
    }

    public Request body(Body body) {
        mBody = body;
        return this;
    }

    /**
     * Each call makes a new AsyncCallImp over this same Request object.
     */
    public AsyncCall asyncCall() {
        return new AsyncCallImp(this);
    }

    public String getContentProviderPkgName() {
        return mContentProviderPkgName;
    }

    public String getSchema() {
        return mSchema;
    }

    public int getAction() {
        return mAction;
    }

    public Body getBody() {
        return mBody;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * The storage the request is put into; the bus's default one.
     */
    public String getStorage() {
        // Filled once and kept; toString before the first getStorage call shows storage=null.
        if (mStorage == null) {
            mStorage = BusConfig.getDefaultStorageKey();
        }
        return mStorage;
    }

    public ArrayList<String> getWhiteList() {
        return mWhiteList;
    }

    public CallListener getCallListener() {
        return mCallListener;
    }

    /**
     * Drops the payload once the call is over.
     */
    void recycle() {
        // Package, schema and action are kept, so toString still describes the call after
        // recycling.
        mBody = null;
        mBundle = null;
    }

    @Override
    public String toString() {
        return "Request{pkg=" + mContentProviderPkgName + ", schema=" + mSchema + ", action=" + mAction
                + ", storage=" + mStorage + "}";
    }

    /**
     * Told of the call's progress: 1 failed to send, 2 sent (or listening).
     */
    public interface CallListener {
        void onCallStatus(int callStatus);
    }
}
