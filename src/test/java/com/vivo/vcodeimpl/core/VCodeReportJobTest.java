package com.vivo.vcodeimpl.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The busy windows (screen on, charging) in which the report job samples instead of uploading.
 */
@RunWith(RobolectricTestRunner.class)
public class VCodeReportJobTest {
    private static long at(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 30);
        return calendar.getTimeInMillis();
    }

    @Test
    public void windowWithinADay() {
        assertTrue(VCodeReportJob.isInBusyWindow(at(6), 6, 9));
        assertTrue(VCodeReportJob.isInBusyWindow(at(8), 6, 9));
        assertFalse(VCodeReportJob.isInBusyWindow(at(9), 6, 9));
        assertFalse(VCodeReportJob.isInBusyWindow(at(5), 6, 9));
    }

    @Test
    public void windowPastMidnight() {
        assertTrue(VCodeReportJob.isInBusyWindow(at(23), 20, 0));
        assertTrue(VCodeReportJob.isInBusyWindow(at(2), 22, 6));
        assertFalse(VCodeReportJob.isInBusyWindow(at(6), 22, 6));
        assertFalse(VCodeReportJob.isInBusyWindow(at(12), 22, 6));
    }
}
