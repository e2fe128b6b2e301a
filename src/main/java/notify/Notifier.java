/*
 * Dispatches a disconnected state for the given address to every ConnectionListener.
 */
package notify;

import app.dispatch.EventDispatcher;
import dispatch.FeatureType;
import features.FeatureTypes;
import listener.ConnectionListener;
import state.ConnectionError;
import state.ConnectionState;

/**
 * Tells the connection listeners of the session that a link failed for good: a reconnection
 * that timed out leaves the link disconnected.
 */
public class Notifier extends EventDispatcher<ConnectionListener> {

    @Override
    public FeatureType getLogger() {
        return FeatureTypes.CONNECTION;
    }

    public void notifyState(String address, ConnectionError error) {
        // The address is handed over wrapped in a lambda, and the state is DISCONNECTED whatever
        // error is passed.
        dispatch(listener -> listener.onConnectionState(() -> address, ConnectionState.DISCONNECTED));
    }
}
