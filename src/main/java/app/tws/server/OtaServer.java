/*
 * Maps each upgrade command onto a call of the service's upgrade manager for the packet's device.
 * The result goes back in a response packet that echoes the command and address. get_state answers
 * with the state as Gson JSON; the other known commands answer with String.valueOf of what the
 * manager returned. A missing manager, a null command or an unknown command all get the same
 * placeholder JSON answer.
 */
package app.tws.server;

import com.google.gson.Gson;
import com.vivo.tws.bean.UpdateInfo;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Response;

import app.util2.TwsLog;
import zentabex.ZentaBexImpl;

/**
 * The earbud firmware upgrade ("ota_feature") server: the upgrade screens check, download, install
 * and stop through it and read the OTA state; the upgrade manager publishes each change of that
 * state to its subscribers as "ota_state_changed".
 */
public class OtaServer extends BaseCommandServer {

    @Override
    public String getSchema() {
        return "ota_feature";
    }

    /**
     * There is no address filter, so every device's request reaches handleCommand.
     */
    @Override
    protected boolean acceptsDevice(String address) {
        return true;
    }

    @Override
    protected Response handleCommand(TwsVipcPacket packet, String address) {
        ZentaBexImpl manager = service.getUpgradeManager();
        String command = packet.getCommand();
        TwsLog.debug("TwsOtaServer", "command:" + command + ", device:" + address);
        // Checked before the switch, which would throw on a null command.
        if (manager == null || command == null) {
            return answer(command, address, new Gson().toJson("{\"fake\":\"1\"}"));
        }
        Object data;
        switch (command) {
            case "get_state":
                return answer(command, address, new Gson().toJson(manager.getOtaState()));
            case "check":
                data = manager.check(address);
                break;
            case "download":
                // The param must be an UpdateInfo in JSON form. Gson returns null for a null or
                // empty param, and the manager receives that null.
                data = manager.download(address, new Gson().fromJson(packet.getParam(), UpdateInfo.class));
                break;
            case "install":
                data = manager.install(address, new Gson().fromJson(packet.getParam(), UpdateInfo.class));
                break;
            case "stop_upgrade":
                data = manager.stopDownload(address);
                break;
            case "switch_smart_ota":
                // The manager receives 1 for "true" in any case, and 0 for anything else,
                // including null.
                data = manager.setSmartUpgrade(address, Boolean.parseBoolean(packet.getParam()) ? 1 : 0);
                break;
            case "switch_smart_ota_notify":
                data = manager.setNotifySuppressed(address, Boolean.parseBoolean(packet.getParam()));
                break;
            default:
                return answer(command, address, new Gson().toJson("{\"fake\":\"1\"}"));
        }
        // String.valueOf turns a null result into the text "null".
        return answer(command, address, String.valueOf(data));
    }

    private static Response answer(String command, String address, String param) {
        return Response.obtainData(new TwsVipcPacket(command, PacketType.TYPE_RESPONSE.getValue(), address, param));
    }
}
