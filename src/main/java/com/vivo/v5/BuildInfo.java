package com.vivo.v5;

import android.os.Bundle;

import androidx.annotation.Keep;

import core.CoreSdk;
import core.SingularityAppHelper;

@Keep
public class BuildInfo {
    private static final long sVersionCode = 10001;//正式版本号
    private static final String sVersionNumber = "1.0.0.1_df99038";//字符串形式的正式版本
    /**
     * Get the sdk's version number.
     */
    public static String getSdkVerNumber(){
        return sVersionNumber;
    }

    /**
     * Get the sdk's version code.
     */
    public static long getSdkVerCode(){
        return sVersionCode;
    }

    /**
     * Get the core's version number.
     */
    public static String getCoreVerNumber(){
        // Without an app context the metadata is not read at all, so this returns "unknown" before
        // the core is set up.
        if(CoreSdk.getAppContext() != null) {
            Bundle metaData = SingularityAppHelper.getMetaData();
            if (metaData != null) {
                return metaData.getString("coreVerName", "unknown");
            }
        }
        return "unknown";
    }

    /**
     * Get the core's version code.
     */
    public static long getCoreVerCode(){
        // Unlike the version number, this does not check the app context first and returns
        // whatever the helper reports.
        return SingularityAppHelper.getCoreVersion();
    }

}
