/*
 * Checks that PacketEncoder and GaiaStreamAnalyser agree on one frame layout. The encoder builds a
 * frame from a protocol version, a checksum switch and a payload. The analyser takes raw reads and
 * passes each complete payload to the callback, which adds it to received. JUnit makes a new
 * instance for each test, so each test counts only the payloads its own analyser delivered. The
 * cases are a frame split across reads after noise, a frame with a corrupted checksum followed by
 * a good one, and the two-byte length that the extension flag selects.
 */
package gaia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import codec.PacketEncoder;

/**
 * GAIA frames on the RFCOMM stream: 0xFF, version, flags, length of the data after the vendor and
 * command ids (two bytes with the extension flag), the payload, an optional XOR checksum.
 */
public class GaiaFramingTest {
    private final PacketEncoder encoder = new PacketEncoder();
    private final List<byte[]> received = new ArrayList<>();
    /**
     * received::add is the only consumer, so the size of received is exactly the number of
     * payloads delivered; the first argument of analyse is null in every call, so nothing here
     * depends on it.
     */
    private final GaiaStreamAnalyser analyser = new GaiaStreamAnalyser(received::add);

    @Test
    public void frameSplitOverReadsAfterNoiseYieldsItsPayloadOnce() {
        byte[] payload = {0x00, 0x1B, 0x02, 0x07, 0x55, 0x66};
        byte[] frame = encoder.encode(3, false, payload);
        // Worked bytes: 0xFF start, version 3, flags 0 (no checksum, no extension), length 2, then
        // the six payload bytes; the length is 2 because the four vendor and command bytes are not
        // counted.
        assertArrayEquals(new byte[]{(byte) 0xFF, 3, 0, 2, 0x00, 0x1B, 0x02, 0x07, 0x55, 0x66}, frame);

        // Two noise bytes come before the start marker, and only the start and the version arrive
        // in this read, so nothing can be delivered until the length and the data follow.
        analyser.analyse(null, new byte[]{0x12, 0x34, frame[0], frame[1]});
        assertEquals(0, received.size());
        // rest holds the eight bytes from the flags onward, so the two reads together carry the
        // frame exactly once.
        byte[] rest = new byte[frame.length - 2];
        System.arraycopy(frame, 2, rest, 0, rest.length);
        analyser.analyse(null, rest);

        // One delivery and no more shows that the analyser kept its partial frame between calls
        // and did not emit it twice.
        assertEquals(1, received.size());
        assertArrayEquals(payload, received.get(0));
    }

    @Test
    public void badChecksumFrameIsDroppedAndTheNextOneStillArrives() {
        byte[] good = encoder.encode(3, true, new byte[]{0, 0x1B, 0, 10});
        byte[] bad = good.clone();
        // Flipping the low bit of the last byte changes only the checksum and keeps the length
        // right, so the frame can be rejected only on the checksum.
        bad[bad.length - 1] ^= 0x01;

        byte[] stream = new byte[bad.length + good.length];
        System.arraycopy(bad, 0, stream, 0, bad.length);
        System.arraycopy(good, 0, stream, bad.length, good.length);
        analyser.analyse(null, stream);

        // Both frames arrive in one read; only the good one's payload comes out, so dropping the
        // bad frame did not lose the start of the next one.
        assertEquals(1, received.size());
        assertArrayEquals(new byte[]{0, 0x1B, 0, 10}, received.get(0));
    }

    @Test
    public void longDataUsesTheLengthExtensionFromVersionThreeOnly() {
        // Four vendor and command bytes plus 300 data bytes; 300 does not fit in one byte, so the
        // length needs the extension.
        byte[] payload = new byte[4 + 300];
        payload[4] = 7;
        byte[] frame = encoder.encode(3, false, payload);
        assertEquals(PacketEncoder.FLAG_LENGTH_EXTENSION, frame[2]);
        // The length is read big-endian from bytes 3 and 4: 0x01 << 8 | 0x2C = 300.
        assertEquals(300, ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF));
        analyser.analyse(null, frame);
        assertArrayEquals(payload, received.get(0));

        try {
            // Version 1 has only a one-byte length, so the encoder throws rather than writing a
            // length that cannot hold 300.
            encoder.encode(1, false, payload);
            fail("version 1 has a one-byte length");
        } catch (IllegalArgumentException expected) {
            // the frame cannot be written
        }
    }
}
