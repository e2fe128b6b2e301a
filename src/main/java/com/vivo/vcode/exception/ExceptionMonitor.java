/*
 * Keeps the application given to init in a static field; a later call replaces it, and volatile
 * lets other threads see the latest one.
 */
package com.vivo.vcode.exception;

import android.app.Application;

/**
 * Holds the application for the SDK's error recording (ExceptionHandlerUtil); crashes themselves
 * are caught by VCodeUncaughtExceptionHandler, which the tracker config installs.
 */
public final class ExceptionMonitor {
    private static volatile Application sApplication;

    private ExceptionMonitor() {
    }

    public static void init(Application application) {
        sApplication = application;
    }
}
