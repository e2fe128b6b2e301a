package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.zip.CRC32;

import app.ixdazo.ByteCodec;

/**
 * Common part of the versioned crypto headers. Every version starts with the same 12-byte prefix:
 * 2 bytes total header length, 8 bytes CRC32 of the header from the version on, 2 bytes version.
 * The version fields follow, and the trailer (the cipher data) comes after the header.
 */
public abstract class AbstractCryptoEntry implements CryptoEntry, KeyInfo {
    private String keyToken;
    private int keyIndex;
    private int algorithm;
    private byte[] rawBytes;
    private byte[] cipherBytes;
    private byte[] headerBytes;
    private byte[] encodedBytes;
    private byte[] trailer;
    protected boolean initializeDefault;

    public AbstractCryptoEntry() {
    }

    public AbstractCryptoEntry(boolean initializeDefault) {
        this.initializeDefault = initializeDefault;
    }

    /**
     * With initializeDefault the header is checked and read at once; otherwise parse() does it.
     */
    public AbstractCryptoEntry(byte[] rawBytes, boolean initializeDefault) throws SecurityKeyException {
        this(initializeDefault);
        this.rawBytes = rawBytes;
        if (initializeDefault) {
            parse();
        }
    }

    public abstract int getVersion();

    /** Reads the version's own fields from the raw bytes. */
    protected abstract void parseFields() throws SecurityKeyException;

    /**
     * Checks the declared length and the CRC, reads the fields and splits off the trailer.
     */
    public void parse() throws SecurityKeyException {
        if (rawBytes == null || rawBytes.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        int headerLength = ByteCodec.bytesToInt(rawBytes, 0, 2);
        if (headerLength < 12 || headerLength > rawBytes.length) {
            throw new SecurityKeyException("Illegal header length:" + headerLength, 181);
        }
        CRC32 crc32 = new CRC32();
        crc32.update(rawBytes, 10, headerLength - 10);
        long stored = ByteCodec.readLong(rawBytes, 2, 8);
        if (stored != crc32.getValue()) {
            throw new SecurityKeyException("header data verify failed\uff0cexpect the CRC for " + stored + " but get" + crc32.getValue(), 1000);
        }
        parseFields();
        headerBytes = ByteCodec.copyBytes(rawBytes, 0, headerLength);
        trailer = ByteCodec.copyBytes(rawBytes, headerLength, rawBytes.length - headerLength);
    }

    protected int readVersion() throws SecurityKeyException {
        if (rawBytes == null || rawBytes.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        return ByteCodec.bytesToInt(rawBytes, 10, 2);
    }

    @Override
    public String getKeyToken() {
        return keyToken;
    }

    @Override
    public void setKeyToken(String keyToken) {
        this.keyToken = keyToken;
    }

    @Override
    public int getKeyIndex() {
        return keyIndex;
    }

    @Override
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    @Override
    public int getAlgorithm() {
        return algorithm;
    }

    @Override
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public KeyInfo getKeyInfo() {
        return this;
    }

    @Override
    public byte[] getCipherBytes() {
        return cipherBytes;
    }

    @Override
    public void setCipherBytes(byte[] cipherBytes) {
        this.cipherBytes = cipherBytes;
    }

    @Override
    public byte[] getTrailer() {
        return trailer;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    @Override
    public byte[] getRawBytes() {
        return rawBytes;
    }

    public byte[] getHeaderBytes() {
        return headerBytes;
    }

    protected void setHeaderBytes(byte[] headerBytes) {
        this.headerBytes = headerBytes;
    }

    public byte[] getEncodedBytes() {
        return encodedBytes;
    }

    protected void setEncodedBytes(byte[] encodedBytes) {
        this.encodedBytes = encodedBytes;
    }
}
