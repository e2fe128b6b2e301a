/*
 * Chooses, once per process, the Context the library keeps globally, switching to a direct-boot
 * context while the device user is still locked. appInit and appContextInit set gContext, which
 * getGlobalContext then returns; the first successful selection wins and later calls return early.
 */
package com.vivo.vcode.fbe;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Objects;

/**
 * <p>Description: File Based Encryption兼容。
 */
@Keep
public class DirectBootCompat {
    private static Context gContext;
    private static final String TAG = RuleUtil.genTag("DirectBootCompat");

    public static void appInit(Context context) {
        appContextInit(context);
    }

    public static void appContextInit(Context context) {
        Objects.requireNonNull(context, "Context should not be null!");
        // A context chosen earlier is kept; later calls with other contexts are ignored.
        if (gContext != null) {
            return;
        }
        LogUtil.d(TAG, "DirectBootCompat app context init");
        // Without direct-boot support there is no locked state to handle.
        if (!ConsoleMessageAdapter.isDirectBootSupported()) {
            // no direct boot, use the given context
            setupContext(context);
            return;
        }

        if (ConsoleMessageAdapter.isUserUnlocked(context)) {
            // user is unlocked, use the credential context
            setupContext(context);
        } else {
            final boolean isUseDirectBoot = ConsoleMessageAdapter.shouldUseDirectBoot(context);
            LogUtil.d(TAG, "isUseDirectBoot = " + isUseDirectBoot);
            if (isUseDirectBoot) {
                // user still locked, use the direct boot context if available
                Context directContext = ConsoleMessageAdapter.getDirectBootContext(context);
                // If no direct-boot context is returned, gContext stays null, so a later call
                // repeats the whole selection.
                if (directContext != null) {
                    setupContext(directContext);
                }
            } else {
                setupContext(context);
            }
        }
    }

    public static Context getGlobalContext() {
        return gContext;
    }

    /**
     * Sole writer of gContext.
     */
    private static void setupContext(Context context) {
        DirectBootCompat.gContext = context;
    }
}
