package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import app.ixdazo.ByteCodec;

/**
 * Version 1 header: the common prefix, then the key token (one length byte and UTF-8 text), the
 * key index (short) and the algorithm (one byte), the fields of version 3 without its extensions.
 */
public class CryptoEntryV1 extends AbstractCryptoEntry {

    public CryptoEntryV1(boolean initializeDefault) {
        super(initializeDefault);
    }

    public CryptoEntryV1(byte[] rawBytes, boolean initializeDefault) throws SecurityKeyException {
        super(rawBytes, initializeDefault);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void parseFields() throws SecurityKeyException {
        int version = readVersion();
        if (version != getVersion()) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + this.getClass(), 181);
        }
        byte[] raw = getRawBytes();
        int tokenLen = raw.length > 12 ? raw[12] & 0xFF : -1;
        if (tokenLen < 0 || raw.length < 13 + tokenLen + 3) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        setKeyToken(new String(raw, 13, tokenLen, StandardCharsets.UTF_8));
        setKeyIndex(ByteCodec.bytesToInt(raw, 13 + tokenLen, 2));
        setAlgorithm(raw[15 + tokenLen] & 0xFF);
    }

    @Override
    public byte[] encode() throws SecurityKeyException {
        if (getCipherBytes() != null) {
            return getCipherBytes();
        }
        if (!TextUtils2.isNotEmpty(getKeyToken())) {
            throw new SecurityKeyException("keyToken must have value", 181);
        }
        byte[] token = getKeyToken().getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[16 + token.length];
        System.arraycopy(ByteCodec.shortToBytes((short) header.length), 0, header, 0, 2);
        System.arraycopy(ByteCodec.shortToBytes((short) getVersion()), 0, header, 10, 2);
        header[12] = (byte) token.length;
        System.arraycopy(token, 0, header, 13, token.length);
        System.arraycopy(ByteCodec.shortToBytes((short) getKeyIndex()), 0, header, 13 + token.length, 2);
        header[15 + token.length] = (byte) getAlgorithm();
        CRC32 crc32 = new CRC32();
        crc32.update(header, 10, header.length - 10);
        System.arraycopy(ByteCodec.longToBytes(crc32.getValue()), 0, header, 2, 8);
        setHeaderBytes(header);
        byte[] tail = getTrailer() == null ? new byte[0] : getTrailer();
        byte[] out = new byte[header.length + tail.length];
        System.arraycopy(header, 0, out, 0, header.length);
        System.arraycopy(tail, 0, out, header.length, tail.length);
        setEncodedBytes(out);
        return out;
    }
}
