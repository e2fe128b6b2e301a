/*
 * Runs one upgrade at a time as a state machine kept in step, where null means idle and every
 * entry point checks it first. start registers this object as a filter on the command sender. From
 * then on accept sees each incoming command and sends upgrade acknowledgements and notifications
 * to onPacket. onPacket moves the session through sync, start, data transfer, validation and
 * confirmations. Every entry point locks the instance, so requests, incoming commands and link
 * changes never interleave. end is the only way back to idle.
 */
package request;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.dispatch.EventDispatcher;
import app.dispatch.ThreadMode;
import app.util2.TwsLog;
import callback.Filter;
import command.CommandSender;
import connection.ConnectionHandle;
import dispatch.FeatureType;
import features.FeatureTypes;
import gaia.GaiaContext;
import install.CommitMode;
import listener.ConnectionListener;
import listener.UpgradeListener;
import model.DeviceConfirmation;
import model.UpgradeEventType;
import model.UpgradeOptions;
import ota.DeviceType;
import ota.UpgradeStep;
import protocol.CommandFactory;
import protocol.CommandResponse;
import state.ConnectionState;
import state.ConnectionState2;
import upgrade.UpgradeProgress;
import upgrade.UpgradeResult;
import upgrade.UpgradeStart;

/**
 * The firmware upgrade of the earbud on the GAIA link, run by the upgrade requests: the file goes
 * out through the upgrade protocol of the earbud's chip vendor (upgrade packets carried by the
 * UPGRADE_CONTROL command, the earbud's packets coming back as notifications), and each step,
 * upload progress and confirmation the earbud asks for reaches the session's UpgradeListeners.
 * Confirmations are answered through ConfirmRequest; ResetRequest aborts. The earbud
 * reboots after the transfer; the upgrade resumes when the link comes back.
 */
public final class UpgradeSession extends EventDispatcher<UpgradeListener> implements Filter {
    private static final String TAG = "UpgradeSession";

    /**
     * Written as the vendor id of every command sent here, and required on every command that
     * accept takes.
     */
    static final int VENDOR = 0x000A;
    static final int UPGRADE_CONNECT = 0x0640;
    static final int UPGRADE_DISCONNECT = 0x0641;
    static final int UPGRADE_CONTROL = 0x0642;
    static final int REGISTER_NOTIFICATION = 0x4001;
    static final int EVENT_NOTIFICATION = 0x4003;
    /**
     * Added to a command number to mark the earbud's acknowledgement of it: UPGRADE_CONNECT | ACK
     * is 0x8640 and UPGRADE_CONTROL | ACK is 0x8642.
     */
    static final int ACK = 0x8000;
    /**
     * Registered by connect, and looked for in the first byte of each EVENT_NOTIFICATION payload.
     */
    static final int EVENT_UPGRADE_PACKET = 0x12;

    // upgrade packets: opcode, length (2 bytes), data
    static final int START_REQ = 0x01;
    static final int START_CFM = 0x02;
    static final int DATA_BYTES_REQ = 0x03;
    static final int DATA = 0x04;
    static final int ABORT_REQ = 0x07;
    static final int TRANSFER_COMPLETE_IND = 0x0B;
    static final int TRANSFER_COMPLETE_RES = 0x0C;
    static final int IN_PROGRESS_RES = 0x0E;
    static final int COMMIT_REQ = 0x0F;
    static final int COMMIT_CFM = 0x10;
    static final int ERROR_WARN_IND = 0x11;
    static final int COMPLETE_IND = 0x12;
    static final int SYNC_REQ = 0x13;
    static final int SYNC_CFM = 0x14;
    static final int START_DATA_REQ = 0x15;
    static final int IS_VALIDATION_DONE_REQ = 0x16;
    static final int IS_VALIDATION_DONE_CFM = 0x17;
    static final int ERROR_WARN_RES = 0x1F;

    // where the earbud stands in an upgrade (SYNC_CFM)
    static final int RESUME_DATA_TRANSFER = 0;
    static final int RESUME_VALIDATION = 1;
    static final int RESUME_TRANSFER_COMPLETE = 2;
    static final int RESUME_IN_PROGRESS = 3;
    static final int RESUME_COMMIT = 4;

    /**
     * ERROR_WARN_IND codes that become confirmations for the user instead of failing the upgrade.
     */
    static final int WARN_BATTERY_LOW = 0x21;
    static final int WARN_FILE_IS_DIFFERENT = 0x81;

    private static UpgradeSession instance;

    /**
     * Only the connection-info event is used. It runs onLinkChanged on a background thread.
     */
    private final ConnectionListener linkListener = new ConnectionListener() {
        @Override
        public ThreadMode getThreadMode() {
            return ThreadMode.BACKGROUND;
        }

        @Override
        public void onConnectionState(ConnectionHandle connection, ConnectionState state) {
        }

        @Override
        public void onConnectionInfo(ConnectionHandle connection, ConnectionState2 info) {
            onLinkChanged(info);
        }
    };
    /**
     * Kept as one reusable Runnable so that end can cancel a poll that IS_VALIDATION_DONE_CFM has
     * already scheduled.
     */
    private final Runnable validationPoll = () -> sendPacket(IS_VALIDATION_DONE_REQ, null);

    private CommandSender sender;
    /**
     * The request to complete or fail when the session ends. It is null once end has run.
     */
    private FileUpgradeRequest upload;
    private byte[] file;
    private UpgradeOptions options;
    private UpgradeStep step;
    /**
     * The confirmation asked for last. confirm accepts only this exact value and then clears it,
     * so one confirmation can't be answered twice.
     */
    private DeviceConfirmation pending;
    /**
     * The earbud's position from SYNC_CFM. resume reads it after START_CFM.
     */
    private int resumePoint;
    /**
     * Index of the next file byte to send.
     */
    private int offset;
    /**
     * Bytes of the current DATA_BYTES_REQ that have not yet been sent.
     */
    private int requested;

    private UpgradeSession() {
    }

    /**
     * The session of the process; the first call publishes it to the GAIA session's listeners.
     */
    static synchronized UpgradeSession getInstance() {
        if (instance == null) {
            instance = new UpgradeSession();
            GaiaContext.getSessionConfig().addStateListener(instance);
            GaiaContext.getSessionConfig().addEventListener(instance.linkListener);
        }
        return instance;
    }

    @Override
    public FeatureType getLogger() {
        return FeatureTypes.UPGRADE;
    }

    /**
     * Starts sending the file; false when an upgrade runs already or the link is down.
     */
    synchronized boolean start(FileUpgradeRequest request, CommandSender sender, byte[] file, UpgradeOptions options) {
        // The sender and file are kept only after these checks pass, so a refused start leaves a
        // running session untouched.
        if (step != null || sender == null || !sender.getTransport().isConnected()) {
            return false;
        }
        this.upload = request;
        this.sender = sender;
        this.file = file;
        this.options = options;
        // The transfer counters are reset for each upgrade. resumePoint is not reset here, because
        // the next SYNC_CFM overwrites it before it is used.
        this.offset = 0;
        this.requested = 0;
        this.pending = null;
        sender.addFilter(this);
        setStep(UpgradeStep.INITIALISATION);
        // Its answer arrives in accept as UPGRADE_CONNECT | ACK.
        connect();
        return true;
    }

    /**
     * Answers the confirmation the earbud asked for; false when it asked for no such confirmation.
     */
    synchronized boolean confirm(DeviceConfirmation confirmation, CommitMode mode) {
        // An identity check against pending. An answer to an older confirmation, or a second
        // answer to the same one, is refused.
        if (step == null || confirmation == null || confirmation != pending) {
            return false;
        }
        pending = null;
        switch (confirmation) {
            case TRANSFER_COMPLETE:
                // a silent commit lets the earbud apply the image at its next reboot by itself
                boolean silent = mode == CommitMode.SILENT_COMMIT;
                // Answer byte 2 for a silent commit, 0 otherwise. The step moves on whatever the
                // send returns; only the return value carries a failed send to the caller.
                boolean sent = sendPacket(TRANSFER_COMPLETE_RES, new byte[]{(byte) (silent ? 2 : 0)});
                if (silent) {
                    finish(UpgradeStep.COMPLETE);
                } else {
                    // REBOOT keeps the session open across the coming disconnect, because
                    // onLinkChanged fails on a lost link in every other step.
                    setStep(UpgradeStep.REBOOT);
                }
                return sent;
            // Answering IN_PROGRESS or COMMIT leaves the step as it is. The earbud's next packet
            // moves the session on.
            case IN_PROGRESS:
                return sendPacket(IN_PROGRESS_RES, new byte[]{0});
            case COMMIT:
                return sendPacket(COMMIT_CFM, new byte[]{0});
            default:
                return false;
        }
    }

    /**
     * Aborts the running upgrade: the earbud is told and the session ends at once, so that a new
     * upgrade may start whether or not the earbud still answers. With no session open there is
     * nothing to abort, and the request ends with an error rather than a completion.
     */
    synchronized void abort(ResetRequest request) {
        if (step == null) {
            request.error(null);
            return;
        }
        sendPacket(ABORT_REQ, null);
        // finish sends UPGRADE_DISCONNECT, fails the upload request because the step is ABORTED,
        // and goes back to idle.
        finish(UpgradeStep.ABORTED);
        request.complete(null);
    }

    @Override
    public synchronized boolean accept(CommandResponse response) {
        // Returning false leaves the command to other filters. Commands from other vendors, and
        // any command while idle, are never taken.
        if (step == null || !(response instanceof CommandFactory.Command)
                || ((CommandFactory.Command) response).getVendor() != VENDOR) {
            return false;
        }
        byte[] payload = response.getPayload();
        switch (response.getCommand()) {
            case UPGRADE_CONNECT | ACK:
                // Status 0 means accepted. An empty payload gives -1 and counts as a refusal.
                if (status(payload) == 0) {
                    // the sync id is the end of the file's MD5: the earbud resumes a transfer of the same file
                    byte[] md5 = md5(file);
                    // Example: a 16-byte digest gives bytes 12 to 15 as the 4-byte sync id.
                    sendPacket(SYNC_REQ, Arrays.copyOfRange(md5, md5.length - 4, md5.length));
                } else {
                    fail("upgrade connect refused: " + status(payload));
                }
                return true;
            case UPGRADE_CONTROL | ACK:
                if (status(payload) != 0) {
                    fail("upgrade packet refused: " + status(payload));
                } else if (options.isAcknowledged() && step == UpgradeStep.UPLOAD && requested > 0) {
                    sendData();
                }
                return true;
            case EVENT_NOTIFICATION:
                // Payload layout: event id, opcode, two length bytes, then the packet data. The
                // length bytes are skipped and the rest is taken as data.
                if (payload.length >= 4 && (payload[0] & 0xFF) == EVENT_UPGRADE_PACKET) {
                    onPacket(payload[1] & 0xFF, Arrays.copyOfRange(payload, 4, payload.length));
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Called only from accept, so it always runs under the session lock.
     */
    private void onPacket(int opcode, byte[] data) {
        if (options.isLogged()) {
            TwsLog.debug(TAG, "received " + opcode + ", " + data.length + " bytes");
        }
        switch (opcode) {
            case SYNC_CFM:
                // An empty SYNC_CFM counts as RESUME_DATA_TRANSFER. START_REQ follows, and resume
                // acts on this value only once START_CFM accepts.
                resumePoint = data.length > 0 ? data[0] : RESUME_DATA_TRANSFER;
                sendPacket(START_REQ, null);
                break;
            case START_CFM:
                // No data, or a non-zero first byte, means the earbud refused the start.
                if (data.length == 0 || data[0] != 0) {
                    fail("start refused");
                } else {
                    resume();
                }
                break;
            case DATA_BYTES_REQ:
                // bytes asked for, then how many to skip from the current offset
                requested = readInt(data, 0);
                offset += readInt(data, 4);
                if (options.isAcknowledged()) {
                    sendData();
                } else {
                    // Unacknowledged mode sends the whole request in one burst. The loop stops
                    // when requested reaches 0, a send fails or the last piece has gone.
                    while (requested > 0 && sendData()) {
                        // the whole request goes out at once
                    }
                }
                break;
            case IS_VALIDATION_DONE_CFM:
                // The first two bytes are passed to schedule as the delay before the next
                // IS_VALIDATION_DONE_REQ. With fewer bytes the delay is 0.
                GaiaContext.getInstance().schedule(validationPoll, data.length >= 2 ? readShort(data, 0) : 0);
                break;
            case TRANSFER_COMPLETE_IND:
                ask(DeviceConfirmation.TRANSFER_COMPLETE);
                break;
            case COMMIT_REQ:
                ask(DeviceConfirmation.COMMIT);
                break;
            case ERROR_WARN_IND:
                int code = data.length >= 2 ? readShort(data, 0) : 0;
                // The code is echoed back before anything is decided, so the earbud gets an
                // ERROR_WARN_RES for warnings and errors alike.
                sendPacket(ERROR_WARN_RES, new byte[]{(byte) (code >> 8), (byte) code});
                if (code == WARN_BATTERY_LOW) {
                    ask(DeviceConfirmation.BATTERY_LOW_ON_DEVICE);
                } else if (code == WARN_FILE_IS_DIFFERENT) {
                    ask(DeviceConfirmation.WARNING_FILE_IS_DIFFERENT);
                } else {
                    // Any other code fails the upgrade, including the 0 read from a packet that is
                    // too short.
                    fail("earbud error " + code);
                }
                break;
            case COMPLETE_IND:
                finish(UpgradeStep.COMPLETE);
                break;
            // Unknown opcodes are still taken by accept but change nothing.
            default:
                break;
        }
    }

    /**
     * Carries on from where the earbud stands.
     */
    private void resume() {
        // Any value other than 1 to 4 starts the upload with START_DATA_REQ. After that the earbud
        // paces the upload with DATA_BYTES_REQ.
        switch (resumePoint) {
            case RESUME_VALIDATION:
                setStep(UpgradeStep.VALIDATION);
                sendPacket(IS_VALIDATION_DONE_REQ, null);
                break;
            case RESUME_TRANSFER_COMPLETE:
                ask(DeviceConfirmation.TRANSFER_COMPLETE);
                break;
            case RESUME_IN_PROGRESS:
                ask(DeviceConfirmation.IN_PROGRESS);
                break;
            case RESUME_COMMIT:
                ask(DeviceConfirmation.COMMIT);
                break;
            default:
                setStep(UpgradeStep.UPLOAD);
                sendPacket(START_DATA_REQ, null);
                break;
        }
    }

    /**
     * Sends the next piece of the bytes asked for; false when nothing could be sent.
     */
    private boolean sendData() {
        // The piece size is the smallest of: what is still asked for, the transfer option, and
        // what is left of the file. Example: requested 1000, option 240 and 100 bytes left give
        // 100, which is the last piece.
        int length = Math.min(Math.min(requested, options.getTransferOption()), file.length - offset);
        if (length <= 0) {
            // Dropping the rest of the request stops both the burst loop and the acknowledgement
            // path from sending again.
            requested = 0;
            return false;
        }
        boolean last = offset + length >= file.length;
        byte[] data = new byte[length + 1];
        // Leading flag byte: 1 on the piece that reaches the end of the file, else 0.
        data[0] = (byte) (last ? 1 : 0);
        System.arraycopy(file, offset, data, 1, length);
        if (!sendPacket(DATA, data)) {
            fail("link lost during upload");
            return false;
        }
        offset += length;
        requested -= length;
        // Percent of the file sent: offset 512 of 2048 gives 25.0. Multiplying by 100.0 first
        // makes this double arithmetic, so large files don't overflow an int.
        progress(new UpgradeProgress(UpgradeProgress.InfoType.UPLOAD_PROGRESS, step,
                offset * 100.0 / file.length, DeviceType.MOBILE_PHONE, null));
        // After the last byte the session moves to VALIDATION and asks at once. Returning false
        // ends the burst loop.
        if (last) {
            requested = 0;
            setStep(UpgradeStep.VALIDATION);
            sendPacket(IS_VALIDATION_DONE_REQ, null);
        }
        return !last;
    }

    /**
     * Not a synchronized method, so it takes the lock itself. During REBOOT a disconnect is
     * expected and ignored; in any other step it fails the upgrade.
     */
    private void onLinkChanged(ConnectionState2 state) {
        synchronized (this) {
            if (step == null) {
                return;
            }
            if (state == ConnectionState2.CONNECTED && step == UpgradeStep.REBOOT) {
                // the earbud is back from its reboot: it says where the upgrade stands
                connect();
            } else if (state == ConnectionState2.DISCONNECTED && step != UpgradeStep.REBOOT) {
                fail("link lost");
            }
        }
    }

    /**
     * Both go straight through the transport, not as upgrade packets. The event registration is
     * sent before the connect.
     */
    private void connect() {
        sender.getTransport().send(CommandFactory.create(VENDOR, REGISTER_NOTIFICATION, new byte[]{EVENT_UPGRADE_PACKET}));
        sender.getTransport().send(CommandFactory.create(VENDOR, UPGRADE_CONNECT, null));
    }

    private void ask(DeviceConfirmation confirmation) {
        // Set before the listeners hear of it, so a ConfirmRequest started from a listener finds
        // the confirmation pending.
        pending = confirmation;
        progress(new UpgradeProgress(UpgradeProgress.InfoType.CONFIRMATION, step, 0, DeviceType.EAR_PHONE, confirmation));
    }

    private void setStep(UpgradeStep newStep) {
        step = newStep;
        progress(new UpgradeProgress(UpgradeProgress.InfoType.STATE, newStep, 0, DeviceType.EAR_PHONE, null));
    }

    private void progress(UpgradeProgress progress) {
        dispatch(listener -> listener.onUpgradeProgress(progress));
    }

    /**
     * Keeps the request before end clears it. It then tells listeners of an UPGRADE_PROCESS_ERROR
     * start and a result, and fails the request last.
     */
    private void fail(String reason) {
        TwsLog.error(TAG, "upgrade failed: " + reason);
        FileUpgradeRequest request = upload;
        end();
        UpgradeStart error = new UpgradeStart(UpgradeEventType.UPGRADE_PROCESS_ERROR);
        dispatch(listener -> listener.onUpgradeStart(error));
        dispatch(listener -> listener.onUpgradeResult(new UpgradeResult(), error.getResult().getErrorType()));
        if (request != null) {
            request.error(null);
        }
    }

    private void finish(UpgradeStep last) {
        // Sent first, while the transport is still reachable. The final step is reported before
        // end clears the state, so listeners see COMPLETE or ABORTED.
        sender.getTransport().send(CommandFactory.create(VENDOR, UPGRADE_DISCONNECT, null));
        FileUpgradeRequest request = upload;
        setStep(last);
        end();
        if (request != null) {
            // Only COMPLETE completes the request; ABORTED fails it.
            if (last == UpgradeStep.COMPLETE) {
                request.complete(null);
            } else {
                request.error(null);
            }
        }
    }

    private void end() {
        // Cancelling first keeps a scheduled validation poll from sending after the session has
        // ended. sender and options are not cleared here; the next start replaces them.
        GaiaContext.getInstance().cancel(validationPoll);
        if (sender != null) {
            sender.removeFilter(this);
        }
        step = null;
        pending = null;
        upload = null;
        file = null;
    }

    /**
     * Frames one upgrade packet as opcode, two-byte big-endian length and data, inside
     * UPGRADE_CONTROL. DATA with 5 bytes gives 04 00 05 and then the 5 bytes. Returns the
     * transport's send result.
     */
    private boolean sendPacket(int opcode, byte[] data) {
        int length = data != null ? data.length : 0;
        byte[] packet = new byte[3 + length];
        packet[0] = (byte) opcode;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) length;
        if (data != null) {
            System.arraycopy(data, 0, packet, 3, length);
        }
        if (options.isLogged()) {
            TwsLog.debug(TAG, "send " + opcode + ", " + length + " bytes");
        }
        return sender.getTransport().send(CommandFactory.create(VENDOR, UPGRADE_CONTROL, packet));
    }

    private static int status(byte[] payload) {
        // Reads the first byte as unsigned. An empty payload gives -1, which never equals 0.
        return payload.length > 0 ? payload[0] & 0xFF : -1;
    }

    /**
     * Reads a big-endian 32-bit value. Too few bytes give 0 instead of an exception.
     */
    private static int readInt(byte[] data, int at) {
        if (data.length < at + 4) {
            return 0;
        }
        return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16) | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
    }

    private static int readShort(byte[] data, int at) {
        // Has no bounds check; both callers check for at least two bytes first.
        return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
