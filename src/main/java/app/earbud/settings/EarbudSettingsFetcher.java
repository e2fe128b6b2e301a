/*
 * Reads and changes earbud settings over a command channel and turns the replies into calls on the
 * settings manager. Outgoing requests go through the command sender held by the adapter service
 * singleton, as plain event requests, as a payload built from a command string, or as raw bytes.
 * Incoming responses arrive through accept, which picks a decoder by command code. Each decoder
 * checks the payload length, reads values from index 1 on and pushes them to the manager. When a
 * decoder succeeds, a callback registered for that code is fired once and then dropped.
 */
package app.earbud.settings;

import android.os.Handler;

import app.util2.SpatialAudioUtil;
import app.util2.TwsLog;
import app.util3.BytesUtils;
import protocol.CommandResponse;
import command.CommandSender;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.vivo.tws.bean.RenviLiaBean;
import earphone.Logger;
import command.CommandCallback;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import callback.Filter;

public class EarbudSettingsFetcher implements Filter {

    /**
     * The decoders never read index 0 of a settings payload; values start at index 1, so
     * PAYLOAD_VALUE_OFFSET and PAYLOAD_VALUE_1_OFFSET name the same slot.
     */
    private static final int PAYLOAD_VALUE_OFFSET = 1;
    private static final int PAYLOAD_VALUE_1_OFFSET = 1;
    private static final int PAYLOAD_VALUE_2_OFFSET = 2;
    private static final int PAYLOAD_VALUE_3_OFFSET = 3;

    /**
     * One-shot callbacks keyed by command code. accept fires an entry and removes it only after
     * the matching decoder returns true.
     */
    private ConcurrentHashMap<Integer, CommandCallback> callbacks = new ConcurrentHashMap<>();
    private EarbudSettingsManager listener;
    private Handler handler;

    /**
     * Must run on a thread that has a Looper, because the no-argument Handler binds to the calling
     * thread's Looper and throws if there is none.
     */
    public EarbudSettingsFetcher(EarbudSettingsManager listener) {
        handler = new Handler();
        this.listener = listener;
    }

    /**
     * Decodes a report whose fields start at offset: 8 gain bytes, 8 two-byte sequence values, a
     * name-length byte, then the name. With offset 1 (as receiveRenviLiaReport passes) the gains
     * sit at 1..8, the pairs at 9..24, the length at 25 and the name from 26 on, which is the
     * layout isValidRenviLiaData checks. No bounds are checked here, so call it only after that
     * check passes.
     */
    private RenviLiaBean parseRenviLiaBean(byte[] data, int offset) {
        int gainOffset = offset;
        int[] gain = new int[8];
        for (int i = 0; i < 8; i++) {
            // The byte is signed, so 0xFD adds -3 to that band's base gain, not 253.
            gain[i] = data[gainOffset] + RenviLiaBean.QUICK_GAIN_ARRAY[i];
            gainOffset++;
        }
        int seqOffset = gainOffset;
        int[] seq = new int[8];
        for (int i = 0; i < 8; i++) {
            seq[i] = BytesUtils.bytesToShort(data[seqOffset], data[seqOffset + 1]);
            seqOffset += 2;
        }
        // data[seqOffset] is the name length, and the name starts on the byte after it.
        int nameOffset = seqOffset + 1;
        String name = BytesUtils.decodeString(data, nameOffset, data[seqOffset]);

        RenviLiaBean bean = new RenviLiaBean();
        bean.setGain(gain);
        bean.setSeq(seq);
        bean.setName(name);
        return bean;
    }

    /**
     * Checks the human ear report matches the parse layout before parseRenviLiaBean reads it.
     */
    public static boolean isValidRenviLiaData(byte[] data) {
        if (data == null) {
            return false;
        }
        TwsLog.debug("EarbudSettingsFetcher", "data length: " + data.length);
        // The name length sits at index 25, so a report shorter than 26 bytes cannot hold it.
        if (data.length < 26) {
            return false;
        }
        byte nameLen = data[25];
        TwsLog.debug("EarbudSettingsFetcher", "name length: " + nameLen);
        // The length must equal the header plus the name exactly: a name length of 4 needs 30
        // bytes. The length byte is signed, so a value of 0x80 or above reads as negative and can
        // never match.
        if (data.length != nameLen + 26) {
            return false;
        }
        // valid only if any byte after the first one is non-zero
        boolean isRenviLiaData = false;
        for (int i = 1; i < data.length; i++) {
            if (data[i] != 0) {
                isRenviLiaData = true;
                break;
            }
        }
        return isRenviLiaData;
    }

    private boolean receiveAovAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveAOVACK, payload.length = "
                + payload.length);

        // Single-value decoders read index 1, so they need at least two bytes. A shorter payload
        // returns false, and then accept fires no callback.
        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveAOVACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            // Masking gives the manager 0..255: a byte of 0xFF arrives as 255, whereas the
            // unmasked decoders pass -1.
            listener.onAovResponse(payload[PAYLOAD_VALUE_OFFSET] & 0xff);
            return true;
        }
        return false;
    }

    private boolean receiveAncStateAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveAncStateACK, payload.length = "
                + payload.length);
        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveAncStateACK, one = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setAncMode(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveAudioEffectAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveAudioEffectAck, payload.length = "
                + payload.length);

        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveAudioEffectAck, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setAudioEffect(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveAutoPlayAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveAutoPlayACK, payload.length = "
                + payload.length);
        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveAutoPlayACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setAutoPlay(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveDoubleClickStartAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveDoubleClickStartACK, payload.length = "
                + payload.length);

        // Reads indexes 1 and 2, so it needs at least three bytes.
        if (payload.length >= PAYLOAD_VALUE_2_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveDoubleClickStartACK, payload[PAYLOAD_VALUE_1_OFFSET] = "
                    + payload[PAYLOAD_VALUE_1_OFFSET] + ", payload[PAYLOAD_VALUE_2_OFFSET] = "
                    + payload[PAYLOAD_VALUE_2_OFFSET]);
            listener.setDoubleClick(payload[PAYLOAD_VALUE_1_OFFSET],
                    payload[PAYLOAD_VALUE_2_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveEarMonitorAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveEarMonitorACK, payload.length = "
                + payload.length);

        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveEarMonitorACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setMonitor(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveFitTestAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveFitTestACK, payload.length = "
                + payload.length);

        // Reads up to index 3, so needs four bytes.
        if (payload.length >= PAYLOAD_VALUE_3_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveFitTestACK, one = "
                    + payload[PAYLOAD_VALUE_1_OFFSET] + ", two = "
                    + payload[PAYLOAD_VALUE_2_OFFSET]
                    + ", three = "
                    + payload[PAYLOAD_VALUE_3_OFFSET]);
            listener.setFitTest(payload[PAYLOAD_VALUE_1_OFFSET],
                    payload[PAYLOAD_VALUE_2_OFFSET], payload[PAYLOAD_VALUE_3_OFFSET]);
            return true;
        }
        return false;
    }

    /**
     * Always returns true, even for an invalid report. In that case the manager receives a null
     * bean and must handle it, and any registered callback still fires.
     */
    private boolean receiveRenviLiaReport(byte[] payload) {
        TwsLog.debug("EarbudSettingsFetcher", "receive effect: " + BytesUtils.toHexString(payload));
        RenviLiaBean bean = null;
        if (isValidRenviLiaData(payload)) {
            bean = parseRenviLiaBean(payload, 1);
        } else {
            TwsLog.debug("EarbudSettingsFetcher", "report data is not RenviLiaBean");
        }
        listener.reportEarEffect(bean);
        return true;
    }

    private boolean receiveLongPressAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveLongPressACK, payload.length = "
                + payload.length);

        // Needs four bytes but uses only indexes 2 and 3; index 1 is not read.
        if (payload.length >= PAYLOAD_VALUE_3_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveLongPressACK, payload[2] = "
                    + payload[2] + ", payload[3] = " + payload[3]);
            listener.setLongPress(payload[PAYLOAD_VALUE_2_OFFSET] & 0xff,
                    payload[PAYLOAD_VALUE_3_OFFSET] & 0xff);
            return true;
        }
        return false;
    }

    private boolean receiveMicAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveMicACK, payload.length = "
                + payload.length);

        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveMicACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setMic(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveNoiseModelState(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveNoiseModelState, payload.length = "
                + payload.length);
        // Four or more bytes give three values. Exactly three bytes give two values, with 0 passed
        // as the third. Fewer bytes return false.
        if (payload.length >= PAYLOAD_VALUE_3_OFFSET + 1) {
            listener.setNoiseControl(payload[PAYLOAD_VALUE_1_OFFSET] & 0xff,
                    payload[PAYLOAD_VALUE_2_OFFSET] & 0xff,
                    payload[PAYLOAD_VALUE_3_OFFSET] & 0xff);
            return true;
        } else if (payload.length >= PAYLOAD_VALUE_2_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveNoiseModelState, payload[1] = "
                    + payload[PAYLOAD_VALUE_1_OFFSET] + " , payload[2] = "
                    + payload[PAYLOAD_VALUE_2_OFFSET]);
            listener.setNoiseControl(payload[PAYLOAD_VALUE_1_OFFSET] & 0xff,
                    payload[PAYLOAD_VALUE_2_OFFSET] & 0xff, 0);
            return true;
        }
        return false;
    }

    private boolean receivePreviewEffect(byte[] payload) {
        TwsLog.debug("EarbudSettingsFetcher", "receive preview effect: "+ BytesUtils.toHexString(payload));
        // Only byte 0 decides success, and 0 means success. Normal means every byte from index 2
        // up to, but not including, the last one is zero. Index 1 and the last byte are never
        // inspected, so a 2- or 3-byte payload always counts as normal.
        if (payload.length >= 2) {
            byte resultCode = payload[0];
            boolean isResultNormal = true;
            for (int i = 2; i < payload.length - 1; i++) {
                if (payload[i] != 0) {
                    isResultNormal = false;
                    break;
                }
            }
            RenviLiaBean.Result result = new RenviLiaBean.Result();
            result.setSuccess(resultCode == 0);
            result.setNormal(isResultNormal);
            listener.reportPreviewEffect(result);
            return true;
        }
        return false;
    }

    private boolean receiveSpatialAudioAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveSpatialAudioACK, payload.length = "
                + payload.length);

        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveSpatialAudioACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setSpatialAudio(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private boolean receiveVolumeAdjustAck(byte[] payload) {
        Logger.debug(true, "EarbudSettingsFetcher", "receiveVolumeAdjustACK, payload.length = "
                + payload.length);

        if (payload.length >= PAYLOAD_VALUE_OFFSET + 1) {
            Logger.debug(true, "EarbudSettingsFetcher", "receiveVolumeAdjustACK, payload[PAYLOAD_VALUE_OFFSET] = "
                    + payload[PAYLOAD_VALUE_OFFSET]);
            listener.setVolumeAdjust(payload[PAYLOAD_VALUE_OFFSET]);
            return true;
        }
        return false;
    }

    private void removeCallback(final int command) {
        callbacks.remove(command);
    }

    @Override
    public boolean accept(CommandResponse response) {
        int command = response.getCommand();
        byte payload[] = response.getPayload();
        // A null payload is rejected before any decoder runs, so the decoders can read
        // payload.length without their own null check.
        if (payload == null) {
            return false;
        }
        Logger.debug(true, "EarbudSettingsFetcher", "handleEarbudResponse command == " + command);
        boolean r = false;
        // Most settings are decoded under two codes. Unknown codes fall through to default, leave
        // r false and make accept return false.
        switch (command) {
            case 262:
            case 518:
                r = receiveVolumeAdjustAck(payload);
                break;

            case 280:
            case 536:
                r = receiveAudioEffectAck(payload);
                break;

            case 258:
            case 514:
                r = receiveDoubleClickStartAck(payload);
                break;

            case 260:
            case 516:
                r = receiveMicAck(payload);
                break;

            case 305:
            case 561:
                r = receiveLongPressAck(payload);
                break;

            case 268:
            case 524:
                r = receiveAncStateAck(payload);
                break;

            case 313:
            case 569:
                r = receiveSpatialAudioAck(payload);
                break;

            case 267:
            case 523:
                r = receiveAutoPlayAck(payload);
                break;

            case 562:
                r = receiveFitTestAck(payload);
                break;

            // Only this code also requests the AOV config, and it does so whether or not the ack
            // decoded.
            case 261:
                r = receiveAovAck(payload);
                // fetch aov config
                fetchAovConfig();
                break;

            case 517:
                r = receiveAovAck(payload);
                break;

            case 259:
            case 515:
                r = receiveEarMonitorAck(payload);
                break;

            case 318:
            case 574:
                r = receivePreviewEffect(payload);
                break;

            case 572:
                r = receiveRenviLiaReport(payload);
                break;

            case 560:
            case 304:
                r = receiveNoiseModelState(payload);
                break;

            default:
                break;
        }
        // The callback fires only after a successful decode and is removed right away, so each
        // registration is used at most once.
        if (r && callbacks.get(command) != null) {
            callbacks.get(command).onResponse();
            removeCallback(command);
        }
        return r;
    }

    public void fetchAovConfig() {
        Logger.debug(true, "EarbudSettingsFetcher", "fetchAovConfig");
        VivoAdapterService.getInstance().getCommandSender().requestEvent(8);
    }

    public void fetchEarbudSettings() {
        Logger.debug(true, "EarbudSettingsFetcher", "fetchEarbudSettings");
        VivoAdapterService.getInstance().getCommandSender().fetchSettings();
    }

    /**
     * Maps a command string to a code and sends param as its value. Most cases fall through to one
     * payload built from Integer.parseInt(param). set_long_press and set_noise_mode split param on
     * commas, send on their own paths and return early. Any exception, such as a non-numeric
     * param, a missing comma or a null sender, is logged and the method returns.
     */
    public void fetchEarbudSettingsFromCommand(String command, String param) {
        Logger.debug(true, "EarbudSettingsFetcher", "fetchEarbudsSettingsFromCommand command = " + command
                + " , param = " + param);
        CommandSender sender = VivoAdapterService.getInstance().getCommandSender();
        int action = -1;
        try {
            String[] params;
            switch (command) {
                case "set_volume_adjust":
                    action = 262;
                    break;

                case "set_double_click":
                    action = 258;
                    break;

                case "set_long_press":
                    action = 305;
                    // param must look like "a,b"; for example "1,3" sends key setting 5 with the
                    // values 1 and 3.
                    params = param.split(",");
                    sender.sendKeySetting(5, Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                    return;

                case "set_wear_monitor":
                    action = 259;
                    break;

                case "set_mic_mode":
                    action = 260;
                    break;

                case "set_aov_mode":
                    action = 261;
                    break;

                case "set_auto_play":
                    action = 267;
                    break;

                case "set_anc_mode":
                    action = 268;
                    break;

                case "set_noise_mode":
                    action = 304;
                    params = param.split(",");
                    byte[] data = sender.buildMultiPayload(action, params);
                    Logger.debug(true, "EarbudSettingsFetcher", "SET_NOISE_MODE params == " + Arrays.toString(params));
                    sender.sendCommand(action, data);
                    return;

                case "set_audio_effect":
                    action = 280;
                    break;

                case "set_audio_play":
                    action = 535;
                    break;

                case "set_audio_play_state":
                    action = 288;
                    // Turns a boolean string into 0 or 1 before parsing: "true" in any case
                    // becomes 1, and anything else, including null, becomes 0.
                    param = String.valueOf(Boolean.parseBoolean(param) ? 1 : 0);
                    break;

                case "set_spatial_audio":
                    action = 313;
                    break;
            }
            // Shared path for single-value settings; param must parse as an int here or the catch
            // below takes over.
            byte[] data = sender.buildPayload(action, Integer.parseInt(param));
            sender.sendCommand(action, data);
        } catch (Exception e) {
            Logger.error(true, "EarbudSettingsFetcher", "fetchEarbudsSettingsFromCommand", "Exception", e);
        }
    }

    public void fetchFitTest() {
        Logger.debug(true, "EarbudSettingsFetcher", "fetchFitTest");
        VivoAdapterService.getInstance().getCommandSender().requestEvent(25);
    }

    /**
     * 请求空间音效
     */
    public void fetchSpatialAudio() {
        Logger.debug(true, "EarbudSettingsFetcher", "fetchSpatialAudio");

        // When the phone lacks spatial audio support nothing is requested, so no spatial audio
        // reply will come back through accept.
        if (!SpatialAudioUtil.isPhoneSupportSpatialAudio()) {

            Logger.debug(true, "EarbudSettingsFetcher", "fetchSpatialAudio ==> not support");
            return;
        }

        VivoAdapterService.getInstance().getCommandSender().requestEvent(28);
    }

    public void sendCustomCommand(int cmd, byte[] data) {
        TwsLog.debug("EarbudSettingsFetcher", "EarCustom command: "+ BytesUtils.toHex16(cmd)+", data: " + BytesUtils.toHexString(data));
        CommandSender sender = VivoAdapterService.getInstance().getCommandSender();
        // If the adapter service has no sender, the send is skipped quietly.
        if (sender != null) {
            sender.sendCommand(cmd, data);
        }
    }

    public void startFitTest(String param) {
        Logger.debug(true, "EarbudSettingsFetcher", "startFitTest");
        VivoAdapterService.getInstance().getCommandSender().startFitTest(param,0);
    }
}
