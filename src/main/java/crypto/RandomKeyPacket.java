/*
 * Converts a random-key result to and from version 3 entry bytes. The IV, GCM tag and EC public
 * key go into the three extension slots. The additional data and the payload share the trailer
 * behind a one-byte length, so the additional data must stay under 256 bytes. parse splits the
 * trailer back apart using that length byte.
 */
package crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import app.crypto.CryptoEntry;
import app.crypto.CryptoEntryFactory;
import app.crypto.CryptoEntryV3;

/**
 * A result of a one-time random key: key token, key version, type and data, with what decryption
 * needs back (the 12-byte IV, the additional data, the GCM tag and the sender's EC public key).
 * Written as a version 3 crypto entry: the extensions hold the IV, the tag and the public key; the
 * trailer is one length byte, the additional data, then the data.
 */
public class RandomKeyPacket {
    private final String token;
    private final int keyVersion;
    private final int type;
    private final byte[] payload;
    private final byte[] iv;
    private final byte[] additionalData;
    private final byte[] galoisMac;
    private final byte[] eccPublicKey;

    public RandomKeyPacket(String token, int keyVersion, int type, byte[] payload, byte[] iv, byte[] additionalData,
                           byte[] galoisMac, byte[] eccPublicKey) {
        this.token = token;
        this.keyVersion = keyVersion;
        this.type = type;
        // A null payload or null additional data becomes an empty array, so encode can always copy
        // them and writes a length byte of 0.
        this.payload = payload == null ? new byte[0] : payload;
        this.iv = iv;
        this.additionalData = additionalData == null ? new byte[0] : additionalData;
        this.galoisMac = galoisMac;
        this.eccPublicKey = eccPublicKey;
    }

    public static RandomKeyPacket parse(byte[] bytes) throws SecurityKeyException {
        if (bytes == null) {
            throw new SecurityKeyException("invalid input params!", 102);
        }
        CryptoEntry entry = CryptoEntryFactory.parseEntry(bytes);
        byte[] trailer = entry.getTrailer();
        // The trailer must hold the length byte plus at least that many bytes of additional data.
        // A 5-byte trailer starting with 3 gives 3 bytes of additional data and 1 of payload; one
        // starting with 7 is refused with code 150.
        if (!(entry instanceof CryptoEntryV3) || trailer.length < 1 || trailer.length < 1 + (trailer[0] & 0xFF)) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        // The & 0xFF mask reads the length byte as 0 to 255 rather than as a negative Java byte.
        int aadLength = trailer[0] & 0xFF;
        byte[] aad = new byte[aadLength];
        byte[] data = new byte[trailer.length - 1 - aadLength];
        System.arraycopy(trailer, 1, aad, 0, aadLength);
        System.arraycopy(trailer, 1 + aadLength, data, 0, data.length);
        CryptoEntryV3 v3 = (CryptoEntryV3) entry;
        return new RandomKeyPacket(entry.getKeyToken(), entry.getKeyIndex(), entry.getAlgorithm(), data, v3.getExtend1(), aad,
                v3.getExtend2(), v3.getExtend3());
    }

    public byte[] encode() throws SecurityKeyException {
        // The length has to fit one unsigned byte; a length of 256 would be written as 0, and
        // parse would then place the data wrongly.
        if (additionalData.length >= 256) {
            throw new SecurityKeyException("additionalData.length cannot >=256", 181);
        }
        CryptoEntryV3 entry = (CryptoEntryV3) CryptoEntryFactory.createEntry(3, true);
        entry.setKeyToken(token);
        entry.setKeyIndex(keyVersion);
        entry.setAlgorithm(type);
        entry.setExtend1(iv);
        entry.setExtend2(galoisMac);
        entry.setExtend3(eccPublicKey);
        // The trailer layout is length byte, additional data, then payload. For example, 2 bytes
        // of additional data and 10 of payload make 13 bytes, with 2 as the first byte.
        byte[] trailer = new byte[1 + additionalData.length + payload.length];
        // The cast keeps the low 8 bits, so lengths 128 to 255 become negative bytes; parse
        // restores them with & 0xFF.
        trailer[0] = (byte) additionalData.length;
        System.arraycopy(additionalData, 0, trailer, 1, additionalData.length);
        System.arraycopy(payload, 0, trailer, 1 + additionalData.length, payload.length);
        entry.setTrailer(trailer);
        return entry.encode();
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getAdditionalData() {
        return additionalData;
    }

    public byte[] getGaloisMac() {
        return galoisMac;
    }

    public byte[] getEccPublicKey() {
        return eccPublicKey;
    }
}
