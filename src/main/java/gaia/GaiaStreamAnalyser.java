/*
 * Appends each read to a pending buffer, then repeatedly skips to the next start-of-frame byte and
 * works out the frame's full length from its flags and length field. Only when that many bytes are
 * buffered does it check the optional checksum and pass the payload on. Bytes from an unfinished
 * frame's start byte onward are kept for the next call, while stray bytes with no start byte after
 * them are dropped; reset clears the buffer. Both methods are synchronized, so reads and resets do
 * not interleave.
 */
package gaia;

import java.io.ByteArrayOutputStream;

import analyser.DataListener;
import analyser.StreamAnalyser;
import codec.PacketEncoder;
import packet.Packet;

/**
 * Cuts the byte stream of the GAIA link into the frames that PacketEncoder writes and hands the
 * payload of each whole frame (vendor id, command id, data) to the listener. Bytes before a start
 * of frame and frames whose checksum fails are dropped; a frame split over several reads is kept
 * until it is whole.
 */
public class GaiaStreamAnalyser extends StreamAnalyser {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public GaiaStreamAnalyser(DataListener listener) {
        super(listener);
    }

    @Override
    public synchronized void analyse(Packet packet, byte[] data) {
        if (data == null) {
            return;
        }
        pending.write(data, 0, data.length);
        // Works on a copy of all unconsumed bytes; the copy is written back, trimmed to the
        // unconsumed part, at the end.
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (true) {
            while (start < buffer.length && buffer[start] != PacketEncoder.SOF) {
                start++;
            }
            int frameLength = frameLength(buffer, start);
            // Stops on an incomplete header or frame. When no start byte is left, start equals the
            // buffer length and nothing is kept.
            if (frameLength < 0 || start + frameLength > buffer.length) {
                break;
            }
            boolean withChecksum = (buffer[start + 2] & PacketEncoder.FLAG_CHECKSUM) != 0;
            int headerLength = (buffer[start + 2] & PacketEncoder.FLAG_LENGTH_EXTENSION) != 0 ? 5 : 4;
            // The payload is everything between the header and the checksum, so it includes the
            // command header. With a 4-byte header, data length 3 and a checksum, the frame is 4 +
            // COMMAND_HEADER_LENGTH + 3 + 1 bytes, and the payload is COMMAND_HEADER_LENGTH + 3.
            int payloadLength = frameLength - headerLength - (withChecksum ? 1 : 0);
            byte[] frame = new byte[frameLength];
            System.arraycopy(buffer, start, frame, 0, frameLength);
            // The checksum covers every frame byte before the last one and is compared with the
            // last byte.
            if (!withChecksum || PacketEncoder.checksum(frame, frameLength - 1) == frame[frameLength - 1]) {
                byte[] payload = new byte[payloadLength];
                System.arraycopy(frame, headerLength, payload, 0, payloadLength);
                getListener().onData(payload);
                start += frameLength;
            } else {
                // A bad frame only costs its start byte; the next start of frame is searched.
                start++;
            }
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
    }

    /**
     * Length of the frame starting at start, or -1 while its header is not complete.
     */
    private static int frameLength(byte[] buffer, int start) {
        if (buffer.length - start < 4) {
            return -1;
        }
        // The byte is sign-extended here, which does not change the single-bit flag tests.
        int flags = buffer[start + 2];
        int dataLength;
        int headerLength;
        if ((flags & PacketEncoder.FLAG_LENGTH_EXTENSION) != 0) {
            if (buffer.length - start < 5) {
                return -1;
            }
            // The extended length is two big-endian bytes; for example, 0x01 0x2C gives 300.
            dataLength = ((buffer[start + 3] & 0xFF) << 8) | (buffer[start + 4] & 0xFF);
            headerLength = 5;
        } else {
            // The short length is one unsigned byte, from 0 to 255.
            dataLength = buffer[start + 3] & 0xFF;
            headerLength = 4;
        }
        // The length field counts only the data, so the command header and the optional checksum
        // byte are added. With a short header, data length 10 and a checksum, the result is 4 +
        // COMMAND_HEADER_LENGTH + 10 + 1.
        return headerLength + PacketEncoder.COMMAND_HEADER_LENGTH + dataLength
                + ((flags & PacketEncoder.FLAG_CHECKSUM) != 0 ? 1 : 0);
    }

    @Override
    public synchronized void reset() {
        pending.reset();
    }
}
