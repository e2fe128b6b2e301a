/*
 * Gives a client one entry point per target package for subscribing to, binding adapters to and
 * fetching data by schema. Each schema lazily gets its own NuwaAdapterManager. The manager is
 * created on first use, registered with LiveDataManager and cached in a map, and every public call
 * forwards to it. After dispose, every public method fails with NullPointerException, so an
 * instance cannot be reused.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.internal.livedata.LiveDataManager;
import com.vivo.vipc.internal.livedata.NuwaAdapterManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import app.pririrex.sdk.VipcLog;

public final class LiveDataConsumer {
    private static final String TAG = "LiveDataConsumer";
    private final String mTargetPkgName;
    /**
     * Cache from schema to manager; dispose sets it to null, and getSchemaLiveDataConsumer treats
     * that as the disposed marker.
     */
    private HashMap<String, NuwaAdapterManager> schemeConsuerrMap = new HashMap<>();
    private Context mContext;
    private ConsumerManager manager;

    private LiveDataConsumer(Context context, ConsumerManager consumerManager, String targetPkgName) {
        mTargetPkgName = targetPkgName;
        manager = consumerManager;
        mContext = context;
    }

    public static LiveDataConsumer create(Context context, String targetPkgName) {
        // getInstance runs before context is checked, so a null context reaches it first.
        ConsumerManager consumerManager = ConsumerManager.getInstance(context);
        if (consumerManager == null || context == null) {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(targetPkgName)) {
            throw new RuntimeException("targetPkgName is empty!");
        }
        return new LiveDataConsumer(context, consumerManager, targetPkgName);
    }

    private NuwaAdapterManager getSchemaLiveDataConsumer(String schema) {
        HashMap<String, NuwaAdapterManager> schemeConsuerrMap = this.schemeConsuerrMap;
        // The field is read into a local before locking; a dispose that nulls it after this read
        // is still caught by the mContext check inside the lock.
        Objects.requireNonNull(schemeConsuerrMap, "may be LiveDataConsumer is dispose!!!");

        synchronized (LiveDataConsumer.this) {
            if (this.mContext == null) {
                throw new NullPointerException(" LiveDataConsumer is dispose!!!");
            }
            NuwaAdapterManager manager = schemeConsuerrMap.get(schema);
            // Creation and registration happen under the lock, so two threads asking for the same
            // new schema share one manager instead of registering two.
            if (manager == null) {
                VipcLog.logDebug(TAG, "create SchemaLiveDataConsumer()");
                manager = new NuwaAdapterManager(schema, mContext, mTargetPkgName);
                LiveDataManager.getInstance().registerConsumer(mContext, manager);
                schemeConsuerrMap.put(schema, manager);
            }
            return manager;
        }
    }

    public void addChangeListener(String schema, LiveData.ChangedListener l) {
        NuwaAdapterManager temp = getSchemaLiveDataConsumer(schema);
        temp.addChangedListener(l);
    }

    public void bindNuwaAdpater(String schema, int acceptCmd, NuwaAdapter bindAdapter) {
        // The accepted command is set before the adapter is added, so it never sits in a manager
        // with a null command, which accept() treats as matching nothing.
        bindAdapter.setCmd(acceptCmd);
        getSchemaLiveDataConsumer(schema).addAdapter(bindAdapter);
    }

    public void dispose() {
        HashMap<String, NuwaAdapterManager> _schemeConsuerrMap = schemeConsuerrMap;

        // Fields are cleared under the same lock that getSchemaLiveDataConsumer uses, while the
        // managers are disposed afterwards outside it, through the map reference captured above.
        synchronized (LiveDataConsumer.this) {
            schemeConsuerrMap = null;
            mContext = null;
            manager = null;
        }
        if (_schemeConsuerrMap != null) {
            Iterator<NuwaAdapterManager> it = _schemeConsuerrMap.values().iterator();
            while (it.hasNext()) {
                NuwaAdapterManager temp = it.next();
                temp.dispose();
            }
            _schemeConsuerrMap.clear();
        }
    }

    public void fetchData(FetchRequest request, LiveData.GetListener listener) {
        if (TextUtils.isEmpty(request.getSchema())) {
            throw new RuntimeException("fetch schema not allow empty.");
        }
        // A timeout of 0 or below is rejected; the two shorter overloads skip these checks and
        // always pass 5000 ms.
        if (request.getFetchTimeout() < 1) {
            throw new RuntimeException("fetch timeout must be > 0");
        }

        getSchemaLiveDataConsumer(request.getSchema()).fetchData(request.getCmd(), request
                .getParmas(), request.getFetchTimeout(), listener);
    }

    public void fetchData(String schema, int cmd, ContentValues values, LiveData.GetListener listener) {
        getSchemaLiveDataConsumer(schema).fetchData(cmd, values, 5 * 1000L, listener);
    }

    public void fetchData(String schema, int cmd, LiveData.GetListener listener) {
        getSchemaLiveDataConsumer(schema).fetchData(cmd, null, 5 * 1000L, listener);
    }

    public void removeChangeListener(String schema, LiveData.ChangedListener l) {
        getSchemaLiveDataConsumer(schema).removeChangedListener(l);
    }

    public void unbindNuwaAdapter(String schema, NuwaAdapter bindAdapter) {
        getSchemaLiveDataConsumer(schema).removeAdapter(bindAdapter);
    }

    public void updateJaldeFen(String schema, int cmd) {
        getSchemaLiveDataConsumer(schema).notifyLiveData(cmd);
    }

    public void updateJaldeFen(String schema, int cmd, ContentValues values) {
        getSchemaLiveDataConsumer(schema).notifyLiveDataWithValues(cmd, values);
    }
}
