/*
 * All three methods lock the class, so starting the shared receiver, adding listeners to it and
 * stopping it never interleave across threads.
 */
package bluetooth;

import android.content.Context;

import app.core.BaseApp;

import app.bluetooth4.BluetoothProfileListener;
import app.bluetooth4.BluetoothProfileReceiver;

/**
 * Holds the one BluetoothProfileReceiver of a process: register(Context) starts it on the
 * application context, register(listener) adds a listener to it (starting it first when needed),
 * and unregister(Context) stops it.
 */
public final class BluetoothStateRegistry {
    private static BluetoothProfileReceiver receiver;

    private BluetoothStateRegistry() {
    }

    public static synchronized void register(Context context) {
        if (receiver == null) {
            // Uses the application context, so the receiver never keeps the activity or service
            // that was passed in.
            receiver = new BluetoothProfileReceiver(context.getApplicationContext());
            receiver.register();
        }
    }

    public static synchronized void register(BluetoothProfileListener listener) {
        if (receiver == null) {
            // Starts the receiver on demand. The nested synchronized call re-enters the lock that
            // this thread already holds.
            register(BaseApp.getAppContext());
        }
        receiver.addListener(listener);
    }

    /**
     * The context argument is not used. Whatever receiver exists is stopped and dropped, along
     * with the listeners that were added to it, and a later register builds a new instance.
     */
    public static synchronized void unregister(Context context) {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
