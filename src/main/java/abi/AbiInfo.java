/*
 * Reports whether the current process runs a 64-bit instruction set, by asking the platform's
 * Process class.
 */
package abi;

import android.os.Process;

/**
 * The instruction set this app runs with, which a loaded web core's libraries must match.
 */
public final class AbiInfo {
    private AbiInfo() {
    }

    public static boolean is64Bit() {
        return Process.is64Bit();
    }
}
