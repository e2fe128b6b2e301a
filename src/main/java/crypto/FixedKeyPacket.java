/*
 * Converts a fixed-key result to and from the version 3 entry bytes of CryptoEntryFactory. parse
 * reads the token, key index, algorithm, trailer and first extension, and encode writes them back
 * into the same slots. The IV is set after construction, so encode carries whatever setIv last
 * stored.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import app.crypto.CryptoEntry;
import app.crypto.CryptoEntryFactory;
import app.crypto.CryptoEntryV3;

/**
 * A result of the fixed key: key token, key version, type and data like a key packet, and the
 * 16-byte IV that decryption needs, written as a version 3 crypto entry whose first extension is
 * the IV and whose trailer is the data.
 */
public class FixedKeyPacket {
    private final String token;
    private final int keyVersion;
    private final int type;
    private final byte[] payload;
    private byte[] iv;

    public FixedKeyPacket(String token, int keyVersion, int type, byte[] payload) {
        this.token = token;
        this.keyVersion = keyVersion;
        this.type = type;
        this.payload = payload;
    }

    public static FixedKeyPacket parse(byte[] bytes) throws SecurityKeyException {
        if (bytes == null) {
            // Null input fails with code 102 before any parsing.
            throw new SecurityKeyException("invalid input params!", 102);
        }
        CryptoEntry entry = CryptoEntryFactory.parseEntry(bytes);
        // Any other entry version is refused with code 150, because only the version 3 entry
        // exposes the extension that holds the IV.
        if (!(entry instanceof CryptoEntryV3)) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        FixedKeyPacket packet = new FixedKeyPacket(entry.getKeyToken(), entry.getKeyIndex(), entry.getAlgorithm(), entry.getTrailer());
        packet.setIv(((CryptoEntryV3) entry).getExtend1());
        return packet;
    }

    public byte[] encode() throws SecurityKeyException {
        // The created entry is cast to the V3 type because setExtend1 is needed to store the IV.
        CryptoEntryV3 entry = (CryptoEntryV3) CryptoEntryFactory.createEntry(3, true);
        entry.setKeyToken(token);
        entry.setKeyIndex(keyVersion);
        entry.setAlgorithm(type);
        entry.setExtend1(iv);
        entry.setTrailer(payload);
        return entry.encode();
    }

    /** The header alone, without the data. */
    public byte[] encodeCompact() throws SecurityKeyException {
        // Reuses encode with a null payload so the header slots are written exactly as in a full
        // packet.
        FixedKeyPacket header = new FixedKeyPacket(token, keyVersion, type, null);
        header.setIv(iv);
        return header.encode();
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public byte[] getPayload() {
        return payload;
    }
}
