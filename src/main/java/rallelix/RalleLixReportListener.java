/*
 * Answers "fast_learning" requests arriving over the databus. handleCommand first runs canHandle,
 * which rejects null packets, commands outside a fixed list of five names, and addresses that
 * match neither the earbud's own MAC nor its peer. Rejected requests get a
 * "fast_learning_invalid_data" response carrying "false". For accepted packets, the parameter is
 * decoded to bytes and passed with the command name to the RalleLix manager, and the result is
 * returned as text. acceptsDevice lets every device through, so address filtering happens only
 * inside canHandle.
 */
package rallelix;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import app.ixdazo.ByteCodec;
import app.util2.TwsLog;
import app.tws.server.BaseCommandServer;

import com.vivo.tws.bean.EarbudAttr;
import com.vivo.tws.bean.EarbudStatus;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Response;

import java.util.ArrayList;
import java.util.List;

public class RalleLixReportListener extends BaseCommandServer {

    /**
     * Command names this server answers; a packet whose command is not in this list gets the
     * invalid-data response.
     */
    private final List<String> ralleLixCommands;

    public RalleLixReportListener() {
        ralleLixCommands = new ArrayList<>(5);
        ralleLixCommands.add("fast_learning_set_model");
        ralleLixCommands.add("fast_learning_set_operation");
        ralleLixCommands.add("fast_learning_inquire_model");
        ralleLixCommands.add("fast_learning_report_model");
        ralleLixCommands.add("fast_learning_report_operation");
    }

    @Override
    public String getSchema() {
        return "fast_learning";
    }

    @Override
    protected Response handleCommand(TwsVipcPacket command, String address) {
        if (!canHandle(command, address)) {
            return Response.obtainData(new TwsVipcPacket("fast_learning_invalid_data",
                    PacketType.TYPE_RESPONSE.getValue(), address, "false"));
        }

        // The manager's result is turned into text with String.valueOf and returned under the
        // original command name and address.
        return Response.obtainData(new TwsVipcPacket(command.getCommand(),
                PacketType.TYPE_RESPONSE.getValue(), address,
                String.valueOf(service.getRalleLixManager().handleRequest(command.getCommand(),
                        decodePayload(command)))));
    }

    private boolean canHandle(TwsVipcPacket command, String address) {
        TwsLog.info("RalleLixServer", "canHandle packet: " + command +
                ", device: " + address);
        // The packet is logged before this check, so a null packet still produces a log line
        // before being rejected.
        if (command == null) {
            return false;
        }
        if (!ralleLixCommands.contains(command.getCommand())) {
            return false;
        }
        if (!isPrimaryDevice(address)) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean acceptsDevice(String device) {
        return true;
    }

    private byte[] decodePayload(TwsVipcPacket data) {
        return ByteCodec.decode(data.getParam());
    }

    /**
     * Returns whether the address belongs to the connected earbuds, either side.
     */
    private boolean isPrimaryDevice(String receiverAddress) {
        // Empty or malformed Bluetooth addresses are rejected before earbud status is queried, so
        // the comparison below only sees well-formed addresses.
        if (TextUtils.isEmpty(receiverAddress) || !BluetoothAdapter.checkBluetoothAddress(receiverAddress)) {
            TwsLog.error("RalleLixServer", "isPrimary device is invalid !");
            return false;
        }
        EarbudStatus earbudStatus = service.getEarbudManager().getStatus();
        if (earbudStatus == null) {
            TwsLog.error("RalleLixServer", "isPrimary status is null !");
            return false;
        }
        EarbudAttr attr = earbudStatus.getAttr();
        if (attr == null) {
            TwsLog.error("RalleLixServer", "isPrimary attr is null !");
            return false;
        }
        // Matching either the own MAC or the peer's lets a request addressed to either earbud
        // pass.
        if (TextUtils.equals(receiverAddress, attr.getMac()) || TextUtils.equals(receiverAddress, attr.getPeer())) {
            return true;
        }
        return false;
    }
}
