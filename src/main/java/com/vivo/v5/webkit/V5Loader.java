package com.vivo.v5.webkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import app.util.WebLogger;

import core.CoreSdk;
import core.SingularityAppHelper;
import core.UrlBuilder;

import org.json.JSONObject;

/**
 * Chooses the web core. The choice is one global load-type code in UrlBuilder: 0 means V5 is in
 * use, and any other value means the system WebView.
 */
@Keep
public class V5Loader {
    private static final String TAG = "V5Loader";

    @Keep
    public enum CoreType {
        V5, 
        SYSTEM 
    }

    @Keep
    public enum LoadType {
        COMPILED, 
        PLUGIN, 
    }

    public static void checkServer() {
        CoreSdk.syncConfigAsync();
    }

    public static Builder getBuilder(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /**
     * This is the same code useV5 reads. build sets it to 0, to the resolved plugin state, or to
     * 3, 4 or 10.
     */
    public static int getErrorCode() {
        return UrlBuilder.getLoadType();
    }

    public static JSONObject getReportsInfo() {
        return CoreSdk.getReportInfo();
    }

    public static void grantApkPermissions() {
        SingularityAppHelper.launchSingularityActivity();
    }

    public static boolean loadV5(Context context) {
        return loadV5(context, CoreType.V5, LoadType.PLUGIN);
    }

    /**
     * Return whether use v5 for all webview instances
     *
     * @return whether use v5
     */
    public static boolean useV5() {
        return UrlBuilder.getLoadType() == 0;
    }

    /**
     * Update v5 from server if necessary, and determine whether use v5 for all webview instances
     *
     * @param context context
     * @param coreType core type to use
     * @param loadType load type to use
     *
     * @return whether the v5 plugin core was loaded
     */
    public static boolean loadV5(Context context, CoreType coreType, LoadType loadType) {
        return getBuilder(context)
                .setCoreType(coreType)
                .setLoadType(loadType)
                .build();
    }

    @Keep
    public static class Builder {
        private Context mContext;
        private CoreType mCoreType;
        private LoadType mLoadType;
        private boolean mCheckServer;
        private boolean mDefaultEnable;
        private int mCheckServerDelay;

        /**
         * Update v5 from server if necessary, and determine whether use v5 for all webview instances
         *
         * @return whether the v5 plugin core was loaded
         */
        @Keep
        public boolean build() {
            if (mContext == null) {
                WebLogger.debug(TAG, "unable use v5 because internal error!");
                // getBuilder already stores the application context, so this is reached only when
                // getApplicationContext returned null.
                UrlBuilder.setLoadType(10);
                return false;
            }
            boolean result = false;
            try {
                CoreSdk.init(mContext = mContext.getApplicationContext());
                // Compiled mode turns V5 on but still returns false. result is true only for a
                // plugin core that has a class loader.
                if (mCoreType == CoreType.V5) {
                    if (mLoadType == LoadType.COMPILED) {
                        // use compiled v5
                        UrlBuilder.setLoadType(0);
                        // The load type is set before initialize, so if initialize throws, the
                        // catch records 10 instead.
                        ChromiumAdapters.initialize(V5Loader.class.getClassLoader());
                    } else {
                        // use plugin v5
                        int loadType = CoreSdk.resolveCoreState(mDefaultEnable);
                        UrlBuilder.setLoadType(loadType);
                        if (loadType == 0) {
                            ClassLoader loader = CoreSdk.getCoreClassLoader();
                            if (loader != null) {
                                ChromiumAdapters.initialize(loader);
                                result = true;
                            } else {
                                // A usable plugin state without a core class loader is downgraded
                                // to 3, so useV5 stays false.
                                UrlBuilder.setLoadType(3);
                            }
                        }
                    }
                } else {
                    UrlBuilder.setLoadType(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UrlBuilder.setLoadType(10);
            } finally {
                // This runs even after a failure or a SYSTEM choice. Only plugin loading syncs
                // server config. A positive delay posts the sync to the main looper after that
                // many milliseconds.
                if (mCheckServer && mLoadType == LoadType.PLUGIN) {
                    if (mCheckServerDelay <= 0) {
                        CoreSdk.syncConfigAsync();
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override public final void run() {
                                CoreSdk.syncConfigAsync();
                            }
                        }, mCheckServerDelay);
                    }
                }
            }
            return result;
        }

        /**
         * Set whether check server for updates
         *
         * @param checkServer whether to check the server
         * @return builder
         */
        public Builder setCheckServer(boolean checkServer) {
            mCheckServer = checkServer;
            return this;
        }

        /**
         * Set core type to use
         *
         * @param coreType core type
         * @return builder
         */
        public Builder setCoreType(CoreType coreType) {
            // Null falls back to the default V5 core.
            mCoreType = coreType == null ? CoreType.V5 : coreType;
            return this;
        }

        /**
         * Set whether use V5 in the first time
         *
         * @param defaultEnable whether use V5
         * @return builder
         */
        public Builder setDefaultEnable(boolean defaultEnable) {
            mDefaultEnable = defaultEnable;
            return this;
        }

        /**
         * Set load type to use
         *
         * @param loadType load type
         * @return builder
         */
        public Builder setLoadType(LoadType loadType) {
            // Null falls back to the default plugin load.
            mLoadType = loadType == null ? LoadType.PLUGIN : loadType;
            return this;
        }

        /**
         * Defaults are a V5 plugin core, server check on, V5 off on first run, and no sync delay.
         */
        private Builder(Context context) {
            mContext = context;
            mCoreType = CoreType.V5;
            mLoadType = LoadType.PLUGIN;
            mCheckServer = true;
            mDefaultEnable = false;
            mCheckServerDelay = 0;
        }
    }
}
