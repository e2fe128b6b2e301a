/*
 * Sends a firmware image to the charging case as a chain of commands over CommandSender and gets
 * the replies through the Filter callback accept. startUpgrade validates and loads the file. The
 * sequence is then file create, data packets of up to 56 bytes, file close and a validation
 * request. Each step is sent only after the previous one is confirmed. Every request arms a 15 s
 * timeout, and a timeout restarts the whole sequence from file create until a retry limit is
 * passed. The upgrading flag gates the confirmation handlers, and results go to the BoxOtaListener
 * given at construction.
 */
package app.boxupdate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import app.util2.TwsLog;
import app.util3.FileUtils;
import app.ixdazo.ByteCodec;
import callback.Filter;
import protocol.CommandResponse;
import command.CommandSender;

public class BoxOtaManager implements Filter {
    /**
     * Timeouts are retried while retryCount is at most maxRetries. With 3, retries happen at
     * counts 0 to 3, four in all, and the fifth timeout gives up.
     */
    private static int maxRetries = 3;
    private final BoxOtaListener listener;
    private boolean upgrading;
    /**
     * The whole image is held in memory for the transfer. Retries restart from offset 0 with these
     * bytes and do not read the file again.
     */
    private byte[] firmwareData;
    private File firmwareFile;
    /**
     * Start offset of the packet sent most recently. It is not advanced past the last packet.
     */
    private int writeOffset = 0;
    private int packetSize = 56;
    /**
     * Once set, the next write confirmation sends file close instead of another packet.
     */
    private boolean allDataSent = false;
    private int retryCount = 0;
    private CommandSender commandChannel = null;
    /**
     * Created on the constructing thread's Looper. Message 1000 is the response timeout for the
     * command most recently sent.
     */
    private Handler timeoutHandler = new TimeoutHandler();

    private String fileMd5;


    /**
     * Registering as a filter routes every command response through accept from construction on.
     */
    public BoxOtaManager(BoxOtaListener boxOtaListener, CommandSender commandChannel) {
        this.listener = boxOtaListener;
        this.commandChannel = commandChannel;
        commandChannel.addFilter(this);
    }

    /**
     * A call while an upload runs is refused with error 5 and changes nothing. Every failure before
     * the transfer (empty path, missing file, digest mismatch, read failure) is reported as error 6
     * and leaves no upload running.
     */
    public void startUpgrade(String filePath, String md5) {

        if (upgrading) {
            listener.onError(new BoxOtaError(5));
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            TwsLog.error("BoxOtaManager", "Error occurs when access file, illegal file path " + filePath);
            listener.onError(new BoxOtaError(6));
            return;
        }

        // firmwareFile and fileMd5 are set before the checks. fileMd5 is what onSuccess later
        // reports, and firmwareFile is digested again for the validation payload.
        File file = new File(filePath);
        firmwareFile = file;
        fileMd5 = md5;
        if (!file.exists()) {
            TwsLog.error("BoxOtaManager", "Error occurs when access file, file not exist ?" + filePath);
            listener.onError(new BoxOtaError(6));
            return;
        }

        // An empty digest fails. The comparison ignores letter case, and on a mismatch the file on
        // disk is deleted.
        if (!verifyMd5(filePath, md5)) {
            TwsLog.error("BoxOtaManager", "Error occurs when validate file, file may be damaged");
            firmwareFile.delete();
            listener.onError(new BoxOtaError(6));
            return;
        }

        try {
            this.firmwareData = ByteCodec.readFile(firmwareFile);
        } catch (Exception e) {
            BoxOtaError boxOtaError = new BoxOtaError(6);
            TwsLog.error("BoxOtaManager", "Error occurs when attempt to start the process: " + boxOtaError.getDescription());
            this.listener.onError(boxOtaError);
            return;
        }
        // Only a fresh start clears the retry count. Timeout retries call startUpgradeProcess
        // directly and keep counting.
        this.retryCount = 0;
        startUpgradeProcess();
    }

    /**
     * Shared by the first start and by timeout retries. An empty or missing image is discarded and
     * reported as error 6.
     */
    private void startUpgradeProcess() {
        TwsLog.debug("BoxOtaManager", "startUpgradeProcess");
        if (upgrading || firmwareData == null || firmwareData.length <= 0) {
            if (upgrading) {
                listener.onError(new BoxOtaError(5));
                return;
            } else {
                firmwareData = null;
                listener.onError(new BoxOtaError(6));
                return;
            }
        }
        upgrading = true;
        resetUpload();
        sendFileCreate();
    }

    private void startDataWrite() {
        writeOffset = 0;
        int remainingLength = firmwareData.length - writeOffset;
        TwsLog.debug("BoxOtaManager", "startWriteData " + writeOffset + " " + remainingLength + " " + remainingLength);
        sendNextDataPacket();
    }

    // Restarts the 15 s response timeout for the command just sent
    private void scheduleTimeout() {
        // Removing first keeps at most one timeout pending.
        timeoutHandler.removeMessages(1000);
        timeoutHandler.sendEmptyMessageDelayed(1000, 15000L);
    }

    private void clearUpgrading() {
        if (upgrading) {
            upgrading = false;
        }
    }

    private boolean verifyMd5(String filePath, String md5) {
        if (TextUtils.isEmpty(md5))
            return false;

        String receivedMd5 = FileUtils.computeSha256(filePath);
        return md5.equalsIgnoreCase(receivedMd5);
    }

    /**
     * A reply passes only with at least two bytes that are both zero. For example, {0,0,5} passes,
     * while {0} and {0,1} fail.
     */
    private boolean isCfmOk(byte[] cfmData) {
        boolean ok;

        if (cfmData.length < 2 || cfmData[0] != 0 || cfmData[1] != 0)
            ok = false;
        else
            ok = true;

        TwsLog.debug("BoxOtaManager", "isCfmResultOk " + ok + " " + ByteCodec.toHexString(cfmData));
        return ok;
    }

    /**
     * The value is computed from the offset before the packet goes out. With 120 bytes the reports
     * are 0, about 46.7 and about 93.3, so 100 is not reported for that file.
     */
    private void reportProgress() {
        double progressValue = (writeOffset * 100.0) / firmwareData.length;
        if (progressValue < 0.0) {
            progressValue = 0.0;
        } else if (progressValue > 100.0) {
            progressValue = 100.0;
        }
        TwsLog.debug("BoxOtaManager", "BoxOta progress " + progressValue);
        listener.onProgress(progressValue);
    }

    private void onFileCreateCfm(byte[] cfmData) {
        if (isCfmOk(cfmData)) {
            startDataWrite();
        } else {
            TwsLog.error("BoxOtaManager", "receiveFileCreateCFM " + ByteCodec.toHexString(cfmData));
            abortUpgrade(new BoxOtaError(14));
        }
    }

    /**
     * Each confirmation triggers exactly one next request, so at most one command is outstanding.
     */
    private void onDataWriteCfm(byte[] cfmData) {
        if (isCfmOk(cfmData)) {
            if (!allDataSent) {
                sendNextDataPacket();
            } else {
                sendCloseFile();
            }
        } else {
            TwsLog.error("BoxOtaManager", "receiveDataWriteCFM " + ByteCodec.toHexString(cfmData));
            abortUpgrade(new BoxOtaError(15));
        }
    }

    private void onFileCloseCfm(byte[] cfmData) {
        if (isCfmOk(cfmData)) {
            sendValidation();
        } else {
            TwsLog.error("BoxOtaManager", "receiveFileCloseCFM " + ByteCodec.toHexString(cfmData));
            abortUpgrade(new BoxOtaError(16));
        }
    }


    private void resetUpload() {
        TwsLog.debug("BoxOtaManager", "resetUpload");
        this.writeOffset = 0;
        this.allDataSent = false;
    }

    private void sendCloseFile() {
        TwsLog.debug("BoxOtaManager", "sendCloseFileReq");
        commandChannel.sendCommand(1026, null, false);
        scheduleTimeout();
    }

    private void sendDataPacket(byte[] firmwareData) {
        commandChannel.sendCommand(1025, firmwareData, true);
        scheduleTimeout();
    }

    private void sendFileCreate() {
        TwsLog.debug("BoxOtaManager", "sendFileCreateReq");
        commandChannel.sendCommand(1024, null, false);
        scheduleTimeout();
    }

    /**
     * Example with 120 bytes and packetSize 56: the first two packets cover bytes 0 to 55 and 56
     * to 111. Then 8 bytes remain, so the third packet is marked last and writeOffset stays at
     * 112. A remainder of exactly 56 bytes is also sent as the last packet.
     */
    private void sendNextDataPacket() {
        reportProgress();
        int remainingLength = firmwareData.length - writeOffset;
        boolean isLastPacket = false;
        int packetLength = remainingLength < packetSize ? remainingLength : packetSize;

        if (remainingLength <= packetLength) {
            isLastPacket = true;
        }

        byte[] dataPacket = new byte[packetLength];
        ByteCodec.copyBytes(firmwareData, writeOffset, dataPacket, 0, packetLength);
        TwsLog.debug("BoxOtaManager", "sendNextDataPacket " + writeOffset + ", " + firmwareData.length);

        if (isLastPacket) {
            allDataSent = true;
        } else {
            writeOffset += packetLength;
        }

        sendDataPacket(dataPacket);
    }

    private void sendValidation() {
        // The digest is taken from the file on disk, not from the bytes held in memory.
        byte[] obtainedData = ByteCodec.getFileMd5(this.firmwareFile);
        if (obtainedData == null || obtainedData.length == 0) {
            clearUpgrading();
            listener.onError(new BoxOtaError(17));
            return;
        }
        // The last 4 bytes of the digest go into an 8-byte validation payload
        byte[] integrityData = new byte[8];
        // With a 16-byte digest, bytes 12 to 15 fill payload bytes 0 to 3, and payload bytes 4 to
        // 7 stay zero. A digest shorter than 4 bytes is copied whole from the start.
        if (obtainedData.length >= 4) {
            ByteCodec.copyBytes(obtainedData, obtainedData.length - 4, integrityData, 0, 4);
        } else if (obtainedData.length > 0) {
            ByteCodec.copyBytes(obtainedData, 0, integrityData, 0, obtainedData.length);
        }
        TwsLog.debug("BoxOtaManager", "sendValidationReq MD5 : " + ByteCodec.toHexString(integrityData));
        commandChannel.sendCommand(1030, integrityData, false);
        scheduleTimeout();
    }

    /**
     * The listener is told before the flag is cleared, so isUpgrading still returns true during
     * onError.
     */
    private void abortUpgrade(BoxOtaError boxOtaError) {
        TwsLog.error("BoxOtaManager", "Error occurs during upgrade process: " + boxOtaError.getDescription() + "\nStart abortion...");
        listener.onError(boxOtaError);
        clearUpgrading();
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Removes pending timeout messages and clears the upgrading flag; the filter registration stays
     * in place.
     */
    public void cancel() {
        timeoutHandler.removeCallbacksAndMessages(null);
        clearUpgrading();
    }

    @Override
    public boolean accept(CommandResponse commandResponse) {
        int commandId = commandResponse.getCommand();
        byte[] response = commandResponse.getPayload();
        switch (commandId) {
            case 33792: // file create confirmation
                timeoutHandler.removeMessages(1000);
                if (upgrading) {
                    onFileCreateCfm(response);
                }
                break;
            case 33793: // data write confirmation
                timeoutHandler.removeMessages(1000);
                if (upgrading) {
                    onDataWriteCfm(response);
                }
                break;
            case 33794: // file close confirmation
                timeoutHandler.removeMessages(1000);
                if (upgrading) {
                    onFileCloseCfm(response);
                }
                break;
            // The start notice reaches the listener whether or not an upload is running.
            case 33795:
                TwsLog.debug("BoxOtaManager", "receive COMMAND_BOX_OTA_UPGRADE_START_CFM");
                listener.onStart();
                break;
            // The validation result ends the transfer either way. The retry count, the timeout and
            // upgrading are all cleared before the outcome is reported. On success the digest
            // given to startUpgrade is passed on.
            case 33798: // validation result
                this.retryCount = 0;
                timeoutHandler.removeMessages(1000);
                upgrading = false;
                if (response.length <= 0 || response[0] != 0) {
                    TwsLog.error("BoxOtaManager", "COMMAND_BOX_OAT_VALIDATION_FILE " + ByteCodec.toHexString(response));
                    abortUpgrade(new BoxOtaError(17));
                } else {
                    TwsLog.debug("BoxOtaManager", "Box OTA successful");
                    listener.onSuccess(fileMd5);
                }
                break;
            case 1029:
                TwsLog.debug("BoxOtaManager", "receive COMMAND_BOX_OTA_UPGRADE_OK");
                break;
            // Two zero bytes mean finished and call onFinish; any other payload is only logged.
            case 33797:
                if (response.length >= 2 && response[0] == 0 && response[1] == 0) {
                    TwsLog.debug("BoxOtaManager", "receive COMMAND_BOX_OTA_UPGRADE_OK_CFM");
                    listener.onFinish();
                    timeoutHandler.removeMessages(1015);
                } else {
                    TwsLog.debug("BoxOtaManager", "receive Upgrading ...");
                }
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * After a response timeout during a transfer, it either restarts from file create or, once the
     * retry limit is passed, clears upgrading and stops. A timeout that arrives after upgrading is
     * cleared does nothing.
     */
    private class TimeoutHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (upgrading) {
                        if (retryCount > maxRetries) {
                            TwsLog.debug("BoxOtaManager", "transfer timeout, break now");
                            retryCount = 0;
                            clearUpgrading();
                        } else {
                            TwsLog.debug("BoxOtaManager", "transfer timeout, we try again " + retryCount);
                            // Clearing the flag first lets startUpgradeProcess pass its
                            // already-running check. firmwareData is reused as loaded.
                            upgrading = false;
                            retryCount++;
                            startUpgradeProcess();
                        }
                    }
                    break;
                // Message 1015 reports error 18. accept removes it when the finish confirmation
                // arrives.
                case 1015:
                    listener.onError(new BoxOtaError(18));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
