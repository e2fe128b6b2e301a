/*
 * Connects the service's RfcommLink to a shadow RFCOMM socket, then plays the earbud on the far
 * end. readFrame pulls the phone's next upgrade frame from the socket's output sink. earbud and
 * earbudPacket write framed replies into its input feeder. awaitEvent waits for listener events
 * while running the main looper. Each test starts an upgrade with a policy, answers frame by frame
 * in the order the policy expects, and checks the final event. In the frames read back, the vendor
 * is at 4-5 and the command at 6-7; for upgrade packets the opcode is at 8 and the first data byte
 * at 11.
 */
package request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.android.vivo.tws.vivotws.service.AdapterServices;
import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.upgrade.InstallControlInfo;
import app.upgrade.UpgradeMode;
import app.upgrade.policy.DefaultUpgradePolicy;
import app.upgrade.policy.NeoUpgradePolicy;
import app.upgrade.policy.UpgradePolicyListener;
import codec.PacketEncoder;
import install.InstallResult;
import ota.DeviceType;
import requests.ConnectRequest;
import transport.RfcommLink;

/**
 * An earbud firmware upgrade as the upgrade policy runs it: the file goes to the earbud in upgrade
 * packets over the GAIA link, the policy answers the earbud's confirmations, and the end reaches
 * the policy's listener. The test plays the earbud on the other end of the RFCOMM socket.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSessionTest {
    private static final String ADDRESS = "11:22:33:44:55:66";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The listener adds short strings here from the main thread; a blocking queue lets awaitEvent
     * poll with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ServiceController<VivoAdapterService> service;
    private DefaultUpgradePolicy policy;
    private BluetoothSocket socket;
    private DataInputStream fromPhone;
    private OutputStream toPhone;

    @Before
    public void setUp() throws Exception {
        // The connect permission is granted before any Bluetooth call is made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothDevice.reset();
        // The test reads and writes this socket's streams, so the link's connection must use this
        // same socket for the exchange to work.
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(RfcommLink.GAIA_UUID);
        service = AdapterServices.create();
        new ConnectRequest(ADDRESS, null).start(RuntimeEnvironment.getApplication());
        // The link is up as soon as start returns, so frames can be read without further waiting.
        assertTrue(RfcommLink.getInstance().isConnected());
        // fromPhone reads what the phone writes; toPhone feeds what the phone will read.
        fromPhone = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toPhone = shadowOf(socket).getInputStreamFeeder();
    }

    @After
    public void tearDown() {
        policy.stop();                                                 // its listening ends with the test
        RfcommLink.getInstance().disconnect();
        service.destroy();
    }

    @Test
    public void fileGoesToTheEarbudAndTheConfirmedUpgradeFinishes() throws Exception {
        policy = new DefaultUpgradePolicy();
        policy.setCallback(new InstallControlInfo());
        byte[] answer = transfer();
        assertEquals(0, answer[11]);                                   // continue
        earbudPacket(0x0F);                                            // commit
        // The phone replies to the earbud's commit with opcode 0x10.
        byte[] commit = readFrame();
        assertEquals(0x10, commit[8]);
        earbudPacket(0x12);                                            // complete
        assertEquals(0x0641, command(readFrame()));                    // upgrade disconnect
        assertEquals("finished", awaitEvent("finished"));
    }

    @Test
    public void silentCommitFinishesAndStaysFinished() throws Exception {
        policy = new NeoUpgradePolicy();
        InstallControlInfo info = new InstallControlInfo();
        info.setUpgradeMode(UpgradeMode.BACKGROUND.getValue());
        policy.setCallback(info);
        assertEquals(2, transfer()[11]);                               // applied at the next reboot

        assertEquals("finished", awaitEvent("finished"));
        // the policy's closing reset finds no upgrade open: no stop follows the success
        assertNull(awaitEvent("cancelled"));
    }

    /** Sends a 300-byte file up to the earbud's "transfer complete"; the phone's answer to it. */
    private byte[] transfer() throws Exception {
        // 300 bytes of 7 give the split check below a known content for both packets.
        byte[] firmware = new byte[300];
        Arrays.fill(firmware, (byte) 7);
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), firmware);
        policy.setListener(listener());
        // startUpgrade returns true once the upgrade has begun; its first frames follow.
        assertTrue(policy.startUpgrade(file));

        assertEquals(0x4001, command(readFrame()));                    // upgrade packets as notifications
        assertEquals(0x0640, command(readFrame()));                    // upgrade connect
        // The earbud acknowledges the upgrade connect: 0x8640 is 0x0640 with bit 15 set, and
        // status 0 accepts, while 1 refuses.
        earbud(0x8640, 0);
        byte[] sync = readFrame();
        assertEquals(0x13, sync[8]);                                   // sync, with the file's id
        earbudPacket(0x14, 0, 1, 2, 3, 4, 3);
        assertEquals(0x01, readFrame()[8]);                            // start
        earbudPacket(0x02, 0, 0, 100);
        assertEquals(0x15, readFrame()[8]);                            // start data
        // Bytes 1, 44 are 300 big-endian (1 × 256 + 44), which asks for the whole file from offset
        // 0.
        earbudPacket(0x03, 0, 0, 1, 44, 0, 0, 0, 0);                   // 300 bytes from 0

        byte[] first = readFrame();
        assertEquals(0x04, first[8]);
        assertEquals(0, first[11]);                                    // not the last packet
        // The first packet carries what follows its 12 leading bytes; the earbud's 0x8642
        // acknowledgement lets the phone send the rest.
        int sent = first.length - 12;
        earbud(0x8642, 0);
        byte[] last = readFrame();
        assertEquals(1, last[11]);
        // Worked: if the first packet carried n bytes, the last, flagged 1, must carry 300 − n,
        // and its bytes must equal the file from n on.
        assertEquals(300, sent + last.length - 12);
        assertArrayEquals(Arrays.copyOfRange(firmware, sent, 300), Arrays.copyOfRange(last, 12, last.length));
        // After the last data packet the phone asks whether validation is done; the earbud then
        // reports transfer complete.
        assertEquals(0x16, readFrame()[8]);                            // is validation done

        earbudPacket(0x0B);                                            // transfer complete
        byte[] answer = readFrame();
        // The whole answer is returned so each caller can check byte 11 for its own policy's
        // outcome.
        assertEquals(0x0C, answer[8]);
        return answer;
    }

    @Test
    public void earbudErrorEndsTheUpgradeWithAnError() throws Exception {
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        policy = new DefaultUpgradePolicy();
        policy.setCallback(new InstallControlInfo());
        policy.setListener(listener());
        policy.startUpgrade(file);
        readFrame();
        readFrame();
        earbud(0x8640, 1);                                             // the earbud refuses

        // A refusal with status 1 reaches the listener as error type 2.
        assertEquals("error 2", awaitEvent("error"));
    }

    @Test
    public void stopAbortsTheUpgradeAndANewOneMayStart() throws Exception {
        File file = folder.newFile("fw.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        policy = new DefaultUpgradePolicy();
        policy.setCallback(new InstallControlInfo());
        policy.setListener(listener());
        policy.startUpgrade(file);
        // The two frames read here are the notification registration and the upgrade connect;
        // their contents are not needed.
        readFrame();
        readFrame();
        earbud(0x8640, 0);
        assertEquals(0x13, readFrame()[8]);

        policy.stop();                                                 // the earbud need not answer
        assertEquals(0x07, readFrame()[8]);                            // abort
        assertEquals(0x0641, command(readFrame()));
        // After the abort and the upgrade disconnect, a new start begins again from the
        // notification registration, so nothing left from the stopped session blocks it.
        policy.startUpgrade(file);
        assertEquals(0x4001, command(readFrame()));
        assertEquals(0x0640, command(readFrame()));
    }

    /**
     * Each callback becomes a short string in events; onFileReady records nothing, so no test can
     * wait for it.
     */
    private UpgradePolicyListener listener() {
        return new UpgradePolicyListener() {
            @Override
            public void onProgress(int progress, DeviceType deviceGroup) {
                events.offer("progress " + progress);
            }

            @Override
            public void onError(InstallResult result) {
                events.offer("error " + result.getErrorType());
            }

            @Override
            public void onUpgradeFinished() {
                events.offer("finished");
            }

            @Override
            public void onCancelled() {
                events.offer("cancelled");
            }

            @Override
            public void onFileReady(String address) {
            }
        };
    }

    /** The next upgrade frame written by the phone: header, vendor, command, payload. */
    private byte[] readFrame() throws IOException, InterruptedException {
        // Loops past frames for other vendors and returns the first one whose vendor low byte is
        // 0x0A.
        while (true) {
            // the policy runs on the main thread: it is let run until the phone writes
            long until = System.currentTimeMillis() + 5000;
            // Waits for at least the 4-byte header, running the main looper every 10 ms for up to
            // 5 s.
            while (fromPhone.available() < 4 && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the phone wrote nothing", fromPhone.available() >= 4);
            byte[] header = new byte[4];
            fromPhone.readFully(header);
            // Worked: a length byte of 5 gives 4 + COMMAND_HEADER_LENGTH + 5 bytes, the header
            // plus vendor, command and data.
            byte[] frame = new byte[4 + PacketEncoder.COMMAND_HEADER_LENGTH + (header[3] & 0xFF)];
            System.arraycopy(header, 0, frame, 0, 4);
            fromPhone.readFully(frame, 4, frame.length - 4);
            if (frame[5] == 0x0A) {
                return frame;
            }
            // the earbud status the service fetches on connect goes to the earbud's own vendor id
        }
    }

    /** Waits for the listener's event that starts with the prefix; its calls run on the main thread. */
    private String awaitEvent(String prefix) throws InterruptedException {
        // Gives null after 5 s; events with other prefixes, such as progress, are taken off the
        // queue and dropped on the way.
        long until = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        return null;
    }

    private static int command(byte[] frame) {
        // The command word is read big-endian from bytes 6 and 7.
        return ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
    }

    private void earbud(int command, int... data) throws IOException {
        // Vendor 0x000A in bytes 0-1, the command big-endian in 2-3, then each int cut to its low
        // byte; for example 0x8640 becomes 0x86, 0x40.
        byte[] payload = new byte[4 + data.length];
        payload[1] = 0x0A;
        payload[2] = (byte) (command >> 8);
        payload[3] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            payload[4 + i] = (byte) data[i];
        }
        // Version 3 with no checksum, the same framing that the analyser decodes in the framing
        // test.
        toPhone.write(new PacketEncoder().encode(3, false, payload));
        toPhone.flush();
    }

    /** An upgrade packet from the earbud, as a GAIA notification. */
    private void earbudPacket(int opcode, int... data) throws IOException {
        // Event layout: 0x12, the opcode, 0, the data length in one byte (so at most 255), then
        // the data; it is sent as command 0x4003.
        int[] event = new int[4 + data.length];
        event[0] = 0x12;
        event[1] = opcode;
        event[3] = data.length;
        System.arraycopy(data, 0, event, 4, data.length);
        earbud(0x4003, event);
    }
}
