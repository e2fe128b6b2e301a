/*
 * Drives BoxOtaManager through whole firmware uploads without a real link. setUp replaces
 * CommandSender's sending with recording into sent and sentLengths. reply feeds a frame built by
 * CommandFactory into the channel, as if the case had answered. Each test plays the case's side in
 * order and checks the commands sent, their payload sizes, the progress values and the listener
 * events.
 */
package app.boxupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.util3.FileUtils;
import command.CommandSender;
import protocol.CommandFactory;
import transport.RfcommLink;

/**
 * The charging-case firmware upload over the command channel: the case's confirmations, read from
 * the link by CommandSender, drive create, 56-byte data packets, close and validation.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxOtaManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Command and payload length of each sendCommand call, in order; a null payload counts as 0.
     */
    private final List<Integer> sent = new ArrayList<>();
    private final List<Integer> sentLengths = new ArrayList<>();
    private final List<Double> progress = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private CommandSender channel;
    private BoxOtaManager manager;

    @Before
    public void setUp() {
        // Returns true so the manager treats each command as sent, while nothing reaches the link.
        channel = new CommandSender(RfcommLink.getInstance()) {
            @Override
            public boolean sendCommand(int command, byte[] data) {
                sent.add(command);
                sentLengths.add(data == null ? 0 : data.length);
                return true;
            }
        };
        manager = new BoxOtaManager(new BoxOtaListener() {
            @Override
            public void onError(BoxOtaError boxOtaError) {
                events.add("error " + boxOtaError.getDescription());
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onProgress(double value) {
                progress.add(value);
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String fileMd5) {
                events.add("success " + fileMd5);
            }
        }, channel);
    }

    private String writeImage(int length) throws Exception {
        // TemporaryFolder.newFile throws if box.bin already exists, so a second call in one test
        // works only after the first image is gone.
        File file = folder.newFile("box.bin");
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Byte i holds i cut to 8 bits, so a 130-byte image holds 0 to 127, then -128 and
            // -127.
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getPath();
    }

    private void reply(int command, byte... payload) {
        // Hands the frame to onData, the path by which CommandSender passes the case's
        // confirmations to the manager.
        channel.onData(CommandFactory.create(RfcommLink.VENDOR_ID, command, payload).toBytes());
    }

    @Test
    public void uploadsInPacketsAndValidates() throws Exception {
        String path = writeImage(130);
        // The uppercase digest is accepted, and onSuccess reports it exactly as given.
        String digest = FileUtils.computeSha256(path).toUpperCase();     // the update server's case

        manager.startUpgrade(path, digest);
        reply(33792, (byte) 0, (byte) 0);          // file created
        reply(33793, (byte) 0, (byte) 0);          // three data packets confirmed
        reply(33793, (byte) 0, (byte) 0);
        reply(33793, (byte) 0, (byte) 0);
        reply(33794, (byte) 0, (byte) 0);          // file closed
        // Still upgrading after the close confirmation; only the validation reply ends the upload.
        assertTrue(manager.isUpgrading());
        reply(33798, (byte) 0);                    // validation passed

        assertEquals(List.of(1024, 1025, 1025, 1025, 1026, 1030), sent);
        // The 130 bytes go out as 56 + 56 + 18. The command before the packets carries no data,
        // and the two after them carry 0 and 8 bytes.
        assertEquals(List.of(0, 56, 56, 18, 0, 8), sentLengths);
        // One progress value per packet, the percentage already sent: 0, then 56 × 100 / 130 ≈
        // 43.1, then 112 × 100 / 130 ≈ 86.2.
        assertEquals(3, progress.size());
        assertEquals(0.0, progress.get(0), 0.001);
        assertEquals(5600.0 / 130, progress.get(1), 0.001);
        assertEquals(11200.0 / 130, progress.get(2), 0.001);
        assertEquals(List.of("success " + digest), events);
        assertFalse(manager.isUpgrading());
    }

    @Test
    public void aSecondStartDuringAnUploadLeavesTheRunningUploadAlone() throws Exception {
        String path = writeImage(60);
        String digest = FileUtils.computeSha256(path);
        File other = folder.newFile("other.bin");
        try (FileOutputStream out = new FileOutputStream(other)) {
            out.write(new byte[130]);
        }

        manager.startUpgrade(path, digest);
        reply(33792, (byte) 0, (byte) 0);
        // Started while the first image is still uploading; the checks below show that it is
        // ignored.
        manager.startUpgrade(other.getPath(), FileUtils.computeSha256(other.getPath()));
        reply(33793, (byte) 0, (byte) 0);          // both packets of the first image confirmed
        reply(33793, (byte) 0, (byte) 0);
        reply(33794, (byte) 0, (byte) 0);
        reply(33798, (byte) 0);

        // The 60-byte first image goes out as 56 + 4, and nothing of the 130-byte one appears.
        assertEquals(List.of(0, 56, 4, 0, 8), sentLengths.subList(0, 5));
        assertEquals("success " + digest, events.get(events.size() - 1));
    }

    @Test
    public void aCancelledUploadCanBeStartedAgain() throws Exception {
        String path = writeImage(60);
        String digest = FileUtils.computeSha256(path);

        manager.startUpgrade(path, digest);
        reply(33792, (byte) 0, (byte) 0);
        // Cancel reports no event and ends the upgrade state, so the next start begins again from
        // the first command.
        manager.cancel();
        assertFalse(manager.isUpgrading());
        manager.startUpgrade(path, digest);

        assertTrue(events.isEmpty());
        // The restart resends the opening command, with nothing after it because no reply follows.
        assertEquals(List.of(1024, 1025, 1024), sent);
    }

    @Test
    public void refusedStepsAndBadImagesEndWithTheirErrors() throws Exception {
        String path = writeImage(60);

        // A digest that does not match ends the upload before anything is sent, and the image file
        // is deleted.
        manager.startUpgrade(path, "not-the-digest");
        assertEquals(List.of("error NO_FILE"), events);
        assertTrue(sent.isEmpty());
        assertFalse(new File(path).exists());

        path = writeImage(60);
        events.clear();
        manager.startUpgrade(path, FileUtils.computeSha256(path));
        // A first payload byte of 1 in the create reply is a refusal, and it ends the upgrade.
        reply(33792, (byte) 1, (byte) 0);          // the case refuses the file
        assertEquals(List.of("error FILE_CREATE_ERROR_BOX"), events);
        assertFalse(manager.isUpgrading());

        events.clear();
        manager.startUpgrade(path, FileUtils.computeSha256(path));
        reply(33792, (byte) 0, (byte) 0);
        reply(33793, (byte) 0, (byte) 0);
        reply(33793, (byte) 0, (byte) 0);
        reply(33794, (byte) 0, (byte) 0);
        // The validation reply has a single byte; 3 gives the validation error instead of success.
        reply(33798, (byte) 3);                    // validation failed
        assertEquals(List.of("error FILE_VALIDATION_ERROR_BOX"), events);
    }
}
