/*
 * An immutable record of one reporting module, set once through the constructor and read back
 * through getters; nothing in the class checks or changes the values.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

/**
 * A module that reports through the SDK: its id, the version of the app that carries it, its
 * package and its type (0 app, 1 component, 2 no-network SDK).
 */
@Keep
public class ModuleInfo {
    private final String mModuleId;
    private final String mVersionCode;
    private final String mVersionName;
    private final String mPkgName;
    private final int mType;

    public ModuleInfo(String moduleId, String versionCode, String versionName, String pkgName, int type) {
        mModuleId = moduleId;
        mVersionCode = versionCode;
        mVersionName = versionName;
        mPkgName = pkgName;
        mType = type;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public String getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        // The text leaves out the version name, so two modules that differ only in it print alike;
        // e.g. ModuleInfo{M1, 100, a.b, type 0}.
        return "ModuleInfo{" + mModuleId + ", " + mVersionCode + ", " + mPkgName + ", type " + mType + "}";
    }
}
