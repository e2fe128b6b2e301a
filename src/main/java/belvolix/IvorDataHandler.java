/*
 * Adapts the SessionListener hooks to the ConnectionListener passed in: command responses, start
 * and stop notices and incoming packets are each handed straight to that listener, and of each
 * start or stop pair and each packet-and-event pair only the first argument is passed on.
 */
package belvolix;

import app.ixdazo.ByteCodec;
import app.ixdazo.Preconditions;

import callback.ConnectionListener;

import protocol.CommandResponse;

import event.EventMessage;

import gaia.GaiaContext;

import packet.DataPacket;

import session.SessionListener;

/**
 * Forwards session traffic to one ConnectionListener (the IVOR data callback); every hook dereferences it, so the callback
 * given to the constructor must not be null.
 */
public class IvorDataHandler extends SessionListener {

    private ConnectionListener ivorDataCallback;

    public IvorDataHandler(ConnectionListener listener) {
        // The base class is configured from the GaiaContext singleton at the moment this handler
        // is constructed.
        super(10, GaiaContext.getInstance().getConfig());
        ivorDataCallback = listener;
    }

    @Override
    protected boolean shouldHandle(CommandResponse response) {
        return false;
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected void onCreate() {

    }

    @Override
    protected boolean onCommand(CommandResponse response) {
        Preconditions.log(true, "IvorDataHandler", "onCommand " + ByteCodec.toHexString(response.getPayload()) + ", mIvorDataCallback=" + ivorDataCallback);
        // The listener's accept result is returned as is, so the listener alone decides what this
        // hook reports back.
        return this.ivorDataCallback.accept(response);
    }

    @Override
    protected void onStop(CommandResponse response, CommandResponse response2) {
        this.ivorDataCallback.onStop(response);
    }

    @Override
    protected void onStart(CommandResponse response, CommandResponse response2) {
        this.ivorDataCallback.onStart(response);
    }

    @Override
    protected void onPacket(DataPacket dataPacket, EventMessage eventMessage) {
        this.ivorDataCallback.onPacket(dataPacket);
    }
}
