/*
 * Decodes earbud command responses that arrive through the Filter callback and hands the decoded
 * values to the shared EarbudStatusManager; it also sends the matching request commands. Each
 * fetch method sends a request through the adapter service's command manager and, when given a
 * callback, records it under the response code it expects. accept picks one parser by response
 * code. Only when that parser succeeds does accept fire and drop the pending callback and report
 * the link as connected. Pending callbacks sit in a concurrent map keyed by response code, so a
 * newer fetch for the same code replaces the older entry. A delayed handler task discards any
 * callback still registered ten seconds later.
 */
package app.earbud;

import earphone.Logger;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.text.TextUtils;

import callback.Filter;

import app.ixdazo.ByteCodec;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;
import com.google.gson.Gson;
import com.vivo.tws.bean.TwsConfig;

import command.CommandCallback;

import app.util2.SpatialAudioUtil;
import app.util2.TwsLog;

import tws.config.TwsConfigManager;


import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import protocol.CommandResponse;

import app.util3.VivoUtils;

public class EarbudInfoFetcher implements Filter {
    private static final String TAG = "EarbudInfoFetcher";
    private EarbudStatusManager statusManager;
    /**
     * Pending callbacks keyed by the response code they wait for, e.g. 519 after fetchBattery.
     * Entries are added in addCallback, dropped by the ten-second timeout in removeCallback, and
     * dropped by accept after a successful parse.
     */
    private ConcurrentHashMap<Integer, CommandCallback> callbacks = new ConcurrentHashMap<>();
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the constructing
     * thread; it only runs the callback timeouts.
     */
    private Handler handler = new Handler();

    public EarbudInfoFetcher(EarbudStatusManager statusManager) {
        this.statusManager = statusManager;
    }

    // 从指定的回调映射中移除回调
    private void removeCallback(CommandCallback callback) {
        // Removes by value because the timeout task holds only the callback object;
        // values().remove drops a single matching entry, so one callback registered under two
        // codes leaves the other entry in place.
        if (callbacks.containsValue(callback)) {
            callbacks.values().remove(callback);
        }
    }

    // 解析并保存入耳状态
    private boolean parseEarState(byte[] payload) {
        if (payload.length >= 2) {
            // Every parser here skips byte 0; the ear state is byte 1 read as a signed byte and
            // widened, so 0xF0 arrives as -16.
            int earState = payload[1];
            statusManager.saveEarState(earState);
            return true;
        }
        return false;
    }

    // 解析通话降噪信息
    private boolean parseNoiseReduction(byte[] payload) {
        Logger.log(true, TAG, "parseAndSaveNoiseReduction " + ByteCodec.toHexString(payload));
        if (payload.length < 2) {
            TwsLog.info(TAG, "payload.length error: " + payload.length);
            return false;
        }
        // payload[1] 为 0 或 255 表示耳机支持通话降噪
        int status = payload[1] & 0xFF;
        if (status == 0 || status == 0xFF) {
            TwsLog.info(TAG, "earphone support noiseReduction");
            statusManager.setAndSaveSupportCallNoiseReduction(true);
        } else {
            TwsLog.info(TAG, "earphone not support noiseReduction");
            statusManager.setAndSaveSupportCallNoiseReduction(false);
        }
        return true;
    }

    // 解析并保存地址信息
    private boolean parseAddress(byte[] payload) {
        if (payload.length >= 7) {
            try {
                // %02X prints a negative Byte as its unsigned two-digit value, so bytes 1 to 6
                // give an upper-case address such as 12:34:56:78:9A:BC, never a minus sign.
                String addr = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                        payload[1],
                        payload[2],
                        payload[3],
                        payload[4],
                        payload[5],
                        payload[6]);
                statusManager.savePeerAddress(addr);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // 解析并保存平台信息
    private boolean parsePlatformInfo(byte[] payload) {
        // Layout: byte 1 is the project-name length n, bytes 2..n+1 the project name, byte n+2 the
        // platform length m, then m platform bytes. Example: length 12 with n=4 puts m at index 6;
        // m=5 needs 2+4+1+5=12, which is not above 12, so it passes, while m=6 is rejected.
        if (payload.length > 9) {
            int prjLen = ByteCodec.readInt(payload, 1, 1, false);
            if (prjLen < 0 || 2 + prjLen >= payload.length) {
                TwsLog.warn(TAG, "parsePlatformInfo failed: payload.length=" + payload.length + ", prjLen=" + prjLen);
                return false;
            }
            int platformLen = ByteCodec.readInt(payload, 2 + prjLen, 1, false);
            if (platformLen < 0 || 2 + prjLen + 1 + platformLen > payload.length) {
                TwsLog.warn(TAG, "parsePlatformInfo failed: payload.length=" + payload.length + ", platformLen=" + platformLen);
                return false;
            }
            String prj = ByteCodec.decodeString(payload, 2, prjLen);
            String platform = ByteCodec.decodeString(payload, 2 + prjLen + 1, platformLen);
            statusManager.savePlatformInfo(platform, prj);
            return true;
        }
        return false;
    }

    // 解析并保存电池状态
    private boolean parseBatteryStatus(byte[] payload) {
        if (payload.length >= 5) {
            // Bytes 1 to 4 are passed in order as left, right, box and charge state, each a signed
            // byte widened to int.
            statusManager.saveBatteryStatus(payload[1], payload[2], payload[3], payload[4]);
            return true;
        }
        return false;
    }

    // 解析并保存版本信息
    private boolean parseVersionInfo(byte[] payload) {
        if (payload.length >= 10) {
            // The two-byte software versions are at offsets 1 and 4. Reading offsets 8 and 9 needs
            // length >= 10, which the guard requires, so shorter payloads are rejected.
            int leftSw = ByteCodec.readInt(payload, 1, 2, false);
            // 左右耳及盒子的状态字节被读取但未使用
            ByteCodec.readInt(payload, 3, 1, false);
            int rightSw = ByteCodec.readInt(payload, 4, 2, false);
            ByteCodec.readInt(payload, 6, 1, false);
            // The model is the raw byte at index 7, widened to int when saved.
            byte model = payload[7];
            int boxSw = ByteCodec.readInt(payload, 8, 1, false);
            ByteCodec.readInt(payload, 9, 1, false);
            byte state;
            // Byte 10 is optional; a ten-byte payload saves 0 as the state, which the manager
            // stores as the primary value.
            if (payload.length > 10) {
                state = payload[10];
            } else {
                state = 0;
            }
            statusManager.saveVersionInfo(leftSw, rightSw, model, boxSw, state);
            return true;
        }
        return false;
    }

    // 解析并保存SN信息
    private boolean parseSn(byte[] payload) {
        boolean processed = false;
        CommandCallback callback = callbacks.get(533);
        // Needs 19 bytes: bytes 1 to 18 hold the serial text, decoded and trimmed by readString
        // before it is saved.
        if (payload.length >= 19) {
            int left = 0, right = 0, box = 0;
            String sn = readString(payload, 1, 18);
            statusManager.saveSn(sn);
            // Byte 19, when present, holds flags where a clear bit yields 1: bit 2 for left, bit 1
            // for right, bit 0 for box. Example: 0x02 gives left=1, right=0, box=1. Without byte
            // 19 all three default to 1.
            if (payload.length >= 20) {
                left = (payload[19] & 4) == 0 ? 1 : 0;
                right = (payload[19] & 2) == 0 ? 1 : 0;
                box = (payload[19] & 1) == 0 ? 1 : 0;
            } else {
                left = 1;
                right = 1;
                box = 1;
            }

            statusManager.onRemoteBoxHardwareStatusResponse(sn, left, right, box);
            processed = true;
        } else {
            processed = false;
        }

        return processed;
    }

    // 解析并保存支持特性信息
    private boolean parseSupportFeatures(byte[] payload) {
        if (payload.length >= 2) {
            // All bytes after byte 0 are joined as signed decimals with commas and no trailing
            // separator. Example: {x, 1, 0, -1} gives "1,0,-1", and a two-byte payload gives a
            // single number.
            byte[] values = Arrays.copyOfRange(payload, 1, payload.length);
            StringBuffer sb = new StringBuffer();
            for (int index = 0; index < values.length; index++) {
                Logger.logMethod(true, TAG, "parseAndSaveSupportFeatures", "values[i] = " +values[index]);
                if (index == values.length - 1) {
                    sb.append(values[index]);
                } else {
                    sb.append(values[index]);
                    sb.append(",");
                }
            }
            Logger.logMethod(true, TAG, "parseAndSaveSupportFeatures", "sb.toString() = " +sb.toString());
            statusManager.saveSupportFeatures(sb.toString());
            return true;
        }
        return false;
    }

    // 解析并上传使用数据
    private boolean parseUsage(byte[] payload) {
        Logger.log(true, TAG, "parseAndUploadUsage " + ByteCodec.toHexString(payload));
        if (payload.length < 3) {
            String message = "parseAndUploadUsage failed: payload.length=" + payload.length + ", PAYLOAD_MIN_LENGTH=3";
            TwsLog.warn(TAG, message);
            return false;
        }
        // Bytes 1 and 2 give the text length; the text starts at byte 3, so a length of 5 needs at
        // least 8 bytes. A negative or oversized length is rejected before decoding.
        int dataLen = ByteCodec.readInt(payload, 1, 2);
        if (dataLen < 0 || payload.length < dataLen + 3) {
            String message = "parseAndUploadUsage failed: payload.length=" + payload.length + ", DATA_LENGTH=" + dataLen;
            TwsLog.warn(TAG, message);
            return false;
        }
        String dataStr = ByteCodec.decodeString(payload, 3, dataLen);
        statusManager.uploadUsage(dataStr);
        return true;
    }

    private String readString(byte[] payload, int offset, int size) {
        // Copies size bytes from offset into a new array and decodes them from 0, then keeps only
        // what getLeadingAlphanumeric returns.
        String s = ByteCodec.decodeString(ByteCodec.copyBytes(payload, offset, size), 0, size);
        return VivoUtils.getLeadingAlphanumeric(s);
    }

    // 10 秒内未收到响应则移除回调
    private void addCallback(int command, CommandCallback callback) {
        // A second registration under the same code replaces the first callback. The first
        // callback's timeout still fires ten seconds after its own registration and removes any
        // entry that holds that same callback object.
        callbacks.put(command, callback);
        handler.postDelayed(() -> { removeCallback(callback); }, 10000L);
    }

    // 移除特定命令的回调
    private void removeCallbackForCommand(int command) {
        callbacks.remove(command);
    }

    @Override
    public boolean accept(CommandResponse response) {
        int command = response.getCommand();
        byte[] payload = response.getPayload();
        boolean result = false;

        // A null payload returns before logging, so no callback fires and the connection state is
        // left alone.
        if (payload == null) {
            return false;
        }

        // 使用switch-case结构进行命令的分配和处理
        switch (command) {
            case 519:
                result = parseBatteryStatus(payload);
                break;
            case 521:
                result = parseVersionInfo(payload);
                break;
            case 525:
                result = parseEarState(payload);
                break;
            case 527:
                result = parseAddress(payload);
                break;
            case 539:
                result = parsePlatformInfo(payload);
                break;
            case 540:
                result = parseSupportFeatures(payload);
                break;
            case 564:
                result = parseNoiseReduction(payload);
                break;
            case 548:
                result = parseUsage(payload);
                break;
            case 533:
                result = parseSn(payload);
                break;
            // Any other code leaves result false. A callback keyed by such a code, e.g. a
            // sendPhoneSpatialAudioAbility commandId outside this list, is never fired and waits
            // for its timeout.
            default:
                break;
                // 未知命令不做任何处理
        }

        // 记录日志，使用格式化字符串简化日志输出
        TwsLog.infoFormat(TAG, "handleEarbudResponse command: %s, processed: %b", ByteCodec.formatCommand(command), result);

        // 处理回调和结果通知
        if (result && callbacks.get(command) != null) {
            callbacks.get(command).onResponse();
            removeCallbackForCommand(command); // 确保每个命令对应的回调被移除
        }

        // Any successful parse, whatever its code, reports the link as connected through the
        // manager.
        if (result) statusManager.notifyGaiaConnectState(true);

        return result;
    }

    /**
     * Sends request 10 and expects the reply under code 519; a null callback only sends.
     */
    public void fetchBattery(CommandCallback callback) {
        Logger.log(true, TAG, "fetchBattery");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(10);
        if (callback != null) {
            addCallback(519, callback);
        }
    }

    /**
     * Expects the reply under code 564.
     */
    public void fetchCallNoiseReduction(CommandCallback callback) {
        Logger.log(true, TAG, "fetchCallNoiseReduction");
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService != null) {
            adapterService.getCommandManager().sendCommand(27);
            if (callback != null) {
                addCallback(564, callback);
            }
        } else {
            String log = "VivoAdapterService is null,COMMAND_GET_CALL_NOISE_REDUCTION excuted failed!";
            TwsLog.error(TAG, log);
        }
    }

    public void fetchEarState(CommandCallback callback) {
        Logger.log(true, TAG, "fetchEarState");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(15);
        if (callback != null) {
            addCallback(525, callback);
        }
    }

    public void fetchPeerAddress(CommandCallback callback) {
        Logger.log(true, TAG, "fetchPeerAddress");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(16);
        if (callback != null) {
            addCallback(527, callback);
        }
    }

    public void fetchPlatform(CommandCallback callback) {
        Logger.log(true, TAG, "fetchPlatform");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(23);
        if (callback != null) {
            addCallback(539, callback);
        }
    }

    public void fetchSn(CommandCallback callback) {
        Logger.log(true, TAG, "fetchSn");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(20);
        if (callback != null) {
            addCallback(533, callback);
        }
    }

    public void fetchSupportFeatures(CommandCallback callback) {
        Logger.log(true, TAG, "fetchSupportFeatures");
        // Uses the command manager's own request method instead of a numbered command, and expects
        // the reply under code 540.
        VivoAdapterService.getInstance().getCommandManager().requestSupportFeatures();
        if (callback != null) {
            addCallback(540, callback);
        }
    }

    public void fetchVersion(CommandCallback callback) {
        Logger.log(true, TAG, "fetchVersion");
        VivoAdapterService.getInstance().getCommandManager().sendCommand(11);
        if (callback != null) {
            addCallback(521, callback);
        }
    }

    /**
     * Returns true only after the ability command is sent. A missing service, status manager,
     * config manager or connected device returns false with nothing sent, and so does empty config
     * JSON, a Gson parse failure, or a spatial-audio feature value of zero or less.
     */
    public boolean sendPhoneSpatialAudioAbility(CommandCallback callback, int commandId) {
        Logger.log(true, TAG, "sendPhoneSpatialAudioAbility");
        VivoAdapterService adapterService = VivoAdapterService.getInstance();
        if (adapterService == null) {
            TwsLog.error(TAG, "sendPhoneSpatialAudioAbility ==> VivoAdapterService is null");
            return false;
        }
        TwsConfigManager twsConfigManager = adapterService.getTwsConfigManager();
        if (adapterService.getEarbudStatusManager() == null || twsConfigManager == null) {
            TwsLog.error(TAG, "sendPhoneSpatialAudioAbility ==> EarbudStatusManager or TwsConfigManager is null");
            return false;
        }
        BluetoothDevice mConnectedHeadset = adapterService.getEarbudStatusManager().getMacDevice();
        if (mConnectedHeadset == null) {
            TwsLog.error(TAG, "sendPhoneSpatialAudioAbility ==> device is null");
            return false;
        }
        String mAddress = mConnectedHeadset.getAddress();
        String mName = mConnectedHeadset.getName();
        // The headset's config JSON is looked up by its address together with its name.
        String featureJson = twsConfigManager.getTwsConfigByName(mAddress, mName);
        if (TextUtils.isEmpty(featureJson)) {
            TwsLog.error(TAG, "sendPhoneSpatialAudioAbility ==> featureJson is empty");
            return false;
        }

        TwsConfig.TwsConfigBean twsBean = null;
        try {
            twsBean = new Gson().fromJson(featureJson, TwsConfig.TwsConfigBean.class);
        } catch (Exception e) {
            TwsLog.errorWithThrowable(TAG, "sendPhoneSpatialAudioAbility ==> fromJson error: ", e);
            return false;
        }
        if (twsBean == null || twsBean.getFeature() == null || twsBean.getFeature().getSpatialAudio() <=0 ) {
            TwsLog.error(TAG, "feature not support, name: " + mConnectedHeadset.getName());
            return false;
        }

        boolean enable = SpatialAudioUtil.isPhoneSupportSpatialAudio();
        // Sends 1 or 0 according to whether the phone supports spatial audio, tagged with the
        // caller's commandId.
        adapterService.getCommandManager().sendSpatialAudioAbility(enable ? 1 : 0, commandId);
        if (callback != null) {
            // The callback is keyed by commandId itself, so it fires only if accept successfully
            // parses a reply with that same code.
            addCallback(commandId, callback);
        }
        return true;
    }
}
