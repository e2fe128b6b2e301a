/*
 * Builds CryptoEntry objects for protocol versions 1, 3 and 4, either empty by version number or
 * by reading the version out of serialized bytes. Any other version raises SecurityKeyException
 * with code 180. The initializeDefault flag is passed unchanged to the chosen constructor.
 */
package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import app.ixdazo.ByteCodec;

public class CryptoEntryFactory {
    public static CryptoEntry createEntry(int version, boolean initializeDefault) throws SecurityKeyException {
        switch (version) {
            case 1:
                return new CryptoEntryV1(initializeDefault);
            case 3:
                return new CryptoEntryV3(initializeDefault);
            case 4:
                return new CryptoEntryV4(initializeDefault);
        }

        throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:" + version + ": (This data is illegal ciphertext, please check!)", 180);
    }
    public static CryptoEntry parseEntry(byte[] rawBytes) throws SecurityKeyException {
        // Parses with initializeDefault set to true.
        return CryptoEntryFactory.parseEntryWithFlag(rawBytes, true);
    }
    /**
     * 所有支持的版本
     * */
    public static CryptoEntry parseEntryWithFlag(byte[] rawBytes, boolean initializeDefault) throws SecurityKeyException {
        byte[] versionBytes = new byte[2];
        // Twelve bytes is the minimum because the version sits at offsets 10 and 11, after the
        // 2-byte total length and 8-byte CRC. Shorter input fails with code 150 before any copy.
        if (rawBytes.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        System.arraycopy(rawBytes, 10, versionBytes, 0, 2);
        int version = ByteCodec.bytesToInt(versionBytes);

        // The same version numbers as createEntry are accepted, so data built by either path can
        // be read back.
        switch (version) {
            case 1 :
                return new CryptoEntryV1(rawBytes, initializeDefault);
            case 3 :
                return new CryptoEntryV3(rawBytes, initializeDefault);
            case 4 :
                return new CryptoEntryV4(rawBytes, initializeDefault);
        }

        throw new SecurityKeyException("Unsupported protocol version for CryptoEntry:" + version + ": (This data is illegal ciphertext, please check!)", 180);
    }
}
