/*
 * Builds databus requests that wrap a command, a serial number and a parameter string in a
 * request-typed packet. Each request is addressed to a feature name on a fixed package or on a
 * package the caller gives. The build methods differ only in the feature name, and createQuery and
 * createCommand just forward to them. send issues a request asynchronously and passes the reply
 * packet's parameter string to a callback.
 */
package vipc;

import app.util2.TwsLog;
import request.ResponseCallback;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.ParcelBody;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

public class RequestSender {

    public static Request buildInformationRequest(String cmd, String sn, String param) {
        return buildRequest("information_feature",cmd,sn,param);
    }

    public static Request createQuery(String cmd, String sn, String param) {
        return buildInformationRequest(cmd, sn, param);
    }

    public static Request buildSettingsRequest(String cmd, String sn, String param) {
        return buildRequest("settings_feature", cmd, sn, param);
    }

    public static Request createCommand(String cmd, String sn, String param) {
        return buildSettingsRequest(cmd, sn, param);
    }

    public static Request buildOtaRequest(String cmd, String sn, String param) {
        return buildRequest("ota_feature", cmd, sn, param);
    }

    /**
     * Every feature-specific builder funnels through here; buildRequestForPackage differs only in
     * taking the target package from the caller.
     */
    public static Request buildRequest(String feature, String cmd, String sn, String param) {
        TwsVipcPacket packet = new TwsVipcPacket(cmd, PacketType.TYPE_REQUEST.getValue(), sn, param);
        return Request
                .obtain("com.vivo.tws", feature)
                .action(1).
                body(ParcelBody.create(packet));
    }

    public static Request buildRequestForPackage(String feature, String packageName,String cmd, String sn, String param) {
        TwsVipcPacket packet = new TwsVipcPacket(cmd, PacketType.TYPE_REQUEST.getValue(), sn, param);
        return Request
                .obtain(packageName, feature)
                .action(1)
                .body(ParcelBody.create(packet));
    }

    public static Request buildConfigRequest(String cmd, String sn, String param) {
        return buildRequest("config_feature", cmd, sn, param);
    }

    public static void sendRequest(Request request, ResponseCallback callback) {
        send(request, callback);
    }

    /**
     * Returns at once and the result arrives later on the subscriber. The callback runs only for a
     * successful response that carries a packet, and gets no call on failure, on timeout or when
     * the packet is missing, so a caller cannot tell these cases apart from no reply.
     */
    public static void send(Request request, ResponseCallback callback) {
        TwsLog.debug("VipcHelper", "requestAsync==>" + request);
        request.asyncCall().onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response result) {
                TwsLog.debug("VipcHelper", "onResponse" + result.toString());
                if (result.isSuccess()) {
                    TwsVipcPacket packet = result.getParcelData(TwsVipcPacket.class);
                    // A successful response without a packet is logged and dropped.
                    if (packet == null) {
                        TwsLog.warn("VipcHelper", "requestAsync result null");
                        return;
                    }
                    TwsLog.debug("VipcHelper", "onResponse" + packet.toString());
                    // A null callback is allowed; only the packet's param string is passed on, not
                    // its command or serial number.
                    if (callback != null) {
                        callback.onResponse(packet.getParam());
                    }
                } else {
                    // Code -6 is logged as a timeout without the message; any other code is logged
                    // together with its message.
                    if(result.getCode() == -6) {
                        TwsLog.warn("VipcHelper", "request timeout");
                        return;
                    }
                    TwsLog.warn("VipcHelper", "request failed, error code：" + result.getCode() + "--reason:" + result.getMessage());
                }
            }
        });
    }
}
