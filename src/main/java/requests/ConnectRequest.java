/*
 * start runs the whole connect. claim returns the ConnectionState that refuses the address, or
 * null to go ahead. open then reports whether the link came up.
 */
package requests;

import android.content.Context;

import request.BaseRequest;
import request.RequestCallback;
import state.ConnectionState;
import transport.RfcommLink;

/**
 * Connects the GAIA link to the earbud at the address: progress when the connect starts, complete
 * once the link is up, else an error with the ConnectionState that refused or ended it.
 */
public class ConnectRequest extends BaseRequest<Void, Void, ConnectionState> {
    private final String address;

    public ConnectRequest(String address, RequestCallback<Void, Void, ConnectionState> callback) {
        super(callback);
        this.address = address;
    }

    @Override
    public void start(Context context) {
        RfcommLink link = RfcommLink.getInstance();
        ConnectionState refused = link.claim(address);
        if (refused != null) {
            error(refused);
            return;
        }
        // Progress is reported only after the claim succeeds, so a refused connect reports its
        // error without any progress.
        progress(null);
        if (link.open()) {
            complete(null);
        } else {
            error(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    protected void finish() {
    }
}
