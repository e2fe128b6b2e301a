/*
 * Keeps byte totals in one concurrent map under string keys that combine the module id, the source
 * and the type. Both the static record method and the INetworkTraffic callback feed the same add.
 */
package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodeimpl.core.ModuleRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts network bytes per module and traffic type: the SDK's own requests (record) and the
 * traffic the app reports through NetworkTrafficStat.
 */
public final class TrafficRecorder implements INetworkTraffic {
    private static final TrafficRecorder INSTANCE = new TrafficRecorder();
    private final Map<String, Long> mBytes = new ConcurrentHashMap<>();

    private TrafficRecorder() {
    }

    public static TrafficRecorder getInstance() {
        return INSTANCE;
    }

    public static void record(String moduleId, int bytes, int type) {
        // record("M", 512, 2) adds 512 under the key "M_2".
        INSTANCE.add(moduleId + "_" + type, bytes);
    }

    /**
     * Synchronized because reading the old total and putting the new one must not interleave.
     */
    private synchronized void add(String key, long bytes) {
        Long old = mBytes.get(key);
        mBytes.put(key, (old == null ? 0L : old) + bytes);
    }

    @Override
    public void onTrafficUsed(long usedBytes, int type, boolean mobileTraffic) {
        // 1000 bytes of mobile app traffic of type 2 for module "M" go under "M_app_mobile_2",
        // kept apart from the SDK's own "M_2".
        add(ModuleRegistry.getCurrentModuleId() + "_app" + (mobileTraffic ? "_mobile" : "_wifi") + "_" + type, usedBytes);
    }
}
