/*
 * Subscriber for packet events: onPacket delivers data with an isModify flag, and onPacketResult
 * delivers the resulting message.
 */
package listener;

import app.dispatch.Subscriber2;

import event.EventMessage;
import event.PacketEvent;

public interface PacketListener extends Subscriber2 {

    void onPacket(PacketEvent module, Object data, boolean isModify);

    void onPacketResult(PacketEvent module, EventMessage msg);

}
