/*
 * Checks PacketFactory.parse, which reads the vendor tag and the packed command word, then returns
 * a packet subclass chosen by the type bits. It also checks the ByteCodec helpers and two payload
 * classes that use the same big-endian reading. The byte arrays in each test are worked examples
 * of where each field sits.
 */
package packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.ixdazo.ByteCodec;
import app.protocol.EntryList;
import app.protocol.TimeSyncInfo;

/**
 * Frames of the earbud protocol: a 16-bit vendor tag, a 16-bit packed command word (feature from
 * bit 9, type in bits 7-8, command in bits 0-6), then the payload, all big-endian.
 */
public class PacketFactoryTest {

    @Test
    public void parsesHeaderFieldsAndTypedPayload() {
        // vendor 0x001D, feature 2, RESPONSE (2), command 5: 1024 + 256 + 5 = 0x0505
        Packet packet = PacketFactory.parse(new byte[]{0x00, 0x1D, 0x05, 0x05, 7, 8});

        assertTrue(packet instanceof ResponsePacket);
        assertEquals(0x1D, packet.getVendorId());
        assertEquals(2, packet.getFeature());
        assertEquals(5, packet.getCommand());
        assertArrayEquals(new byte[]{7, 8}, packet.getPayload());
        // CommandHeader packs the same three fields, and the result equals the word read from the
        // frame, so packing and parsing agree.
        assertEquals(new CommandHeader(2, PacketType.RESPONSE, 5).getPacked(),
                ByteCodec.readUint16(new byte[]{0x05, 0x05}, 0));
    }

    @Test
    public void errorFrameCarriesItsCodeAndHeaderOnlyFrameHasEmptyPayload() {
        // type 3 (ERROR): 0x0180 | command 1; error code 0x0102 in the payload
        ErrorPacket error = (ErrorPacket) PacketFactory.parse(new byte[]{0, 1, 0x01, (byte) 0x81, 0x01, 0x02});
        assertEquals(0x0102, error.getErrorCode());

        // Command word 0x0003 is type 0, command 3; type 0 gives a CommandPacket, and a frame of
        // only four bytes gives an empty payload rather than null.
        Packet bare = PacketFactory.parse(new byte[]{0, 1, 0x00, 0x03});
        assertTrue(bare instanceof CommandPacket);
        assertEquals(0, bare.getPayload().length);
    }

    @Test
    public void unsignedValuesRoundTripBigEndian() {
        // The code comes from the first two bytes; toBytes returns the same ten bytes, so values
        // above 0x7F survive the round trip without sign changes.
        TimeSyncInfo info = new TimeSyncInfo(new byte[]{0x12, 0x34, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 0, 0, 1, 0});
        assertEquals(0x1234, info.getCode());
        assertArrayEquals(new byte[]{0x12, 0x34, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 0, 0, 1, 0}, info.toBytes());

        // toHexString writes 0x once, then each byte in lower case followed by a space; decode
        // reads that exact form back.
        assertEquals("0x0a ff ", ByteCodec.toHexString(new byte[]{0x0A, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, ByteCodec.decode("0x0a ff "));
        // The last argument reverses the order here: bytes 1, 2 read as 0x0201.
        assertEquals(0x0201, ByteCodec.readInt(new byte[]{1, 2}, 0, 2, true));
        // Bits 7 and 8 of 0x0180 are both set, so the two-bit field is 3, the ERROR type used
        // above.
        assertEquals(3, ByteCodec.extractBits(0x0180, 7, 2));
    }

    @Test
    public void entryListReadsIdValuePairsAfterTheFlag() {
        // The first byte is the flag; 4→40 and 9→90 form two id-value pairs, and findById gives
        // null for an id not in the list.
        EntryList list = new EntryList(new byte[]{1, 4, 40, 9, 90});

        assertEquals(2, list.getEntries().size());
        assertEquals(90, list.findById(9).getValue());
        assertEquals(null, list.findById(5));
    }
}
