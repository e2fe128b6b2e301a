/*
 * Adds NuwaAdapter fan-out on top of BaseLiveDataManager. The constructor registers one
 * ListenerBridge with the base class. Both get results and change events pass through it to
 * dispatchChanged, which copies the adapter list under its lock. It then calls onChanged on each
 * adapter whose accept returns true for the cmd. notifyLiveData requests data from the base class
 * with that same bridge as the receiver, so the results reach the adapters. destroy clears the
 * list and sets it to null.
 */
package com.vivo.vipc.internal.livedata;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.NuwaAdapter;

import java.util.ArrayList;

/**
 * Keeps a list of NuwaAdapters and forwards LiveData changes to those that accept the cmd.
 */
public class NuwaAdapterManager extends BaseLiveDataManager {
    private ListenerBridge changeListener;

    private ArrayList<NuwaAdapter> adapters = new ArrayList<>();

    public NuwaAdapterManager(String tag, Context context, String packageName) {
        super(tag, context, packageName);
        changeListener = new ListenerBridge();
        addListener(changeListener);
    }

    private class ListenerBridge implements LiveData.GetListener, LiveData.ChangedListener {
        @Override
        public void onGet(boolean success, LiveData livedata) {
            // The success flag is not checked, and the cmd is read from the LiveData itself.
            dispatchChanged(livedata.getCmd(), livedata);
        }
        @Override
        public void onChanged(int cmd, LiveData livedata) {
            dispatchChanged(cmd, livedata);
        }
    };

    // 把 LiveData 变化分发给接受该 cmd 的 Adapter
    private void dispatchChanged(int cmd, LiveData livedata) {
        NuwaAdapter[] adapterArray;
        ArrayList<NuwaAdapter> list = adapters;
        if (list == null) {
            return;
        }
        synchronized (list) {
            // Adapters are called on a snapshot taken outside the lock. Callbacks can therefore
            // add or remove adapters without causing a ConcurrentModificationException.
            adapterArray = list.toArray(new NuwaAdapter[list.size()]);
        }

        if (adapterArray == null) {
            return;
        }

        for (NuwaAdapter adapter : adapterArray) {
            if (adapter != null && adapter.accept(cmd)) {
                adapter.onChanged(cmd, livedata);
            }
        }
    }

    @Override
    public void destroy() {
        // The list is set to null after destroy, so addAdapter or removeAdapter after this throws
        // NullPointerException on synchronized; a dispatch after this returns early.
        if (adapters != null) {
            synchronized (adapters) {
                adapters.clear();
                adapters = null;
            }
        }
        removeListener(changeListener);
        changeListener = null;
        super.destroy();
    }

    public void addChangedListener(LiveData.ChangedListener listener) {
        addListener(listener);
    }

    public void addAdapter(NuwaAdapter adapter) {
        synchronized (adapters) {
            // A duplicate adapter is ignored, so it gets at most one onChanged call per event.
            if (adapters.contains(adapter)) {
                return;
            }
            adapters.add(adapter);
        }
    }

    public void removeChangedListener(LiveData.ChangedListener listener) {
        removeListener(listener);
    }

    public void removeAdapter(NuwaAdapter adapter) {
        synchronized (adapters) {
            adapters.remove(adapter);
        }
    }

    public void notifyLiveData(int cmd) {
        notifyLiveDataWithValues(cmd, null);
    }

    public void notifyLiveDataWithValues(int cmd, ContentValues values) {
        // The result comes back through changeListener and is dispatched to matching adapters.
        requestLiveData(cmd, values, 5000L, changeListener);
    }
}
