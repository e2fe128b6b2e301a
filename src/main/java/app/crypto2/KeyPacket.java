package app.crypto2;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.crypto.CryptoEntry;
import app.crypto.CryptoEntryFactory;
import app.crypto.CryptoEntryV3;

/**
 * A cipher result as it travels: the key token (the key's name), the key version, the encryption
 * type and the cipher data, written as a version 3 crypto entry whose first extension holds the
 * SHA-256 digest of the data and whose trailer is the data.
 */
public class KeyPacket {
    private final String token;
    private final int keyVersion;
    private final int type;
    private final byte[] payload;
    private byte[] digest;

    public KeyPacket(String token, int keyVersion, int type, byte[] payload) {
        this.token = token;
        this.keyVersion = keyVersion;
        this.type = type;
        this.payload = payload;
        this.digest = payload == null ? null : sha256(payload);
    }

    public static KeyPacket parse(byte[] bytes) throws SecurityKeyException {
        if (bytes == null) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        CryptoEntry entry = CryptoEntryFactory.parseEntry(bytes);
        KeyPacket packet = new KeyPacket(entry.getKeyToken(), entry.getKeyIndex(), entry.getAlgorithm(), entry.getTrailer());
        if (entry instanceof CryptoEntryV3) {
            packet.digest = ((CryptoEntryV3) entry).getExtend1();
        }
        return packet;
    }

    public byte[] encode() throws SecurityKeyException {
        CryptoEntryV3 entry = (CryptoEntryV3) CryptoEntryFactory.createEntry(3, true);
        entry.setKeyToken(token);
        entry.setKeyIndex(keyVersion);
        entry.setAlgorithm(type);
        entry.setExtend1(digest);
        entry.setTrailer(payload);
        return entry.encode();
    }

    /** A packet without data names only the key that would be used. */
    public byte[] toBytes() throws SecurityKeyException {
        return encode();
    }

    /** The key environment that a key version belongs to, for log lines. */
    public static String envName(int keyVersion) {
        return "keyVersion=" + keyVersion;
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Keys of the app's own protection are named by the bare source; every other key name carries
     * a prefix and '@' (see PlatformCipher.buildKeyName).
     */
    public int getCipherMode() {
        return token != null && token.contains("@") ? 1 : 2;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public int getType() {
        return type;
    }

    public int getEncryptType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getData() {
        return payload;
    }

    public byte[] getDigest() {
        return digest;
    }

    @Override
    public String toString() {
        return " packet{token=" + token + ", keyVersion=" + keyVersion + ", type=" + type + "}";
    }
}
