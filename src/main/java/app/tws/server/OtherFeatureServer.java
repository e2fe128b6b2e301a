/*
 * Relays earbud log controls to the EldeLorManager, which is obtained statically from
 * VivoAdapterService. The controls are exporting the offline log, toggling the offline and live
 * logs, setting the log level and requesting live logs. These handlers never use the injected
 * service field. Each known command replies with the text true and an empty command name once the
 * manager call returns.
 */
package app.tws.server;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Response;

import app.eldelor.EldeLorManager;
import app.util2.TwsLog;

public class OtherFeatureServer extends BaseCommandServer {
    public String getSchema() {
        return "other_feature";
    }

    protected boolean acceptsDevice(String address) {
        return true;
    }

    protected Response handleCommand(TwsVipcPacket packet, String address) {
        TwsLog.info("OtherServer", "handleCommand");
        // Reachable only by a direct call, since process already dereferences the packet.
        if (packet == null || packet.getCommand() == null)
            return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson("{\"fake\":\"1\"}"))));
        switch (packet.getCommand()) {
            case "earbud_offline_log_export":
                TwsLog.debug("OtherServer", "dsh_EARBUD_LOG_EXPORT, paras: " + packet.getParam());
                VivoAdapterService.getEldeLorManager().exportEldeLor(null);
                return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, "true")));
            case "earbud_offline_log_switch":
                TwsLog.debug("OtherServer", "dsh_EARBUD_OFFLINE_LOG_SWITCH, paras: " + packet.getParam());
                // Only the exact string 1 enables the offline log, and any other value disables
                // it. The current log level is read back and passed along unchanged with the
                // switch.
                boolean isEnable = packet.getParam().equals("1");
                EldeLorManager eldeLorManager = VivoAdapterService.getEldeLorManager();
                eldeLorManager.setLogSwitch(isEnable, eldeLorManager.getLogLevel(), null);
                return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, "true")));
            case "earbud_log_set_log_level":
                TwsLog.debug("OtherServer", "dsh_EARBUD_LOG_SET_LOG_LEVEL, paras: " + packet.getParam());
                // The param is parsed as a decimal int. A value that does not parse throws
                // NumberFormatException out of this method, since nothing here catches it; the two
                // live-log cases below behave the same way.
                VivoAdapterService.getEldeLorManager().setLogLevel(Integer.parseInt(packet.getParam()));
                return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, "true")));
            case "earbud_live_log_switch":
                TwsLog.debug("OtherServer", "dsh_EARBUD_REAL_TIME_LOG_SWITCH, paras: " + packet.getParam());
                VivoAdapterService.getEldeLorManager().setLiveLogSwitch(Integer.parseInt(packet.getParam()));
                return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, "true")));
            case "earbud_live_log_quest":
                TwsLog.debug("OtherServer", "dsh_EARBUD_REAL_TIME_LOG_QUEST, paras: " + packet.getParam());
                VivoAdapterService.getEldeLorManager().setLiveLogRequest(Integer.parseInt(packet.getParam()));
                return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, "true")));
        }
        // Unknown commands get the packet itself serialized to JSON with an empty payload, whereas
        // the known commands pass the packet object.
        return Response.obtainData((new Gson()).toJson(new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE.getValue(), address, "")));
    }

}
