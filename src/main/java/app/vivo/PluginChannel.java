/*
 * Bridges one session channel to a TransferListener: each incoming notification, response,
 * command, error and packet event is forwarded to the delegate, and outgoing requests are logged
 * and sent on the channel. VendorService builds the channel and starts and stops it along with the
 * service.
 */
package app.vivo;

import protocol.CommandResponse;
import app.command.ResultCode;
import common.Pair2;
import event.EventMessage;
import app.ixdazo.ByteCodec;
import app.ixdazo.Preconditions;
import app.plugin.SessionListener;
import app.service.Packet;
import app.session.SessionContext;
import app.vendor.TransferListener;
import request.RequestCallback;

public class PluginChannel extends SessionListener {

    private final TransferListener delegate;

    PluginChannel(int channel, SessionContext sessionContext, TransferListener delegate) {
        super(channel, sessionContext);
        this.delegate = delegate;
    }

    @Override
    protected boolean onNotification(CommandResponse packet) {
        delegate.onNotification(packet);
        // Always returns false after forwarding, whatever the delegate does with the notification.
        return false;
    }

    @Override
    protected void onResponse(CommandResponse packet, CommandResponse error) {
        // The packet is marked handled before the delegate sees it.
        packet.markHandled();
        delegate.onResponse(packet, error);
    }

    @Override
    protected boolean onCommand(CommandResponse packet) {
        // Only a command the delegate accepts is answered with SUCCESS and reported as handled;
        // otherwise no reply is sent here.
        if (delegate.onCommand(packet)) {
            replySuccess(packet);
            return true;
        }
        return false;
    }

    @Override
    protected void onError(CommandResponse packet, CommandResponse cause) {
        delegate.onError(packet, cause);
    }

    @Override
    protected void onStarted() {
    }

    @Override
    protected void onStopped() {
    }

    @Override
    protected void onPacketEvent(Packet packet, EventMessage eventMessage) {
        delegate.onPacketEvent(packet, eventMessage);
    }

    void replySuccess(CommandResponse response) {
        sendResult(response, ResultCode.SUCCESS);
    }

    // Command Process

    public void handleRequest(CommandResponse packet, RequestCallback callback) {
        // Logs the command and its data as hex before sending.
        Preconditions.logWithParams(true, "AcmePlugin", "request", new Pair2<>("command", ByteCodec.formatCommand(packet.getCommand())), new Pair2<>("data", ByteCodec.toHexString(packet.getData())));
        sendPacket(packet);
    }


}
