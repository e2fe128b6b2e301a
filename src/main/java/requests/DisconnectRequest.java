/*
 * Built with no callback, so its completion reaches no one. start disconnects and completes at
 * once, and there is nothing to release afterwards.
 */
package requests;

import android.content.Context;

import request.BaseRequest;
import transport.RfcommLink;

/**
 * Closes the current GAIA link, whatever device it goes to.
 */
public class DisconnectRequest extends BaseRequest<Void, Void, Void> {

    public DisconnectRequest() {
        super(null);
    }

    @Override
    public void start(Context context) {
        RfcommLink.getInstance().disconnect();
        complete(null);
    }

    @Override
    protected void finish() {
    }
}
