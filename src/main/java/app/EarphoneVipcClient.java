/*
 * Sends earphone-effect commands for one device address over the vipc data bus and does not wait
 * for them. Each public method picks a command name and an extra payload, which is empty, null or
 * Gson JSON. sendCommand wraps these in a request packet and posts it to the com.vivo.tws
 * settings_feature endpoint with action 1. It only logs the reply.
 */
package app;

import com.google.gson.Gson;
import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.ParcelBody;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import app.util2.TwsLog;

public class EarphoneVipcClient {
    private final Gson gson = new Gson();
    private final String deviceAddress;

    public EarphoneVipcClient(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    private void sendCommand(String command, String extra) {
        TwsVipcPacket packet = new TwsVipcPacket(command, PacketType.TYPE_REQUEST.getValue(), deviceAddress, extra);
        AsyncCall call = Request.obtain("com.vivo.tws", "settings_feature")
                .action(1)
                .body(ParcelBody.create(packet))
                .asyncCall();
        // The subscriber unsubscribes from the call inside its first response, so each command
        // logs exactly one reply and then stops listening.
        call.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                TwsLog.debug("EarPhoneHelper", response.toString());
                call.unSubscribe();
            }
        });
    }

    public void exitPreviewEffect() {
        sendCommand("exit_preview_effect", "");
    }

    public void fetchEffect() {
        sendCommand("fetch_effect", "");
    }

    public void setEarEffect(RenviLiaBean ear) {
        // A null bean sends a null extra rather than JSON text.
        String json = ear != null ? gson.toJson(ear) : null;
        sendCommand("set_ear_effect", json);
    }

    public void setPreviewEffect(RenviLiaBean ear) {
        // There is no null check here. A null bean goes through Gson.toJson, which produces the
        // text null.
        sendCommand("set_preview_effect", gson.toJson(ear));
    }

    public void setTmpClose() {
        sendCommand("set_tmp_close", "");
    }
}
