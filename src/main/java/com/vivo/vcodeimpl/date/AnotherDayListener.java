/*
 * Callback that DateManager invokes with the new yyyyMMdd date string.
 */
package com.vivo.vcodeimpl.date;

/**
 * Told when the date has changed since the last check.
 */
public interface AnotherDayListener {
    void onAnotherDay(String today);
}
