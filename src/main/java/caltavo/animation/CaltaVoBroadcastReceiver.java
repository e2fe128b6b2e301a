/*
 * Turns system broadcasts into calls on a CaltaVoEventListener, choosing the callback by matching
 * the intent's action string. Registration happens in the constructor, alongside starting a
 * CallStateListener bound to this receiver, and only if a Context was supplied. onScanStopped
 * reverses both steps, so it is the one teardown call. The three profile connection actions and
 * bond changes all reach the same listener method. The state extracted by getDeviceConnectState is
 * used only for logging.
 */
package caltavo.animation;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util2.TwsLog;
import app.presenter.CaltaVoEventListener;

/**
 * Registers itself for Bluetooth, screen and user-present broadcasts on construction and forwards
 * them to the CaltaVoEventListener; onScanStopped undoes the registration.
 */
public class CaltaVoBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "TwsCaltaVoBroadcastReceiver";
    /**
     * Matched by literal string in onReceive, so it must equal the broadcast action exactly or
     * those events are never dispatched.
     */
    private static final String ACTION_HID_HOST_CONNECTION_STATE_CHANGED =
            "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED";
    private static final String ACTION_BATTERY_LEVEL_CHANGED =
            "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED";
    private Context context;
    /**
     * Created in the constructor with this receiver, but started only when the context is
     * non-null.
     */
    private CallStateListener registrar;
    private CaltaVoEventListener listener;


    /**
     * With a null context nothing is registered or started: the object exists but never receives
     * broadcasts, and onScanStopped then skips unregistering.
     */
    public CaltaVoBroadcastReceiver(Context c, CaltaVoEventListener l) {
        this.context = c;
        listener = l;
        registrar = new CallStateListener(this);
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_HID_HOST_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_BATTERY_LEVEL_CHANGED);
        if (context != null) {
            context.registerReceiver(this, intentFilter);
            registrar.startListening(context);
        }
    }

    /**
     * Returns -1 when the intent or its device extra is missing, otherwise EXTRA_STATE defaulting
     * to 0; onReceive uses the value only in log lines.
     */
    private int getDeviceConnectState(Intent intent) {
        if (null == intent) {
            TwsLog.debug(TAG, "getDeviceConnectState: intent == null");
            return -1;
        }
        if (null == ((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
            TwsLog.debug(TAG, "getDeviceConnectState: device == null");
            return -1;
        }
        return intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
    }

    /**
     * Stops the call listener before unregistering; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered, for example on a second call, and the catch
     * only logs it.
     */
    public void onScanStopped() {
        if (registrar != null) {
            registrar.stopListening();
        }
        if (context != null) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                TwsLog.errorWithThrowable(TAG, "onScanStopped unregisterReceiver", e);
            }
        }
    }

    /**
     * The flag is inverted on the way out: scanning == true reports "disabled" as false.
     */
    public void setScanning(boolean scanning) {
        listener.onBluetoothDisabledChanged(!scanning);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action cannot match any branch, so such intents are logged and dropped.
        if (intent == null || intent.getAction() == null) {
            TwsLog.info(TAG, "onReceive error , intent == " + intent);
            return;
        }
        TwsLog.info(TAG, "onReceive Action == " + intent.getAction());
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            listener.onDeviceFound(intent);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Integer.MIN_VALUE as the default means a missing extra matches neither STATE_OFF nor
            // STATE_ON; transitional states are also ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            TwsLog.debug(TAG, "onReceive ACTION_STATE_CHANGED state == " + state);
            if (state == BluetoothAdapter.STATE_OFF) {
                listener.onBluetoothOff();
            } else if (state == BluetoothAdapter.STATE_ON) {
                listener.onBluetoothOn();
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            // The raw intent is forwarded, so the listener reads the device and state itself; the
            // three profile branches below do the same.
            listener.onBondOrProfileChanged(intent);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            listener.onScreenOn();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            listener.onUserPresent();
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            TwsLog.info(TAG, "onReceive BluetoothHeadset state == " + this.getDeviceConnectState(intent));
            listener.onBondOrProfileChanged(intent);
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            TwsLog.info(TAG, "onReceive BluetoothA2dp state == " + this.getDeviceConnectState(intent));
            listener.onBondOrProfileChanged(intent);
        } else if (ACTION_HID_HOST_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            TwsLog.info(TAG, "onReceive BluetoothHidHost state == " + this.getDeviceConnectState(intent));
            listener.onBondOrProfileChanged(intent);
        } else if (ACTION_BATTERY_LEVEL_CHANGED.equals(intent.getAction())) {
            // No extras are passed, so the listener must query battery levels itself.
            listener.onBatteryLevelChanged();
        }
    }
}
