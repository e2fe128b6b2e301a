/*
 * Packs a process key and a counter into one int job id, and reads the key back out to check which
 * process owns a job.
 */
package com.vivo.vcodeimpl.job;

import com.vivo.vcodecommon.ProcessUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Job ids that tell which process scheduled them: the high bits hold a hash of the process
 * name, the low 16 bits count the jobs of that process.
 */
final class JobIdHelper {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private JobIdHelper() {
    }

    private static int processKey() {
        String name = ProcessUtil.myProcessName();
        // The key runs from 1 to 16384, so after the shift by 16 the id stays positive.
        return ((name == null ? 0 : name.hashCode()) & 0x3FFF) + 1;
    }

    static int generateJobId() {
        // A hash with & 0x3FFF equal to 5 gives key 6, so the first id is (6<<16)|1 = 393217; the
        // counter wraps every 65536 jobs.
        return (processKey() << 16) | (COUNTER.incrementAndGet() & 0xFFFF);
    }

    static boolean isForThisProcess(int jobId) {
        return (jobId >>> 16) == processKey();
    }
}
