/*
 * Subscriber notified of connection state changes and connection info for a ConnectionHandle.
 * getLogger defaults to FeatureTypes.CONNECTION, so implementers need only the two callbacks.
 */
package listener;

import dispatch.FeatureType;
import app.dispatch.Subscriber2;

import features.FeatureTypes;

import connection.ConnectionHandle;
import state.ConnectionState;
import state.ConnectionState2;

public interface ConnectionListener extends Subscriber2 {
    @Override
    default FeatureType getLogger() {
        return FeatureTypes.CONNECTION;
    }

    void onConnectionState(ConnectionHandle connection, ConnectionState state);

    void onConnectionInfo(ConnectionHandle connection, ConnectionState2 info);

}
