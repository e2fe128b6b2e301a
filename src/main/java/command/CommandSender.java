/*
 * Sends vendor commands over an RfcommLink and fans incoming answers out to filters. Each send
 * wraps the command id and payload with CommandFactory.create under RfcommLink.VENDOR_ID and
 * returns what the link's send reports. Incoming bytes reach onData as the DataListener, are
 * parsed by CommandFactory.parse and are offered to every filter. Helpers build the payloads: a
 * single value becomes one byte, a list becomes one byte per entry, and fit-test and fast-learning
 * commands add a mode or type byte.
 */
package command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import analyser.DataListener;
import app.util2.TwsLog;
import callback.Filter;
import protocol.CommandFactory;
import protocol.CommandResponse;
import transport.RfcommLink;

/**
 * The earbud's vendor command channel over the GAIA link. Commands are 16-bit ids with an optional
 * payload; every answer read from the link is offered to each registered filter, which picks the
 * ones it knows.
 *
 * Setting commands are 0x01nn and their answers 0x02nn; queries have small ids (the earbud
 * answers a query with its own answer id).
 */
public class CommandSender implements DataListener {
    private static final String TAG = "CommandSender";

    /** Sets the always-on voice switch; answered as 0x0210. */
    static final int SET_AOV_SWITCH = 0x0110;
    /** Sets the fast-learning model and operation; answered as 0x0238. */
    static final int SET_RALLELIX = 0x0138;
    /** Key setting (long press), type then left and right value. */
    static final int SET_KEY = 0x0131;
    /** Query of all earbud settings; each setting is answered with its own 0x02nn id. */
    static final int GET_SETTINGS = 0x0001;
    /**
     * Query of the features the earbud supports; answered as 0x021C. The queries' ids rise with
     * their answers' (0x0017 platform 0x021B, 0x0019 fit test 0x0232); 0x001C asks for spatial audio.
     */
    static final int GET_SUPPORT_FEATURES = 0x0018;
    /** Sets which earbud of the pair is the primary one. */
    static final int SET_ROLE = 0x0121;
    /** Sets how the earbud takes an upgrade (the upgrade mode value), as DefaultUpgradePolicy sends it. */
    static final int SET_UPGRADE_MODE = 0x011F;
    /** Starts the ear-tip fit test. */
    static final int START_FIT_TEST = 0x0119;

    /**
     * Copy-on-write, so a filter added or removed while onData is looping does not break the loop;
     * the running pass keeps seeing the old list.
     */
    private final List<Filter> filters = new CopyOnWriteArrayList<>();
    private final RfcommLink transport;

    public CommandSender(RfcommLink transport) {
        this.transport = transport;
    }

    public RfcommLink getTransport() {
        return transport;
    }

    public void addFilter(Filter filter) {
        // Null and already registered filters are ignored, so each filter is offered an answer at
        // most once.
        if (filter != null && !filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void removeFilter(Filter filter) {
        filters.remove(filter);
    }

    public void addObserver(Filter filter) {
        addFilter(filter);
    }

    public void removeObserver(Filter filter) {
        removeFilter(filter);
    }

    /**
     * Offers a command read from the link to every filter.
     */
    @Override
    public void onData(byte[] data) {
        CommandResponse response = CommandFactory.parse(data);
        // Bytes that parse to null are dropped without reaching any filter.
        if (response == null) {
            return;
        }
        for (Filter filter : filters) {
            try {
                filter.accept(response);
            } catch (RuntimeException e) {
                TwsLog.errorWithThrowable(TAG, "filter failed on " + response, e);
            }
        }
    }

    public boolean sendCommand(int command) {
        return sendCommand(command, null);
    }

    public boolean sendCommand(int command, byte[] data) {
        // Returns the link's send result at once; no answer is awaited here.
        return transport.send(CommandFactory.create(RfcommLink.VENDOR_ID, command, data));
    }

    /**
     * The acknowledgement is the earbud's answer, which the filters see; the flag only marks the
     * commands that expect one.
     */
    public boolean sendCommand(int command, byte[] data, boolean needAck) {
        return sendCommand(command, data);
    }

    /**
     * Sends the value as one byte.
     */
    public boolean sendCommandWithValue(int command, int value) {
        return sendCommand(command, buildPayload(command, value));
    }

    public byte[] buildPayload(int command, int value) {
        // Only the low 8 bits of value are kept: 300 (0x12C) is sent as 0x2C, and -1 as 0xFF.
        return new byte[]{(byte) value};
    }

    /**
     * One byte for each value, in order.
     */
    public byte[] buildMultiPayload(int command, String[] values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each entry is trimmed, parsed as a decimal int and cut to a byte. A non-number
            // throws NumberFormatException to the caller: " 12" gives 12, but "x" throws.
            payload[i] = (byte) Integer.parseInt(values[i].trim());
        }
        return payload;
    }

    public boolean requestEvent(int event) {
        return sendCommand(event);
    }

    public boolean fetchSettings() {
        return sendCommand(GET_SETTINGS);
    }

    public boolean requestSupportFeatures() {
        return sendCommand(GET_SUPPORT_FEATURES);
    }

    public boolean sendSpatialAudioAbility(int ability, int command) {
        return sendCommandWithValue(command, ability);
    }

    public boolean setAovSwitch(boolean open) {
        return sendCommandWithValue(SET_AOV_SWITCH, open ? 1 : 0);
    }

    public boolean sendKeySetting(int type, int left, int right) {
        // The payload is exactly three bytes in the order type, left, right, each cut to its low
        // byte.
        return sendCommand(SET_KEY, new byte[]{(byte) type, (byte) left, (byte) right});
    }

    /**
     * Would hand the phone account to the earbud, but no command id for it is known: no answer
     * parser or caller names one. 0x0120 was guessed here once, and it is the older earbuds' find
     * sound (set_audio_play_state), which every link-up then played; so nothing is sent.
     */
    public boolean setAccountInfo(String accountInfo) {
        TwsLog.debug(TAG, "setAccountInfo: no earbud command for the account, not sent");
        return false;
    }

    /**
     * The parameter is the test's settings as comma-separated byte values, then the mode.
     */
    public boolean startFitTest(String param, int mode) {
        // A null or empty param yields no setting bytes, so the payload is just the mode.
        String[] values = param == null || param.isEmpty() ? new String[0] : param.split(",");
        byte[] settings = buildMultiPayload(START_FIT_TEST, values);
        byte[] payload = new byte[settings.length + 1];
        System.arraycopy(settings, 0, payload, 0, settings.length);
        // The mode goes last: param "10,20" with mode 3 sends {10, 20, 3}.
        payload[settings.length] = (byte) mode;
        return sendCommand(START_FIT_TEST, payload);
    }

    public boolean setUpgradeMode(int mode) {
        return sendCommandWithValue(SET_UPGRADE_MODE, mode);
    }

    public boolean setRole(int role) {
        return sendCommandWithValue(SET_ROLE, role);
    }

    public boolean setRalleLixModel(byte[] data) {
        // Model data gets leading byte 1 and operation data gets 2, both under the same command
        // id.
        return sendCommand(SET_RALLELIX, prefixed(1, data));
    }

    public boolean setRalleLixOperation(byte[] data) {
        return sendCommand(SET_RALLELIX, prefixed(2, data));
    }

    private static byte[] prefixed(int type, byte[] data) {
        // The payload is one byte longer than data, and null data gives just the type byte. Type 2
        // with {5, 6} gives {2, 5, 6}.
        byte[] payload = new byte[(data != null ? data.length : 0) + 1];
        payload[0] = (byte) type;
        if (data != null) {
            System.arraycopy(data, 0, payload, 1, data.length);
        }
        return payload;
    }
}
