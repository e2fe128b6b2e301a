/*
 * Names the current process through Application.getProcessName, which exists from API 28, and
 * gives a fixed maps path; neither method opens a file.
 */
package com.vivo.vcodecommon;

import android.app.Application;

/**
 * Facts about the current process.
 */
public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static String myProcessName() {
        return Application.getProcessName();
    }

    /** The process's memory map file, /proc/self/maps. */
    public static String myProcessMaps() {
        return "/proc/self/maps";
    }
}
