/*
 * Commands travel as JSON strings. buildCommand serialises a TwsVipcPacket of request type, and
 * sendCommand parses that string back into a packet, wraps it in a parcel body and posts it
 * asynchronously to SERVER_NAME under the schema. buildDeviceCommand and send are plain aliases of
 * buildCommand and sendCommand.
 */
package bridge;

import com.google.gson.Gson;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.ParcelBody;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.util2.TwsLog;
import request.ResponseCallback;

/**
 * Sends the pop-up's commands to the background service over the "caltavo_feature" VIPC channel,
 * the way RequestSender sends the settings screens' requests: a command is a request packet
 * (command name, device address, parameter) in its JSON form, and the answer's parameter text goes
 * to the callback.
 */
public final class MessageBridge {
    public static final String SERVER_NAME = "com.vivo.tws";
    private static final String SCHEMA = "caltavo_feature";

    private MessageBridge() {
    }

    public static String buildCommand(String command, String device, String param) {
        // A new Gson is made on each call. The packet's type is always the request type, so
        // callers supply only the command name, the address and the parameter.
        return new Gson().toJson(new TwsVipcPacket(command, PacketType.TYPE_REQUEST.getValue(), device, param));
    }

    public static String buildDeviceCommand(String command, String address, String param) {
        return buildCommand(command, address, param);
    }

    public static void send(String command, ResponseCallback callback) {
        sendCommand(command, callback);
    }

    /**
     * A successful answer hands its parameter on (null when it carries no packet); failures are
     * only logged. A null callback is allowed.
     */
    public static void sendCommand(String command, ResponseCallback callback) {
        // The command must be JSON in the packet's shape, as buildCommand produces it; malformed
        // text makes Gson throw before anything is sent.
        TwsVipcPacket packet = new Gson().fromJson(command, TwsVipcPacket.class);
        TwsLog.debug("MessageBridge", "sendCommand==>" + command);
        Request.obtain(SERVER_NAME, SCHEMA).action(1).body(ParcelBody.create(packet)).asyncCall()
                .onSubscribe(new Subscriber() {
                    @Override
                    public void onResponse(Response response) {
                        // A failed response returns before the callback is reached, so the caller
                        // gets no signal and cannot tell a failure from an answer that has not
                        // arrived yet.
                        if (!response.isSuccess()) {
                            TwsLog.warn("MessageBridge", "command failed, code " + response.getCode() + ": " + response.getMessage());
                            return;
                        }
                        TwsVipcPacket answer = response.getParcelData(TwsVipcPacket.class);
                        if (callback != null) {
                            callback.onResponse(answer != null ? answer.getParam() : null);
                        }
                    }
                });
    }
}
