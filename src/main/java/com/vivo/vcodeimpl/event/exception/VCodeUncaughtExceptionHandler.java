/*
 * Installs itself as the process-wide default uncaught exception handler and records, through
 * JavaExceptionHandler, crashes whose stack trace text contains one of its own package prefixes.
 * After that it passes the exception to the handler that was installed before it. init must run
 * once to capture that handler and start JavaExceptionHandler's report schedule. The singleton
 * comes from a holder class.
 */
package com.vivo.vcodeimpl.event.exception;

import android.os.Process;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.process.KillProcessDispatcher;

import java.util.ArrayList;

@Keep
public class VCodeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String ANDROID_DEFAULT = "com.android.internal.os.RuntimeInit";
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;
    private final static String TAG = RuleUtil.genTag(VCodeUncaughtExceptionHandler.class);
    /**
     * Prefixes matched by substring against the whole stack trace text; one hit is enough.
     */
    private static final ArrayList<String> mFilterList = new ArrayList<>(4);
    
    static {
        mFilterList.add("com.vivo.vcodeimpl.");
        mFilterList.add("com.vivo.vcodecommon.");
        mFilterList.add("com.vivo.vcode.");
        mFilterList.add("com.vivo.vcodetransfer.");
    }

    public static VCodeUncaughtExceptionHandler getInstance() {
        return InstanceHolder.instance;
    }
    
    /**
     * pid equals tid only on the process's main thread; t is used only for the null case, which
     * counts as main, and for logging.
     */
    private boolean isInMainThread(Thread t) {
        if (t == null) {
            return true;
        }

        boolean inMainThread = (Process.myPid() == Process.myTid());
        if (!inMainThread) {
            LogUtil.i(TAG, StringUtil.concat("Ignore the exception in ", t.getName(), "[pid:", Process.myPid(), ", tid:", Process.myTid(), "]"));
        }

        return inMainThread;
    }
    
    /**
     * A host crash whose trace contains none of the prefixes is passed on without being recorded.
     */
    private boolean isMyIssue(Thread t, Throwable e) {
        if (t == null || e == null) {
            return false;
        }
        
        String stackTraceString = ExceptionInfoUtil.getStackTraceString(e);
        boolean mine = false;
        do {
            for (String item : mFilterList) {
                if (stackTraceString.contains(item)) {
                    LogUtil.d(TAG, "I care");
                    mine = true;
                    break;
                }
            }
        } while (false);

        return mine;
    }
    
    /**
     * Needs a JavaExceptionHandler to be constructed first, since its getInstance is used here. A
     * previous handler whose text does not start with RuntimeInit is only logged.
     */
    public void init() {
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!sDefaultUncaughtExceptionHandler.toString().startsWith(ANDROID_DEFAULT)) {
            LogUtil.i(TAG, "Host has self UncaughtExceptionHandler:" + sDefaultUncaughtExceptionHandler);
        }
        
        Thread.setDefaultUncaughtExceptionHandler(this);
        JavaExceptionHandler.getInstance().init();
        LogUtil.d(TAG, "VCodeUncaughtExceptionHandler init end");
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Main-thread crashes are saved synchronously and then fire the kill-process
            // callbacks, which write JavaExceptionHandler's list. Crashes on other threads get the
            // delayed flush instead.
            if (TrackerConfigImpl.getInstance().isTrackerEnabled() && isMyIssue(t, e)) {
                LogUtil.e(TAG, StringUtil.concat("uncaughtException : t = ", t), e);
                boolean inMainThread = isInMainThread(t);
                JavaExceptionHandler.getInstance().handle(t, e, inMainThread);
                if (inMainThread) {
                    KillProcessDispatcher.getInstance().onKillProcess();
                }
            }
        } catch(Throwable error) {
            LogUtil.e(TAG, "uncaughtException handle error", error);
        }

        sDefaultUncaughtExceptionHandler.uncaughtException(t, e);
    }

    private VCodeUncaughtExceptionHandler() {
    }

    /**
     * The instance is created when getInstance first loads this class, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final VCodeUncaughtExceptionHandler instance = new VCodeUncaughtExceptionHandler();
    }
}
