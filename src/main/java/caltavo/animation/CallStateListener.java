/*
 * Turns call-state callbacks into synthetic screen-on and screen-off intents and passes them
 * straight to the given receiver's onReceive, with no broadcast involved. startListening stores
 * the context and registers with TelephonyManager, and stopListening unregisters.
 */
package caltavo.animation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.util2.TwsLog;

/**
 * Watches the phone's call state for the fast-pair receiver: a call in progress counts as the
 * screen going off (scanning and the pop-up stop), and the end of a call as it coming back on.
 */
public class CallStateListener extends PhoneStateListener {
    private static final String TAG = "CallStateListener";

    private final BroadcastReceiver receiver;
    private Context context;
    private TelephonyManager telephonyManager;

    public CallStateListener(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void startListening(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        try {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            TwsLog.errorWithThrowable(TAG, "startListening", e);
            // When the platform refuses registration, the manager reference is cleared, so a later
            // stopListening does nothing.
            telephonyManager = null;
        }
    }

    public void stopListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // No context means startListening was never called, so there is nothing to pass to the
        // receiver.
        if (context == null) {
            return;
        }
        // Only IDLE maps to screen on. RINGING and OFFHOOK both map to screen off, so a ringing
        // call already counts as the screen going off.
        String action = state == TelephonyManager.CALL_STATE_IDLE ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF;
        receiver.onReceive(context, new Intent(action));
    }
}
