/*
 * Declares the tracker's configuration contract: setup from timing values and a Context or from a
 * ModuleInfo, plus accessors for switches, session timeout, first-launch events, identifiers,
 * power settings and the fused flag.
 */
package com.vivo.vcode.interf;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>Description: 配置接口定义</p>
 */
@Keep
public interface ITrackerConfig {

    /**
     * TrackerConfig 版本标示
     */
    int VERSION = 1;

    /**
     * 初始化
     */
    void init(long power_save_interval, long power_send_gap, Context context);

    /**
     * setup config
     */
    void initByComponent(ModuleInfo moduleInfo);

    void setTrackerEnable(boolean enable);

    boolean isTrackerEnabled();

    void setActivityDurationAutoStat(boolean enable);

    boolean isActivityDurationAutoStatEnabled();

    long getSessionTimeoutMillis();

    void setSessionTimeoutMillis(long timeout);

    ArrayList<String> getFirstLaunchEvent();

    void setFirstLaunchEvent(ArrayList<String> event);

    boolean isPowerSavingEnabled();

    void setIdentifier(Map<String, Integer> value);

    /**
     * FuseUtil calls this on the TaskDispatcher with a two-second limit.
     */
    boolean isFused();

    boolean isScreenEnabled();

    void setPowerModule(int type);
}
