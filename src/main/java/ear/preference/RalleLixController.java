/*
 * Controller for the fast_learning row, which has no value to edit or show. A click starts the
 * wear detection activity by class name, passing the device as the "device" extra, but only when
 * the constructor flag is set and a device is bound.
 */
package ear.preference;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;

import com.vivo.tws.bean.EarbudSettings;
import com.vivo.tws.bean.EarbudStatus;

import app.util2.TwsLog;

/**
 * The touch screen's "fast_learning" row: a click opens the wear check that leads into the
 * gesture tutorial, for this device.
 */
public class RalleLixController extends TwsPreferenceController {
    private static final String KEY = "fast_learning";
    private static final String TAG = "RalleLixController";
    /**
     * Fully qualified class name. It is used with setClassName(Context, String), which resolves
     * the class in the calling context's own package.
     */
    private static final String WEAR_DETECTION = "com.vivo.tws.fast_learning.detection.WearDetectionActivity";
    private final boolean shouldShow;

    public RalleLixController(Context context, EarbudSettings settings, EarbudStatus status,
                              BluetoothDevice device, boolean shouldShow) {
        super(context, settings, status, device);
        this.shouldShow = shouldShow;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public boolean isAvailable() {
        // Needs both the constructor flag and a bound device; the click handler checks this again
        // before starting anything.
        return shouldShow && mBluetoothDevice != null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks on other rows, or while the row is unavailable, return false and so are left
        // unhandled.
        if (!KEY.equals(preference.getKey()) || !isAvailable()) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, WEAR_DETECTION);
        intent.putExtra("device", mBluetoothDevice);
        try {
            // A failed start, such as no matching activity, is logged and reported as unhandled
            // rather than thrown.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "start wear detection failed", e);
            return false;
        }
    }

    /**
     * Empty because the row shows no state.
     */
    @Override
    public void refreshState() {
    }
}
