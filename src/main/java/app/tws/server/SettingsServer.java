/*
 * Translates earbud settings requests into calls on the EarbudSettingsApi. These cover reads and
 * refreshes of the settings JSON, a group of set_ commands forwarded with their raw param, and
 * equalizer effect commands whose JSON param is first packed into a binary payload. setService
 * must run first, because it supplies both the settings API and the Gson instance that every reply
 * uses, including the fallback branch. Effect parameters are decoded from RenviLiaBean JSON and
 * encoded by encodeEarEffect or encodePreviewEffect before sendCommand.
 */
package app.tws.server;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.RenviLiaBean;
import com.vivo.tws.command.PacketType;
import com.vivo.tws.command.TwsVipcPacket;
import com.vivo.vipc.databus.request.Response;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.earbud.settings.EarbudSettingsApi;
import app.util2.TwsLog;

public class SettingsServer
        extends BaseCommandServer {
    private EarbudSettingsApi settingsManager;
    /**
     * Created in setService. handleCommand dereferences it on every path, so handleCommand must
     * not be reached before setService has run.
     */
    private Gson gson;

    public String getSchema() {
        return "settings_feature";
    }


    /**
     * Every device is accepted, so notifications for this server are not filtered.
     */
    protected boolean acceptsDevice(String address) {
        return true;
    }

    public Response handleCommand(TwsVipcPacket packet, String address) {
        TwsLog.info("SettingsServer", "handleCommand");
        if (packet == null || packet.getCommand() == null)
            return Response.obtainData((new TwsVipcPacket("", PacketType.TYPE_RESPONSE.getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
        TwsLog.info("SettingsServer", "handleCommand" + packet.getCommand());
        switch (packet.getCommand()) {
            case "get_settings":
                TwsLog.debug("SettingsServer", "command:get_settings, device:" + address);
                return Response.obtainData((new TwsVipcPacket("get_settings", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.getSettingsJson(address)))));
            case "update_settings":
                TwsLog.debug("SettingsServer", "command:" + packet.getCommand() + ", device:" + address);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.fetchSettings(address)))));
            case "get_spatial_audio":
                TwsLog.debug("SettingsServer", "command:" + packet.getCommand() + ", device:" + address);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.requestStatus(address)))));
            // All these commands share one path: address, command name and raw param go to
            // setParams unchanged, and its result is returned as text. Adding a setting of this
            // kind only needs another case label here.
            case "set_anc_mode":
            case "set_spatial_audio":
            case "set_auto_play":
            case "set_aov_mode":
            case "set_double_click":
            case "set_long_press":
            case "set_noise_mode":
            case "set_mic_mode":
            case "set_wear_monitor":
            case "set_audio_play":
            case "set_audio_play_state":
            case "set_audio_effect":
            case "set_volume_adjust":
                TwsLog.debug("SettingsServer", "command:" + packet.getCommand() + ", device:" + address);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.setParams(address, packet.getCommand(), packet.getParam())))));
            // These two send the bare command with no payload and reply with the fallback literal,
            // ignoring any result.
            case "set_tmp_close":
            case "fetch_effect":
                this.settingsManager.sendCommand(packet.getCommand(), null);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
            case "query_fit_test_status":
                TwsLog.debug("SettingsServer", "command:query_fit_test_status, device:" + address);
                return Response.obtainData((new TwsVipcPacket("query_fit_test_status", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.requestConfig(address)))));
            case "start_fit_test":
                TwsLog.debug("SettingsServer", "command:start_fit_test, device:" + address);
                return Response.obtainData((new TwsVipcPacket("start_fit_test", PacketType.TYPE_RESPONSE
                        .getValue(), address, String.valueOf(this.settingsManager.setCommand(address, packet.getParam())))));
            case "exit_preview_effect":
                TwsLog.debug("SettingsServer", "set exit preview effect");
                // A single zero byte is sent as the payload.
                this.settingsManager.sendCommand(packet.getCommand(), new byte[]{0});
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
            case "set_ear_effect":
                // buffer stays null when parsing or encoding fails or when the JSON decodes to
                // null, and sendCommand still runs with it. The reply is the fallback literal in
                // every case.
                byte[] buffer = null;
                String param = packet.getParam();
                if (param != null) {
                    try {
                        RenviLiaBean data = this.gson.fromJson(param, RenviLiaBean.class);
                        if (data != null) {
                            buffer = encodeEarEffect(data);
                        }
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("SettingsServer", "param error, put RenviLiaBean json: " + param, e);
                    }
                } else {
                    // no parameter: send an all-zero payload
                    buffer = new byte[25];
                    Arrays.fill(buffer, (byte) 0);
                }
                TwsLog.debug("SettingsServer", "set effect: " + param + ", dataLength: " + ((buffer == null) ? "null" : Integer.valueOf(buffer.length)));
                this.settingsManager.sendCommand(packet.getCommand(), buffer);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
            case "set_preview_effect":
                byte[] previewEffectData = null;
                param = packet.getParam();
                // Unlike set_ear_effect, a bad param or one that decodes to null aborts with an
                // error response before anything is sent, because encodePreviewEffect dereferences
                // data inside the try. A missing param sends a null payload.
                if (param != null) {
                    try {
                        RenviLiaBean data = this.gson.fromJson(param, RenviLiaBean.class);
                        previewEffectData = encodePreviewEffect(data);
                    } catch (Exception e) {
                        TwsLog.errorWithThrowable("SettingsServer", "param error, put RenviLiaBean json: " + param, e);
                        return Response.obtainError("json is not RenviLiaBean json");
                    }
                }
                this.settingsManager.sendCommand(packet.getCommand(), previewEffectData);
                return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                        .getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
        }
        return Response.obtainData((new TwsVipcPacket(packet.getCommand(), PacketType.TYPE_RESPONSE
                .getValue(), address, this.gson.toJson("{\"fake\":\"1\"}"))));
    }

    /**
     * Builds a fixed 26-byte payload: a leading 1, eight gain bytes, eight big-endian 16-bit seq
     * values and a trailing 6, so 1 + 8 + 16 + 1 = 26. A null gain or seq array is written as
     * zeros. Non-null arrays, and QUICK_GAIN_ARRAY, must hold at least eight entries.
     */
    private byte[] encodePreviewEffect(RenviLiaBean data) {
        byte[] result = new byte[26];
        result[0] = 1;
        int index = 1;
        int[] gainArray = data.getGain();
        for (int i = 0; i < 8; i++) {
            if (gainArray != null) {
                // Each gain is stored as its offset from the matching QUICK_GAIN_ARRAY entry,
                // truncated to one byte. For example, a gain of 3 against a base of 5 gives -2,
                // stored as 0xFE.
                result[index++] = (byte) ((gainArray[i] - RenviLiaBean.QUICK_GAIN_ARRAY[i]) & 0xFF);
            } else {
                result[index++] = 0;
            }
        }

        int[] seqArray = data.getSeq();
        for (int i = 0; i < 8; i++) {
            if (seqArray != null) {
                // High byte first: a seq value of 300 (0x012C) is written as 0x01 then 0x2C.
                // Anything outside 16 bits loses its upper bits.
                result[index++] = (byte) ((seqArray[i] >> 8) & 0xFF);
                result[index++] = (byte) (seqArray[i] & 0xFF);
            } else {
                result[index++] = 0;
                result[index++] = 0;
            }
        }

        result[index] = (byte) 6;
        return result;
    }

    /**
     * Packs the effect without a header: one byte per gain, two bytes per seq value, a name-length
     * byte, then the UTF-8 name. The size assumes eight gains and eight seq values, giving 8 + 16
     * + 1 = 25 plus the name bytes, so a name of "Rock" gives 29 bytes. A null gain array, seq
     * array or name throws here and lands in the caller's catch.
     */
    private byte[] encodeEarEffect(RenviLiaBean data) {
        byte[] result = new byte[25 + data.getName().getBytes(StandardCharsets.UTF_8).length];
        int index = 0;
        int[] gainArray = data.getGain();
        for (int i = 0; i < gainArray.length; i++) {
            result[index++] = (byte) ((gainArray[i] - RenviLiaBean.QUICK_GAIN_ARRAY[i]) & 0xFF);
        }

        int[] seqArray = data.getSeq();
        for (int aSeqArray : seqArray) {
            result[index++] = (byte) ((aSeqArray >> 8) & 0xFF);
            result[index++] = (byte) (aSeqArray & 0xFF);
        }

        byte[] nameBytes = data.getName().getBytes(StandardCharsets.UTF_8);
        // Only the low eight bits of the length are kept, so the length byte describes names of up
        // to 255 bytes.
        result[index++] = (byte) (nameBytes.length & 0xFF);
        for (byte v : nameBytes) {
            result[index++] = v;
        }
        return result;
    }

    public void setService(VivoAdapterService service) {
        // Also creates the Gson used for all replies, so no request may be handled before this
        // call.
        super.setService(service);
        this.settingsManager = service.getSettingsManager();
        this.gson = new Gson();
    }
}
