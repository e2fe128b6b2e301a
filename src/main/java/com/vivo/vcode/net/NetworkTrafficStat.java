/*
 * Hands network traffic usage reports to the network traffic component without blocking the
 * caller. onTrafficUsed posts a task to the TaskDispatcher, which looks up the component when it
 * runs and passes the three values on unchanged.
 */
package com.vivo.vcode.net;

import androidx.annotation.Keep;

import com.vivo.vcode.task.TaskDispatcher;
import com.vivo.vcode.impl.component.ComponentProvider;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * 网络流量统计。
 */
@Keep
public final class NetworkTrafficStat {
    private static final String TAG = RuleUtil.genTag(NetworkTrafficStat.class);

    /**
     * 设置流量使用
     *
     * @param usedBytes     已使用流量
     * @param duration      类型
     * @param mobileTraffic 日志中记为 isWifi
     */
    public static void onTrafficUsed(long usedBytes, int duration, boolean mobileTraffic) {
        // Nothing is returned or thrown to the caller; the report is handled later on the
        // dispatcher.
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                INetworkTraffic networkTraffic = ComponentProvider.getNetworkTraffic();
                if (networkTraffic != null) {
                    LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", usedBytes,
                            ", type:", duration, ", isWifi:", mobileTraffic));
                    networkTraffic.onTrafficUsed(usedBytes, duration, mobileTraffic);
                } else {
                    // With no component registered the report is logged and dropped.
                    LogUtil.e(TAG, "onTrafficUsed networkTraffic is null");
                }
            }
        });
    }

}
