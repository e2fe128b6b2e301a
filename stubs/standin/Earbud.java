package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import codec.PacketEncoder;
import gaia.GaiaStreamAnalyser;
import protocol.CommandFactory;

/**
 * Stand-in for the earbuds, which are a device and are not rebuilt here: a plain pair with a
 * charging case that answers, on the GAIA RFCOMM streams handed to it, what the app sends, from
 * the state it keeps. Every command id and payload layout comes from the app's own senders and
 * parsers (command.CommandSender, app.earbud.EarbudInfoFetcher, app.earbud.settings
 * .EarbudSettingsFetcher, app.fittest.FitTestRepository, app.rallelix.RalleLixManager,
 * app.tws.server.SettingsServer, request.UpgradeSession, app.boxupdate.BoxOtaManager,
 * app.eldelor.EldeLorManager, tws.battery.BatteryNotificationHelper). Answers
 * of vendor 27 carry a status byte (0, success) before their values, as those parsers read them.
 * The pair does not reboot after a firmware transfer: it asks for the commit at once.
 */
public class Earbud {
    private static final int VENDOR = 27;
    private static final int UPGRADE_VENDOR = 0x0A;
    /** Bytes of the firmware image asked for at a time. */
    private static final int CHUNK = 4096;
    /** Where an earbud is (setEarState); the left one's bit of the ear state, the right one's is one up. */
    public static final int OUT = 0;
    public static final int IN_CASE = 1;
    public static final int IN_EAR = 4;
    /** Bytes of log data in one log packet (0x0507). */
    private static final int LOG_CHUNK = 200;

    /** Each setting's values by the id of its answer (0x02nn), as the settings query answers them. */
    private final Map<Integer, byte[]> settings = new LinkedHashMap<>();
    private int left = 80;
    private int right = 75;
    private int box = 60;
    private int charging;                                  // bit 0 left, 1 right, 2 the case
    private final int leftVersion = 10205;                 // v1.2.5 (VersionUtils)
    private final int rightVersion = 10205;
    private final int boxVersion = 105;                    // 1.0.5
    private final int model = 16;                          // the bundled config's model
    private final int primary = 1;                         // bit 0: this earbud takes the case upgrade
    private int earState = IN_EAR | IN_EAR << 1;           // 4 left in ear, 8 right in ear (1, 2: in the case)
    private final byte[] peer = {(byte) 0xA0, (byte) 0xB1, (byte) 0xC2, (byte) 0xD3, (byte) 0xE4, (byte) 0xF4};
    private final String serial = "SN0123456789ABCDEF";    // 18 characters
    private final String project = "DPD1903";           // what the app holds for model 16 (EarbudAttrStore.setModel)
    private final String platform = "qcom";
    private int fitLeft;                                   // 0: fits
    private int fitRight;
    private int learnModel;                                // tutorial: learning mode (gestures reported)
    private int findSound;
    private byte[] earEffect;
    private byte[] firmware;
    private byte[] caseFirmware;
    /** The pair's log: what it was asked, as each earbud logs it; exported (0x0505) by the one the phone talks to. */
    private final StringBuilder log = new StringBuilder();
    private boolean rightTalks;                            // after a log hand-over the right earbud answers
    private int logSwitch;
    private int logLevel;
    private byte[] exported = new byte[0];                 // the MD5 of the log last exported

    private Link link;
    private final ByteArrayOutputStream upgrade = new ByteArrayOutputStream();
    private int asked;
    private final ByteArrayOutputStream caseImage = new ByteArrayOutputStream();

    public Earbud() {
        settings.put(0x0202, new byte[]{6, 22});           // double click left, right (TouchOperationFragment's defaults)
        settings.put(0x0203, new byte[]{1});               // wear detection on
        settings.put(0x0204, new byte[]{0});               // mic
        settings.put(0x0205, new byte[]{0});               // always-on voice
        settings.put(0x0206, new byte[]{1});               // volume adjust
        settings.put(0x020B, new byte[]{1});               // auto play
        settings.put(0x020C, new byte[]{0});               // anc
        settings.put(0x0218, new byte[]{0});               // audio effect
        settings.put(0x0230, new byte[]{0, 0, 0});         // noise mode, model, transparent effect
        settings.put(0x0231, new byte[]{5, 1, 1});         // long press: key type 5, left, right
        settings.put(0x0239, new byte[]{0});               // spatial audio
    }

    /**
     * Answers the phone on these streams from a daemon thread; returns at once. A later attach
     * (a new socket after a reconnect) ends the earlier one; the same streams again change nothing.
     */
    public void attach(InputStream fromPhone, OutputStream toPhone) {
        Link attached = new Link(fromPhone);
        synchronized (this) {
            if (link != null && link.open && link.in == fromPhone) {
                return;
            }
            if (link != null) {
                link.open = false;
            }
            link = attached;
        }
        GaiaStreamAnalyser frames = new GaiaStreamAnalyser(bytes -> onCommand(attached, bytes));
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (attached.open) {
                try {
                    int count = fromPhone.read(buffer);
                    if (count < 0) {
                        break;
                    }
                    if (attached.open) {
                        attached.unanswered.incrementAndGet();
                        frames.analyse(null, Arrays.copyOf(buffer, count));
                        attached.unanswered.decrementAndGet();
                    }
                } catch (IOException e) {
                    // a pipe whose last writing thread has ended says so until the phone writes again
                    if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
                        break;
                    }
                    pause();
                }
            }
            attached.open = false;
        }, "earbud-in");
        // one long-lived thread writes, so the phone's pipe never sees its writer end while linked
        Thread writer = new Thread(() -> {
            try {
                while (attached.open) {
                    byte[] frame = attached.out.poll(100, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        toPhone.write(frame);
                        toPhone.flush();
                        attached.unanswered.decrementAndGet();
                    }
                }
            } catch (IOException | InterruptedException e) {
                attached.open = false;
            }
        }, "earbud-out");
        reader.setDaemon(true);
        writer.setDaemon(true);
        reader.start();
        writer.start();
    }

    /** Ends the link (the phone's link to the earbud went down): what the earbud sends after reaches nobody. */
    public synchronized void detach() {
        if (link != null) {
            link.open = false;
            link = null;
        }
    }

    /**
     * Whether the phone waits on the earbud: bytes that it wrote are not read yet, or a command
     * taken is not answered yet, or an answer is not written to the phone yet.
     */
    public synchronized boolean isAnswering() {
        try {
            return link != null && link.open && (link.unanswered.get() > 0 || link.in.available() > 0);
        } catch (IOException e) {
            return false;
        }
    }

    /** The values of a setting as last set, by the id of its answer (e.g. 0x0202 double click: left, right). */
    public synchronized byte[] getSetting(int answer) {
        byte[] values = settings.get(answer);
        return values != null ? values.clone() : null;
    }

    /** 1 while the find sound plays. */
    public synchronized int getFindSound() {
        return findSound;
    }

    /** The ear effect last set (gains, sequence, name length, name), null when none is set. */
    public synchronized byte[] getEarEffect() {
        return earEffect;
    }

    /** The firmware image last committed, null before any. */
    public synchronized byte[] getFirmware() {
        return firmware;
    }

    /** The charging-case image last validated, null before any. */
    public synchronized byte[] getCaseFirmware() {
        return caseFirmware;
    }

    /** What the next fit test finds for each ear: 0 fits, any other value does not. */
    public synchronized void setFitResult(int left, int right) {
        fitLeft = left;
        fitRight = right;
    }

    /** The battery levels: left, right, case. */
    public synchronized int[] getBattery() {
        return new int[]{left, right, box};
    }

    /** New battery levels, reported to the phone as the earbud does when they change. */
    public synchronized void setBattery(int left, int right, int box) {
        this.left = left;
        this.right = right;
        this.box = box;
        if (link != null) {
            answer(link, 0x0207, left, right, box, charging);
        }
    }

    /** Where each earbud is (IN_EAR, OUT or IN_CASE), reported to the phone (0x020D) as the earbud does when it changes. */
    public synchronized void setEarState(int left, int right) {
        earState = left | right << 1;
        if (link != null) {
            answer(link, 0x020D, earState);
        }
    }

    /** What charges (bit 0 the left earbud, 1 the right, 2 the case), reported in the battery report as setBattery's. */
    public synchronized void setCharging(int charging) {
        this.charging = charging;
        setBattery(left, right, box);
    }

    /**
     * A gesture made by the wearer (1 pinch, 2 pinch twice, 3 swipe up, 0xFF noise reduction, 0xFE
     * transparent), reported while the tutorial has learning mode on; true when it was reported.
     */
    public synchronized boolean gesture(int event) {
        if (link != null && learnModel == 1) {
            answer(link, 0x0238, event);
            return true;
        }
        return false;
    }

    private synchronized void onCommand(Link to, byte[] bytes) {
        CommandFactory.Command command = CommandFactory.parse(bytes);
        if (command == null || !to.open) {
            return;
        }
        int id = command.getCommand();
        byte[] data = command.getPayload();
        log.append(String.format("%tT vendor %d command 0x%04X, %d bytes%n", System.currentTimeMillis(),
                command.getVendor(), id, data.length));
        if (command.getVendor() == UPGRADE_VENDOR) {
            send(to, UPGRADE_VENDOR, id | 0x8000, new byte[]{0});
            if (id == 0x0642 && data.length >= 3) {
                onUpgradePacket(to, data[0] & 0xFF, Arrays.copyOfRange(data, 3, data.length));
            }
            return;
        }
        if (command.getVendor() != VENDOR) {
            return;
        }
        switch (id) {
            case 0x0001:                                   // all settings, one answer each
                for (Map.Entry<Integer, byte[]> setting : settings.entrySet()) {
                    answer(to, setting.getKey(), setting.getValue());
                }
                break;
            case 0x0008:                                   // always-on voice config
                answer(to, 0x0205, settings.get(0x0205));
                break;
            case 0x000A:
                answer(to, 0x0207, left, right, box, charging);
                break;
            case 0x000B:                                   // left, right (2 bytes, state), model, case (1, state), primary
                answer(to, 0x0209, leftVersion >> 8, leftVersion, 0, rightVersion >> 8, rightVersion, 0,
                        model, boxVersion, 0, primary);
                break;
            case 0x000F:
                answer(to, 0x020D, earState);
                break;
            case 0x0010:
                answer(to, 0x020F, peer);
                break;
            case 0x0014:                                   // serial, then the parts' fault bits (none)
                answer(to, 0x0215, concat(serial.getBytes(), new byte[]{0}));
                break;
            case 0x0017:                                   // project and platform, each after its length
                answer(to, 0x021B, concat(concat(new byte[]{(byte) project.length()}, project.getBytes()),
                        concat(new byte[]{(byte) platform.length()}, platform.getBytes())));
                break;
            case 0x0019:                                   // fit test: ready (3), not busy
                answer(to, 0x0232, 3, 0, 0, 0);
                break;
            case 0x0119:                                   // start (1) gives the result (2), stop (0) none
                if (data.length > 0 && data[0] == 1) {
                    answer(to, 0x0232, 2, fitLeft, fitRight, 0);
                } else {
                    answer(to, 0x0232, 0, 0, 0, 0);
                }
                break;
            case 0x001B:                                   // call noise reduction supported
                answer(to, 0x0234, 0);
                break;
            case 0x0018:                                   // features as id, parameter pairs: 7 fit test
                answer(to, 0x021C, 7, 1);
                break;
            case 0x001C:                                   // spatial audio, as its setting is answered
                answer(to, 0x0239, settings.get(0x0239));
                break;
            case 0x0138:                                   // tutorial: 1, then learning mode on (1) or off (0)
                if (data.length >= 2 && data[0] == 1) {
                    learnModel = data[1];
                }
                break;
            case 0x0217:                                   // find sound on or off
            case 0x0120:                                   // the same, as the older earbuds take it (one byte)
                if (data.length == 1) {
                    findSound = data[0];
                }
                break;
            case 0x013C:                                   // ear effect; all zero clears it
                earEffect = isZero(data) ? null : data.clone();
                answer(to, 0x023C, effectReport());
                break;
            case 0x023C:
                answer(to, 0x023C, effectReport());
                break;
            case 0x013E:                                   // preview on (1, effect) or off (0)
                answer(to, 0x023E, data.length > 0 ? data[0] : 0);
                break;
            case 0x0501:                                   // log switch, log level: 0 success
                logSwitch = data.length > 0 ? data[0] : 0;
                answer(to, id, 0);
                break;
            case 0x0502:
                answer(to, id, logSwitch);
                break;
            case 0x0503:
                logLevel = data.length > 0 ? data[0] : 0;
                answer(to, id, 0);
                break;
            case 0x0504:                                   // the level comes first
                send(to, VENDOR, id, new byte[]{(byte) logLevel});
                break;
            case 0x0505:                                   // 0 the log follows (0x0507, length then bytes; length 0 ends)
                byte[] earLog = ((rightTalks ? "right" : "left") + " earbud\n" + log).getBytes();
                answer(to, id, 0);
                for (int at = 0; at < earLog.length; at += LOG_CHUNK) {
                    byte[] chunk = Arrays.copyOfRange(earLog, at, Math.min(at + LOG_CHUNK, earLog.length));
                    answer(to, 0x0507, concat(new byte[]{(byte) chunk.length}, chunk));
                }
                answer(to, 0x0507, 0);
                exported = md5(earLog);
                break;
            case 0x0508:                                   // the MD5 of the log sent
                answer(to, id, exported);
                break;
            case 0x050A:                                   // hand-over: the other earbud talks, then says so (0x050C)
                answer(to, id, 0);
                rightTalks = !rightTalks;
                answer(to, 0x050C, 0);
                break;
            case 0x050B:                                   // which earbud talks: 0 left, 1 right
                answer(to, id, rightTalks ? 1 : 0);
                break;
            case 0x0400:                                   // case image: create, data, close, validate
                caseImage.reset();
                answer(to, 0x8400, 0);
                break;
            case 0x0401:
                caseImage.write(data, 0, data.length);
                answer(to, 0x8401, 0);
                break;
            case 0x0402:
                answer(to, 0x8402, 0);
                break;
            case 0x0406:                                   // the end of the image's MD5, then 4 zero bytes
                byte[] md5 = md5(caseImage.toByteArray());
                boolean valid = data.length >= 4 && Arrays.equals(Arrays.copyOfRange(md5, 12, 16), Arrays.copyOf(data, 4));
                if (valid) {
                    caseFirmware = caseImage.toByteArray();
                }
                send(to, VENDOR, 0x8406, new byte[]{(byte) (valid ? 0 : 1)});
                break;
            default:
                int answer = id + 0x0100;                  // settings 0x01nn, answered as 0x02nn
                if ((id >> 8) == 1 && settings.containsKey(answer) && data.length > 0) {
                    byte[] values = data.clone();
                    if (id == 0x0102) {                    // one ear's code: 16 and up is the right one's
                        values = settings.get(answer).clone();
                        values[(data[0] & 0xFF) >= 16 ? 1 : 0] = data[0];
                    }
                    settings.put(answer, values);
                    answer(to, answer, values);
                }
                break;
        }
    }

    /** An upgrade packet of the firmware transfer (opcode, then its data). */
    private void onUpgradePacket(Link to, int opcode, byte[] data) {
        switch (opcode) {
            case 0x13:                                     // sync: starts over with this file's id
                upgrade.reset();                           // resume point 0, the id, protocol version 3
                upgradePacket(to, 0x14, concat(concat(new byte[]{0}, Arrays.copyOf(data, 4)), new byte[]{3}));
                break;
            case 0x01:                                     // start
                upgradePacket(to, 0x02, new byte[]{0});
                break;
            case 0x15:                                     // start data
                askData(to);
                break;
            case 0x04:                                     // data: last-packet flag, bytes
                if (data.length > 0) {
                    upgrade.write(data, 1, data.length - 1);
                    asked -= data.length - 1;
                    if (data[0] == 0 && asked <= 0) {
                        askData(to);
                    }
                }
                break;
            case 0x16:                                     // validation done: transfer complete
                upgradePacket(to, 0x0B, new byte[0]);
                break;
            case 0x0C:                                     // 0 go on (commit now), 2 commit at next reboot, 1 abort
                if (data.length > 0 && data[0] == 2) {
                    firmware = upgrade.toByteArray();
                } else if (data.length > 0 && data[0] == 0) {
                    upgradePacket(to, 0x0F, new byte[0]);
                }
                break;
            case 0x0E:                                     // in progress answered: commit
                upgradePacket(to, 0x0F, new byte[0]);
                break;
            case 0x10:                                     // commit confirmed: complete
                if (data.length > 0 && data[0] == 0) {
                    firmware = upgrade.toByteArray();
                    upgradePacket(to, 0x12, new byte[0]);
                }
                break;
            case 0x07:                                     // abort
                upgrade.reset();
                break;
            default:
                break;
        }
    }

    private void askData(Link to) {
        asked = CHUNK;
        upgradePacket(to, 0x03, new byte[]{0, 0, (byte) (CHUNK >> 8), (byte) CHUNK, 0, 0, 0, 0});   // bytes, then bytes skipped
    }

    /** An upgrade packet to the phone, in an upgrade-packet notification (event 0x12). */
    private void upgradePacket(Link to, int opcode, byte[] data) {
        byte[] event = concat(new byte[]{0x12, (byte) opcode, (byte) (data.length >> 8), (byte) data.length}, data);
        send(to, UPGRADE_VENDOR, 0x4003, event);
    }

    private byte[] effectReport() {
        return earEffect != null ? earEffect : new byte[25];
    }

    private void answer(Link to, int command, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        answer(to, command, bytes);
    }

    private void answer(Link to, int command, byte[] values) {
        send(to, VENDOR, command, concat(new byte[]{0}, values));
    }

    private void send(Link to, int vendor, int command, byte[] payload) {
        to.unanswered.incrementAndGet();
        to.out.add(new PacketEncoder().encode(3, false, CommandFactory.create(vendor, command, payload).toBytes()));
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static boolean isZero(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * One attached socket: what the phone writes, the frames waiting to go to it, and the bytes
     * being taken and frames not yet written to the phone.
     */
    private static final class Link {
        final InputStream in;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        final AtomicInteger unanswered = new AtomicInteger();
        volatile boolean open = true;

        Link(InputStream in) {
            this.in = in;
        }
    }
}
