/*
 * Keeps two flags per module, "fused" and "file fused". FuseStorage stores each flag with the day
 * it was set, and memory maps mirror them. init must run first: it registers for day changes,
 * creates the maps and loads both flags for every legal registered module. A flag loads as set
 * only if its stored date equals today. startFusing and startFileFusing set a flag once per day,
 * the query methods read the maps, and onAnotherDay clears both flags for every registered module.
 */
package com.vivo.vcodeimpl.event.alert;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleRegistry;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateManager;
import com.vivo.vcodeimpl.params.MapUtil;
import com.vivo.vcodeimpl.data.store.FuseStorage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Desc 熔断管理类
 */
@Keep
public class FuseManager implements AnotherDayListener {
    private static final String TAG = RuleUtil.genTag(FuseManager.class);

    private Map<String, Boolean> mIsFusingMap;// 各模块熔断状态
    private Map<String, Boolean> mIsFileFusingMap;// 各模块文件熔断状态

    /**
     * 单例
     */
    private static class InstanceHolder {
        private static final FuseManager INSTANCE = new FuseManager();
    }

    public static FuseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private FuseManager() {
    }

    /**
     * True only when a stored date exists and equals today's date from DateManager, so a flag
     * saved on an earlier day reads as not set even before onAnotherDay runs.
     */
    private boolean isFileFusingInternal(String moduleId) {
        String date = FuseStorage.getFileFuseDate(moduleId);
        return TextUtils.isEmpty(date) ? false : date.equals(DateManager.getInstance().getToday());
    }

    private boolean isFusingInternal(String moduleId) {
        String date = FuseStorage.getFuseDate(moduleId);
        return TextUtils.isEmpty(date) ? false : date.equals(DateManager.getInstance().getToday());
    }

    /**
     * Writes memory and storage only when the new value differs from the cached one, with
     * Boolean.FALSE given as the default for a module not in the map. Repeating the same value
     * therefore does nothing.
     */
    private void setFileFusingInternal(String moduleId, boolean isFuse) {
        if (MapUtil.getOrDefault(mIsFileFusingMap, moduleId, Boolean.FALSE) != isFuse) {
            LogUtil.i(TAG, "set file fuse state: " + isFuse);
            mIsFileFusingMap.put(moduleId, isFuse);
            FuseStorage.setFileFuseState(moduleId, DateManager.getInstance().getToday(), isFuse);
        }
    }

    private void setFusingInternal(String moduleId, boolean isFuse) {
        if (MapUtil.getOrDefault(mIsFusingMap, moduleId, Boolean.FALSE) != isFuse) {
            LogUtil.i(TAG, "set fuse state: " + isFuse);
            mIsFusingMap.put(moduleId, isFuse);
            FuseStorage.setFuseState(moduleId, DateManager.getInstance().getToday(), isFuse);
        }
    }

    /**
     * 初始化各模块的熔断状态
     */
    public void init() {
        DateManager.getInstance().registerListener(this);
        mIsFusingMap = new ConcurrentHashMap<>();
        mIsFileFusingMap = new ConcurrentHashMap<>();
        List<String> moduleIds = ModuleRegistry.getAllModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }
        for (String moduleId : moduleIds) {
            if (!RuleUtil.isLegalModuleId(moduleId)) {
                continue;
            }
            boolean isFuse = isFusingInternal(moduleId);
            mIsFusingMap.put(moduleId, isFuse);
            // A module fused for the day is also loaded as file fused, without reading its stored
            // file-fuse date.
            if (isFuse) {
                mIsFileFusingMap.put(moduleId, true);
            } else {
                mIsFileFusingMap.put(moduleId, isFileFusingInternal(moduleId));
            }
        }
        LogUtil.d(TAG, "FuseManager init end");
    }

    /**
     * 检查当前模块是否熔断，模块ID非法时视为熔断
     */
    public boolean isFusing() {
        String moduleId = ModuleRegistry.getCurrentModuleId();
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            return true;
        }
        return isFusing(moduleId);
    }

    /**
     * 检查指定模块或当前活动模块是否熔断
     */
    public boolean isFusing(String moduleId) {
        // When an active module exists and differs from the one asked about, either of them being
        // fused makes the answer true. Example: active module A fused and module B not fused gives
        // true for B.
        String currentModuleId = ModuleRegistry.getActiveModuleId();
        if (currentModuleId != null && !currentModuleId.equals(moduleId)) {
            return MapUtil.getOrDefault(mIsFusingMap, currentModuleId, Boolean.FALSE)
                    || MapUtil.getOrDefault(mIsFusingMap, moduleId, Boolean.FALSE);
        }
        return MapUtil.getOrDefault(mIsFusingMap, moduleId, Boolean.FALSE);
    }

    /**
     * 检查指定模块是否文件熔断
     */
    public boolean isFileFusing(String moduleId) {
        // A full fuse implies a file fuse, so this is true whenever isFusing is true for the same
        // module.
        return isFusing(moduleId) || MapUtil.getOrDefault(mIsFileFusingMap, moduleId, Boolean.FALSE);
    }

    /**
     * 触发熔断入口
     */
    public void startFusing(String moduleId) {
        // Decides from the stored date rather than the memory map, so a fuse already recorded
        // today only logs a message.
        if (!isFusingInternal(moduleId)) {
            setFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " fusing has triggered");
        }
    }

    /**
     * 跨天以后解除所有模块的熔断
     */
    @Override
    public void onAnotherDay(String day) {
        LogUtil.i(TAG, "stop fusing on " + day);
        List<String> moduleIds = ModuleRegistry.getAllModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }
        for (String moduleId : moduleIds) {
            // Both flags are reset for each registered module. The setters skip modules whose
            // cached flag is already false, so only modules fused today are written to storage.
            setFusingInternal(moduleId, false);
            setFileFusingInternal(moduleId, false);
        }
    }

    /**
     * 触发文件熔断入口
     */
    public void startFileFusing(String moduleId) {
        if (!isFileFusingInternal(moduleId)) {
            setFileFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start file fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " file fusing has triggered");
        }
    }

}
