/*
 * Turns phone-state broadcasts into one yes-or-no callback. It passes true when the state extra is
 * off-hook, and false for any other state or a missing extra.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells its listener whether a call is off-hook each time the phone's call state changes
 * (android.intent.action.PHONE_STATE, registered at run time by its owner).
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public interface PhoneStateListener2 {
        void onCallStateChanged(boolean isOffhook);
    }

    /**
     * Volatile, so the next onReceive sees a release made on another thread.
     */
    private volatile PhoneStateListener2 listener;

    public PhoneStateReceiver(PhoneStateListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local, so a release between the null check and the call can't leave a
        // null listener to be called.
        PhoneStateListener2 current = listener;
        if (current == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        current.onCallStateChanged(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state));
    }

    /**
     * Drops the listener; broadcasts still queued after unregistering reach nobody.
     */
    public void release() {
        listener = null;
    }
}
