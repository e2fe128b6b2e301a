/*
 * Runs the shared request path for the feature servers on the vipc databus. process unpacks a
 * TwsVipcPacket from the incoming Param, rejects it when no service has been injected or the
 * device address is malformed, and otherwise delegates to the subclass's handleCommand. setService
 * must run before any request, because subclasses also fetch their collaborators there. The static
 * sendNotification pushes unsolicited notification packets through the registered server that
 * matches a class.
 */
package app.tws.server;

import android.bluetooth.BluetoothAdapter;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;

import app.util2.TwsLog;

public abstract class BaseCommandServer extends Server {

    protected VivoAdapterService service;

    protected abstract Response handleCommand(TwsVipcPacket packet, String address);

    protected abstract boolean acceptsDevice(String address);

    /**
     * Each lookup step returns quietly when the service singleton, its server manager or the
     * registered server is missing, so a notification sent before startup is dropped without
     * error. The data object is serialized with Gson, and null data becomes the JSON text null.
     */
    public static void sendNotification(Class<?> clazz, String command, String address, Object data) {
        VivoAdapterService service = VivoAdapterService.getInstance();
        if (service == null) {
            return;
        }
        VipcServerManager manager = service.getServerManager();
        if (manager == null) {
            return;
        }
        BaseCommandServer server = manager.getServer(clazz);
        if (server != null && server.acceptsDevice(command)) {
            TwsLog.error("BaseServer", "sendNotification [" + command + "] " + ((data != null) ? data.toString() : "null"));
            TwsVipcPacket twsVipcPacket = new TwsVipcPacket(command, PacketType.TYPE_NOTIFICATION.getValue(), address, new Gson().toJson(data));
            Response res = Response.obtainData(twsVipcPacket);
            server.notifyData(res);
        }
    }

    /**
     * Echoes the request's command and device in a response packet with an empty payload, then
     * serializes the whole packet to JSON text rather than passing the packet object.
     */
    protected Response buildResponse(TwsVipcPacket packet) {
        TwsVipcPacket twsVipcPacket = new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE.getValue(), packet.getDevice(), "");
        return Response.obtainData((new Gson()).toJson(twsVipcPacket));
    }

    public void setService(VivoAdapterService service) {
        this.service = service;
    }

    public Response process(Param param) {
        TwsLog.debug("BaseServer", "process ===>> start");
        TwsVipcPacket twsVipcPacket = (TwsVipcPacket) param.getParcelData(TwsVipcPacket.class);
        String address = twsVipcPacket.getDevice();
        if (this.service == null) {
            TwsLog.error("BaseServer", "command[" + twsVipcPacket.getCommand() + "execute failed, reason: mService is empty");
            return Response.obtainError("mService is empty");
        }
        // checkBluetoothAddress returns false for null and for anything not in uppercase
        // XX:XX:XX:XX:XX:XX form, so lowercase addresses are refused here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            TwsLog.error("BaseServer", "command[" + twsVipcPacket.getCommand() + "execute failed, reason: device is empty");
            return Response.obtainError("device is empty");
        }
        TwsLog.debug("BaseServer", "process " + twsVipcPacket.getCommand());
        Response response = handleCommand(twsVipcPacket, address);
        // A null result is only logged and is still returned to the caller.
        if (response == null) {
            TwsLog.warn("BaseServer", "no Server handle this command[" + twsVipcPacket.getCommand() + "]");
        }
        return response;
    }

    public String getContentProviderPkgName() {
        return "com.vivo.tws";
    }
}
