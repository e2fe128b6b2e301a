/*
 * Reports whether tracking is fused by asking the tracker config on the TaskDispatcher and waiting
 * at most two seconds. Every failure path answers true, so callers treat an unknown state as
 * fused.
 */
package com.vivo.vcode.fuse;

import androidx.annotation.Keep;

import com.vivo.vcode.task.TaskDispatcher;
import com.vivo.vcode.impl.component.ComponentProvider;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 熔断类：查询当前是否处于熔断状态。
 */
@Keep
public class FuseUtil {
    private static final String TAG = RuleUtil.genTag(FuseUtil.class);

    /**
     * @return 是否熔断
     */
    public static boolean isFused() {
        // 超时保护，防止无限等待
        Future<Boolean> task = TaskDispatcher.getInstance().submit(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // A missing config counts as fused rather than as enabled.
                ITrackerConfig trackerConfig = ComponentProvider.getTrackerConfig();
                if (trackerConfig != null) {
                    return trackerConfig.isFused();
                } else {
                    LogUtil.e(TAG, "TrackerConfig: fused by fatal");
                    return true;
                }
            }
        });
        try {
            // Blocks the caller for up to 2 seconds; for example, a config lookup taking 3 seconds
            // ends here in TimeoutException and the method returns true.
            return task.get(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (ExecutionException e) {
            // Logs the exception the lookup itself threw, not the wrapper.
            Throwable throwable = e.getCause();
            LogUtil.e(TAG, "isFused error", throwable);
        } catch (TimeoutException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (CancellationException e) {
            LogUtil.e(TAG, "isFused error", e);
        } catch (Throwable e) {
            LogUtil.e(TAG, "isFused error", e);
        }
        // Reached after any caught exception; the message says timeout whatever the cause.
        LogUtil.e(TAG, "TrackerConfig: fused by timeout");
        return true;
    }

}
