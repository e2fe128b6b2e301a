/*
 * Turns vendor commands into bytes and back. create wraps a vendor id, a command id and a payload
 * in a Command. toBytes writes each id as two big-endian bytes and then the payload, and parse
 * reverses that layout. A null payload given to create becomes an empty array, so toBytes and
 * toString can always read its length.
 */
package protocol;

/**
 * Builds and reads the vendor commands of the earbud: vendor id and command id, two bytes each and
 * big-endian, then the payload.
 */
public final class CommandFactory {
    private CommandFactory() {
    }

    public static Command create(int vendor, int command, byte[] payload) {
        return new Command(vendor, command, payload != null ? payload : new byte[0]);
    }

    /**
     * Reads a frame payload; null when it is shorter than the vendor and command ids.
     */
    public static Command parse(byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            return null;
        }
        byte[] payload = new byte[bytes.length - 4];
        System.arraycopy(bytes, 4, payload, 0, payload.length);
        // Example: bytes 00 0A 06 42 01 give vendor 0x000A, command 0x0642 and a one-byte payload.
        // Exactly four bytes give an empty payload.
        return new Command(((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF), ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF), payload);
    }

    public static final class Command implements CommandResponse {
        private final int vendor;
        private final int command;
        private final byte[] payload;

        /**
         * Keeps the given array itself rather than a copy, so getPayload, getData and toBytes all
         * read that same array.
         */
        Command(int vendor, int command, byte[] payload) {
            this.vendor = vendor;
            this.command = command;
            this.payload = payload;
        }

        public int getVendor() {
            return vendor;
        }

        @Override
        public int getCommand() {
            return command;
        }

        @Override
        public byte[] getPayload() {
            return payload;
        }

        @Override
        public byte[] getData() {
            return payload;
        }

        public byte[] toBytes() {
            byte[] bytes = new byte[4 + payload.length];
            // Only the low 16 bits of vendor and command are written. Vendor 0x000A with command
            // 0x0642 gives a frame that starts 00 0A 06 42.
            bytes[0] = (byte) (vendor >> 8);
            bytes[1] = (byte) vendor;
            bytes[2] = (byte) (command >> 8);
            bytes[3] = (byte) command;
            System.arraycopy(payload, 0, bytes, 4, payload.length);
            return bytes;
        }

        @Override
        public String toString() {
            return "Command{vendor=" + vendor + ", command=" + command + ", length=" + payload.length + "}";
        }
    }
}
