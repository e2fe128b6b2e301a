/*
 * Serves requests for one earbud address: connecting and disconnecting, forcing a handover to the
 * peer earbud, and reading connection state, status, stored attributes and summary information.
 * Connection work goes to the EarbudConnection and status reads go to the EarbudStatusManager,
 * both fetched in setService. Attribute and information reads go straight to static helpers with
 * the application context. Each answer echoes the address and carries either a boolean as text or
 * a Gson-serialized object.
 */
package app.tws.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.ConnectionStateNotification;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Response;

import state.ConnectionState2;
import app.earbud.EarbudAttrStore;
import app.earbud.EarbudStatusManager;
import app.earbud.SimpleEarInfoHelper;
import connection.EarbudConnection;
import app.util2.TwsLog;

public class InformationServer extends BaseCommandServer {

    private EarbudConnection deviceManager;
    private EarbudStatusManager earbudManager;

    public String getSchema() {
        return "information_feature";
    }

    /**
     * Accepts every address, so notifications for this server are never filtered.
     */
    @Override
    protected boolean acceptsDevice(String s) {
        return true;
    }

    @Override
    public void setService(VivoAdapterService service) {
        super.setService(service);
        this.deviceManager = service.getEarbudConnection();
        this.earbudManager = service.getEarbudStatusManager();
    }

    @Override
    protected Response handleCommand(TwsVipcPacket packet, String address) {

        // Reached only after the base process has checked the address format, so each case passes
        // address on without further validation.
        switch (packet.getCommand()) {
            case "connect_device": {
                TwsLog.debug("TwsInformationServer", "command:" + "connect_device" + ", device:" + address);
                boolean data = deviceManager.connect(address);
                return Response.obtainData((new TwsVipcPacket("connect_device", PacketType.TYPE_RESPONSE.getValue(), address, String.valueOf(data))));
            }
            case "disconnect_device": {
                TwsLog.debug("TwsInformationServer", "command:" + "disconnect_device" + ", device:" + address);
                boolean data = deviceManager.disconnect(address);
                return Response.obtainData((new TwsVipcPacket("connect_device", PacketType.TYPE_RESPONSE.getValue(), address, String.valueOf(data))));
            }
            case "force_handover": {
                TwsLog.debug("TwsInformationServer", "command:" + "force_handover" + ", device:" + address);
                // Stays false when the adapter is unavailable or no valid peer address is stored,
                // so the caller sees false and no reconnect is attempted.
                boolean data = false;
                Context context = VivoAdapterService.getInstance().getApplicationContext();
                // The handover targets the other earbud. Its MAC is looked up from stored
                // attributes for the given address, and the RFCOMM link is re-established to that
                // peer rather than to address.
                String peerAddress = EarbudAttrStore.getPeerMac(context, address);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && BluetoothAdapter.checkBluetoothAddress(peerAddress)) {
                    BluetoothDevice device = adapter.getRemoteDevice(peerAddress);
                    data = deviceManager.reconnectRfcomm(device);
                }
                return Response.obtainData((new TwsVipcPacket("force_handover", PacketType.TYPE_RESPONSE.getValue(), address, String.valueOf(data))));
            }
            case "get_connection_state": {
                ConnectionState2 connectionState = deviceManager.getConnectionState(address);
                // Only the state value from ConnectionState2 is kept; the bean is then serialized
                // with Gson into the payload.
                ConnectionStateNotification data = new ConnectionStateNotification(connectionState.getState());
                return Response.obtainData((new TwsVipcPacket("get_connection_state", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson(data))));
            }
            case "get_earbud_status": {
                TwsLog.debug("TwsInformationServer", "command:" + packet.getCommand() + ", device:" + address);
                Object data = earbudManager.getStatusForAddress(address);
                return Response.obtainData((new TwsVipcPacket("get_earbud_status", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson(data))));
            }
            case "get_earbud_attr": {
                TwsLog.debug("TwsInformationServer", "command:" + packet.getCommand() + ", device:" + address);
                Object data = EarbudAttrStore.loadAttr(service.getApplicationContext(), address);
                return Response.obtainData((new TwsVipcPacket("get_earbud_attr", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson(data))));
            }
            case "get_earbud_information": {
                Context context = VivoAdapterService.getInstance().getApplicationContext();
                Object data = SimpleEarInfoHelper.getSimpleEarInfo(context, address);
                return Response.obtainData((new TwsVipcPacket("get_earbud_information", PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson(data))));
            }
        }
        // Unrecognised commands get the Gson-serialized fallback literal, echoing the command
        // name.
        return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE.getValue(), address, (new Gson()).toJson("{\"fake\":\"1\"}"))));
    }
}
