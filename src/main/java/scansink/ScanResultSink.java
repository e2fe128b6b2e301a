/*
 * Writes one log line per result, with model, serial, RSSI and elapsed time, and keeps nothing, so
 * the constructor's context goes unused. Elapsed time is System.currentTimeMillis() minus
 * scanStartTime, so the start must come from that same clock.
 */
package scansink;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import app.util2.TwsLog;

/**
 * Takes the scan results that match a configured device other than the earbuds. No such device
 * has a handler in the app, so the result is only recorded in the log.
 */
public class ScanResultSink {
    private static final String TAG = "ScanResultSink";

    public ScanResultSink(Context context) {
    }

    public void onScanResult(String modelId, ScanResult result, String serial, long scanStartTime) {
        TwsLog.info(TAG, "onScanResult model: " + modelId + ", serial: " + serial + ", rssi: " + result.getRssi()
                + ", after " + (System.currentTimeMillis() - scanStartTime) + " ms");
    }
}
