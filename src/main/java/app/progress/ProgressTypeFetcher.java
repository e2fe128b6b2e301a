/*
 * Filters incoming command responses for command 552 and, when the payload matches one specific
 * shape, notifies the ProgressCallback.
 */
package app.progress;

import protocol.CommandResponse;
import app.util2.TwsLog;
import app.util3.BytesUtils;
import callback.Filter;

public class ProgressTypeFetcher implements Filter {
    private ProgressCallback callback;
    private static String logTag="ProgressTypeFetcher";

    public ProgressTypeFetcher(ProgressCallback cb) {
        callback=cb;
    }

    /**
     * Returns false for other commands. For command 552 the result comes from
     * handleEarProgressType.
     */
    @Override
    public boolean accept(CommandResponse packet) {
        int command = packet.getCommand();
        // 552 is the ear progress type command
        if (command!= 552) {
            return false;
        } else {
            return handleEarProgressType(packet);
        }
    }

    private boolean handleEarProgressType(CommandResponse packet) {
        if(packet==null) {
            TwsLog.debug(logTag,"receiveEarProgressType packet is null");
            return false;
        }
        TwsLog.debug(logTag,"receiveEarProgressType "+BytesUtils.toHexString(packet.getPayload()));
        byte[] payload = packet.getPayload();
        if(payload==null) {
            TwsLog.debug(logTag,"receiveEarProgressType packet payload is null");
            return false;
        }

        // Every 552 packet with a payload returns true, but the callback fires only for a 4-byte
        // payload whose second byte is 7.
        if(payload.length==4&&payload[1]==7) {
            callback.onEarPhoneProgress();
        }
        return true;
    }


}
