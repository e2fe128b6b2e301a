/*
 * Declares packet and response callbacks, with accept returning whether a given CommandResponse is
 * taken.
 */
package callback;

import protocol.CommandResponse;

import protocol.BasePacket;

public interface ConnectionListener {

    void onPacket(BasePacket packet);

    boolean accept(CommandResponse response);

    void onStart(CommandResponse response);

    void onStop(CommandResponse response);
}
