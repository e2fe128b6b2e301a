/*
 * Answers configuration queries by forwarding each command to the TwsConfigProvider taken from the
 * service in setService. Each result is wrapped in a response packet via String.valueOf, so a null
 * result travels as the text null. process is overridden to skip the Bluetooth address check,
 * which lets these commands work without a valid device address. It also returns null, rather than
 * an error response, when no service is set.
 */
package app.tws.server;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;

import tws.config.TwsConfigProvider;
import app.util2.TwsLog;

public class ConfigServer extends BaseCommandServer {

    private TwsConfigProvider configManager;

    public String getSchema() {
        return "config_feature";
    }

    /**
     * Every device is accepted, so sendNotification never filters for this server.
     */
    protected boolean acceptsDevice(String address) {
        return true;
    }

    /**
     * Caches the config provider here. process refuses requests while service is unset, so
     * handleCommand, when reached through process, never reads configManager before this has run.
     */
    public void setService(VivoAdapterService service) {
        super.setService(service);
        this.configManager = service.getConfigProvider();
    }

    // Unlike the base class, the device address is not validated here.
    public Response process(Param param) {
        TwsVipcPacket twsVipcPacket = (TwsVipcPacket) param.getParcelData(TwsVipcPacket.class);
        String address = twsVipcPacket.getDevice();
        if (this.service == null) {
            TwsLog.error("TwsConfigServer", "command[" + twsVipcPacket.getCommand() + "execute failed, reason: mService is empty");
            return null;
        }
        TwsLog.debug("TwsConfigServer", "process " + twsVipcPacket.getCommand());
        Response response = handleCommand(twsVipcPacket, address);
        if (response == null) {
            TwsLog.warn("TwsConfigServer", "no Server handle this command[" + twsVipcPacket.getCommand() + "]");
        }
        return response;
    }

    public Response handleCommand(TwsVipcPacket packet, String address) {
        TwsLog.info("TwsConfigServer", "handleCommand");
        // process already dereferences the packet, so this guard matters only for direct calls of
        // this public method. The fallback payload is the literal passed through Gson, so it
        // arrives as a quoted, escaped JSON string.
        if (packet == null || packet.getCommand() == null)
            return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson("{\"fake\":\"1\"}"))));
        TwsLog.info("TwsConfigServer", "handleCommand" + packet.getCommand());
        switch (packet.getCommand()) {
            case "get_config":
                TwsLog.debug("TwsConfigServer", "command:get_config");
                return Response.obtainData((new TwsVipcPacket("get_config", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.configManager.getTwsConfig()))));
            case "get_config_by_name":
                TwsLog.debug("TwsConfigServer", "command:get_config_by_name");
                // Unlike the other lookups, this one passes both the device address and the
                // request param to the provider.
                return Response.obtainData((new TwsVipcPacket("get_config_by_name", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.configManager.getTwsConfigByName(address, packet.getParam())))));
            case "get_config_by_model":
                TwsLog.debug("TwsConfigServer", "command:get_config_by_model");
                return Response.obtainData((new TwsVipcPacket("get_config_by_model", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.configManager.getTwsConfigByModel(packet.getParam())))));
            case "is_tws_upgrade_downloading":
                TwsLog.debug("TwsConfigServer", "command:is_tws_upgrade_downloading");
                return Response.obtainData((new TwsVipcPacket("is_tws_upgrade_downloading", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.configManager.isTwsUpgradeDownloading()))));
        }
        // Unknown commands get the same Gson-encoded fallback payload, echoing the requested
        // command name.
        return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson("{\"fake\":\"1\"}"))));
    }
}
