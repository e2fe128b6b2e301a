/*
 * Defines a callback for network type changes and a single broadcast receiver for the
 * connectivity-change broadcast. Listeners are kept in a set. The receiver registers with the
 * context when the first listener is added and unregisters when the last one is removed. On each
 * broadcast it compares the current network type with the last one seen. Only on a change does it
 * post a pool task that passes a Bundle holding the new type under "network_type" to each
 * listener.
 */
package com.vivo.vcodeimpl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

import java.util.HashSet;

public interface NetworkListener {

    void onNetworkChanged(Bundle bundle);

    /**
     * 监听网络类型变化并通知已注册的监听者
     */
    class NetworkReceiver extends BroadcastReceiver {
        private static final String TAG = RuleUtil.genTag(NetworkReceiver.class);
        /**
         * Created in the static block, whose constructor reads the context from TrackerConfigImpl,
         * so that context must be set before this class is first used.
         */
        private static NetworkReceiver INSTANCE;

        static {
            INSTANCE = new NetworkReceiver();
        }

        private final HashSet<NetworkListener> listeners = new HashSet<>();
        private boolean registered;
        /**
         * Last network type seen, seeded in the constructor so that a broadcast reporting the
         * unchanged type is ignored.
         */
        private int networkType;

        private NetworkReceiver() {
            networkType = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
        }

        private void register() {
            registered = true;
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            TrackerConfigImpl.getInstance().getContext().registerReceiver(this, filter);
        }

        private void unregister() {
            TrackerConfigImpl.getInstance().getContext().unregisterReceiver(this);
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final int type = NetworkUtils.getNetWorkType(TrackerConfigImpl.getInstance().getContext());
            if (type == networkType) {
                return;
            }
            networkType = type;
            LogUtil.i(TAG, "on connectivity changed " + type);
            VCodeThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle(1);
                    bundle.putInt("network_type", type);
                    // Listeners are called on a pool thread while the set's lock is held, so
                    // addListener and removeListener wait until the dispatch finishes.
                    synchronized (listeners) {
                        for (NetworkListener listener : listeners) {
                            listener.onNetworkChanged(bundle);
                        }
                    }
                }
            });
        }

        static NetworkReceiver getInstance() {
            return INSTANCE;
        }

        boolean addListener(NetworkListener listener) {
            synchronized (listeners) {
                boolean add = listeners.add(listener);
                // The registered flag stops a second registerReceiver call while listeners remain.
                // Adding a listener already in the set returns false and changes nothing.
                if (add && !registered) {
                    register();
                }
                return add;
            }
        }

        boolean removeListener(NetworkListener listener) {
            synchronized (listeners) {
                boolean remove = listeners.remove(listener);
                if (remove && listeners.isEmpty()) {
                    unregister();
                }
                return remove;
            }
        }
    }
}
