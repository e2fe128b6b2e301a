/*
 * Reads and writes the version 3 header layout: total length, CRC32, version, a length-prefixed
 * UTF-8 key token, a 2-byte key index, a 1-byte algorithm and three length-prefixed extension
 * fields, optionally followed by trailer bytes. parseFields walks the raw bytes left to right,
 * checking bounds before each read and storing values through the setters. encode builds the same
 * layout from the current fields, writes the CRC last, appends the trailer and records both header
 * and full result.
 */
package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import app.ixdazo.ByteCodec;
import app.util2.TwsLog;

/**
 * 版本3的加密数据头：密钥令牌、密钥索引、算法标记以及三个扩展字段
 *
 */
public class CryptoEntryV3 extends AbstractCryptoEntry {
    /**
     * Extension payloads of at most 255 bytes each; null until parsed or set, and encode replaces
     * null with an empty array in place.
     */
    private byte[] extend1;
    private byte[] extend2;
    private byte[] extend3;

    /*
     * +-------------------+----------+-------------+---------+---------------+-------------------+-----------------------+---------------+-----------------------+---------------+-----------------------+---------------+-----------------------+--------+
     * | 两字节的总长度(HL) | 8字节 CRC | 2字节 版本号 | 本长度(L) | 密钥token字符串 | 密钥索引(KI) - short | 加解密算法标记(AL) | 加密扩展字段长度(E1L) | 加密扩展字段(CryptoExtend1) | 加密扩展字段长度(E2L) | 加密扩展字段(CryptoExtend2) | 加密扩展字段长度(E3L) | 加密扩展字段(CryptoExtend3) | 尾部数据 | * */
    @Override
    protected void parseFields() throws SecurityKeyException {
        // A header whose version is not 3 is rejected with code 181 instead of being misread with
        // this layout.
        int version = readVersion();

        if (version != getVersion()) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + this.getClass(), 181);
        }

        byte[] rawByte = getRawBytes();
        // Offset 12 is the first byte after length (0-1), CRC (2-9) and version (10-11); at least
        // that one byte must exist to hold the token length.
        int index = 12;
        if (rawByte.length < index + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        // 字符串协议规范 -> 本长度 + "字符串"

        byte[] keyTokenLengthByte = new byte[1];
        System.arraycopy(rawByte, index, keyTokenLengthByte, 0 ,1);
        // One byte gives the token length in bytes, so the token itself starts at index + 1.
        Integer keyTokenLen = ByteCodec.bytesToInt(keyTokenLengthByte);

        byte[] keyTokenByte = new byte[keyTokenLen];

        // Checks that the whole token fits before copying, so truncated data fails with code 150
        // rather than an IndexOutOfBoundsException from arraycopy.
        if (rawByte.length < index + keyTokenLen + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        System.arraycopy(rawByte, index + 1, keyTokenByte, 0, keyTokenLen);
        // A decoding failure is only logged, leaving the key token unchanged while parsing
        // continues.
        try {
            setKeyToken(new String(keyTokenByte, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
        }

        byte[] keyIndexBytes = new byte[2];

        if (rawByte.length < index + keyTokenLen + 2 + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        // The key index is the 2 bytes right after the token, at index + keyTokenLen + 1.
        System.arraycopy(rawByte, index + keyTokenLen + 1, keyIndexBytes, 0, 2);
        setKeyIndex(ByteCodec.bytesToInt(keyIndexBytes));

        byte[] algorithmBytes = new byte[1];

        if (rawByte.length < index + keyTokenLen + 2 + 1 + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        // The algorithm marker is the single byte after the key index.
        System.arraycopy(rawByte, index + keyTokenLen + 2 + 1, algorithmBytes, 0, 1);
        setAlgorithm(ByteCodec.bytesToInt(algorithmBytes));

        // The byte at index + keyTokenLen + 4 holds extend1's length; this check makes sure it
        // exists. With a 3-byte token that is offset 19.
        if (rawByte.length < index + keyTokenLen + 4 + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend1Len = new byte[1];
        extend1Len[0] = rawByte[index + keyTokenLen + 4];
        Integer ex1Len = ByteCodec.bytesToInt(extend1Len);

        // The extend1 payload runs from index + keyTokenLen + 5 for ex1Len bytes; a zero length
        // yields an empty array.
        if (ex1Len < 0 || rawByte.length < index + keyTokenLen + 2 + 1 + 1 + 1 + ex1Len) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend1 = new byte[ex1Len];

        System.arraycopy(rawByte, index + keyTokenLen + 2 + 1 + 1 + 1, extend1, 0, ex1Len);
        setExtend1(extend1);

        // extend2's length byte follows extend1's payload at index + keyTokenLen + 5 + ex1Len; the
        // 3 + 1 + 1 sums below are the same 5.
        if (rawByte.length < index + keyTokenLen + 5 + ex1Len + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend2Len = new byte[1];
        extend2Len[0] = rawByte[index + keyTokenLen + 5 + ex1Len];
        Integer ex2Len = ByteCodec.bytesToInt(extend2Len);

        if (ex2Len < 0 || rawByte.length < index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1 + ex2Len) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend2 = new byte[ex2Len];

        System.arraycopy(rawByte, index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1, extend2, 0, ex2Len);
        setExtend2(extend2);

        // extend3's length byte sits at index + keyTokenLen + 6 + ex1Len + ex2Len; with a 3-byte
        // token and empty extensions that is offset 21, the last byte of a 22-byte header.
        if (rawByte.length < index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1 + ex2Len + 1) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend3Len = new byte[1];
        extend3Len[0] = rawByte[index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1 + ex2Len];
        Integer ex3Len = ByteCodec.bytesToInt(extend3Len);

        if (ex3Len < 0 || rawByte.length < index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1 + ex2Len + 1 + ex3Len) {
            throw new SecurityKeyException("crypto header problem", 150);
        }

        byte[] extend3 = new byte[ex3Len];

        // Bytes after the extend3 payload are not read here.
        System.arraycopy(rawByte, index + keyTokenLen + 3 + 1 + 1 + ex1Len + 1 + ex2Len + 1, extend3, 0, ex3Len);
        setExtend3(extend3);
    }

    public void setExtend1(byte[] extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(byte[] extend2) {
        this.extend2 = extend2;
    }

    public void setExtend3(byte[] extend3) {
        this.extend3 = extend3;
    }

    public byte[] getExtend1() {
        return extend1;
    }

    public byte[] getExtend2() {
        return extend2;
    }

    public byte[] getExtend3() {
        return extend3;
    }

    public CryptoEntryV3() { }

    public CryptoEntryV3(boolean initializeDefault) {
        super(initializeDefault);
    }

    public CryptoEntryV3(byte[] rawBytes, boolean initializeDefault) throws SecurityKeyException {
        super(rawBytes, initializeDefault);
    }

    public int getVersion() {
        return 3;
    }

    /**
     * 按协议格式组包，已有结果时直接返回，否则编码头部并追加尾部数据
     */
    @Override
    public byte[] encode() throws SecurityKeyException {
        // A non-null cipherBytes is returned as is, so field changes made after it is set do not
        // reach the output.
        if (this.getCipherBytes() != null) {
            return this.getCipherBytes();
        }

        // When TextUtils2.isNotEmpty does not accept the token, encoding stops with code 181
        // before any bytes are built.
        if (TextUtils2.isNotEmpty(getKeyToken())) {
        } else {
            throw new SecurityKeyException("keyToken must have value", 181);
        }

        // Version, key index and total length are written as 2-byte shorts, matching the 2-byte
        // reads in parseFields.
        byte[] versionBytes     = ByteCodec.shortToBytes((short)this.getVersion());

        byte[] keyTokenLength;
        byte[] keyTokenBytes;
        keyTokenBytes = new byte[0];

        try {
            keyTokenBytes = getKeyToken().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
        }

        // The token's UTF-8 byte count is stored in a single byte, which parseFields reads back as
        // the token length.
        keyTokenLength = new byte[1];
        // 密钥token的长度
        keyTokenLength[0] = (byte) keyTokenBytes.length;

        byte[] keyIndexBytes    = ByteCodec.shortToBytes((short) getKeyIndex());
        byte[] algorithmBytes   = new byte[1];
        algorithmBytes[0] = (byte) getAlgorithm();

        int extendLen;
        byte[] e1Length;
        byte[] e2Length;
        byte[] e3Length;

        // Null extensions become empty arrays and the fields themselves are overwritten, so
        // getters return empty arrays after encode; each then encodes as a lone zero length byte.
        if (extend1 == null) {
            extend1 = new byte[0];
        }
        if (extend2 == null) {
            extend2 = new byte[0];
        }
        if (extend3 == null) {
            extend3 = new byte[0];
        }

        // Each extension length must fit its one length byte, so 256 or more is refused with code
        // 181; 255 is the largest accepted.
        if (extend1.length >= 256) {
            throw new SecurityKeyException("extend1.length cannot >=256", 181);
        }
        if (extend2.length >= 256) {
            throw new SecurityKeyException("extend2.length cannot >=256", 181);
        }
        if (extend3.length >= 256) {
            throw new SecurityKeyException("extend3.length cannot >=256", 181);
        }

        extendLen = extend1.length;
        e1Length = new byte[1];
        e1Length[0] = (byte) extendLen;

        extendLen = extend2.length;
        e2Length = new byte[1];
        e2Length[0] = (byte) extendLen;


        extendLen = extend3.length;
        e3Length = new byte[1];
        e3Length[0] = (byte)extendLen;

        // 2字节的总长度 + 8字节 CRC
        int totalLen =  2 + 8 +
                // 2字节 版本号
                2 +
                // 1字节 字符串长度
                1 +
                //密钥token字符串 + 密钥索引(KI) - short + 加解密算法标记(AL)
                keyTokenBytes.length + keyIndexBytes.length + 1 +
                // e1的长度字段 + e1内容
                1 + extend1.length +

                // e2的长度字段 + e2内容
                1 + extend2.length +

                // e3的长度字段 + e3内容
                1 + extend3.length;


        // 重新组包的数据
        byte[] retData  = new byte[totalLen];

        // 总长度
        byte[] headerLen = ByteCodec.shortToBytes((short)retData.length);
        // Example: a 3-byte token with empty extensions gives 2+8+2+1+3+2+1+1+1+1 = 22 bytes,
        // stored in bytes 0-1; bytes 2-9 stay zero until the CRC is written.
        System.arraycopy(headerLen, 0, retData, 0, 2);

        //版本号
        System.arraycopy(versionBytes, 0, retData, 10, 2);

        /**
         * 将10后续的字节组做CRC的校验
         * */
        // 本长度
        System.arraycopy(keyTokenLength, 0, retData, 12, 1);
        // 密钥token字符串
        System.arraycopy(keyTokenBytes, 0, retData, 13, keyTokenBytes.length);
        // 密钥索引(KI) - short
        System.arraycopy(keyIndexBytes, 0, retData, 13 + keyTokenBytes.length, 2);
        // 加解密算法标记(AL)
        System.arraycopy(algorithmBytes, 0, retData, 15 + keyTokenBytes.length, 1);


        // e1的长度
        System.arraycopy(e1Length, 0, retData, 16 + keyTokenBytes.length, 1);

        // e1的内容
        System.arraycopy(this.extend1, 0, retData, 16 + keyTokenBytes.length + 1, this.extend1.length);

        // e2的长度
        System.arraycopy(e2Length, 0, retData, 16 + keyTokenBytes.length + 1 + this.extend1.length, 1);


        // The extend2 payload starts after extend1 and its length byte; these offsets mirror the
        // reads in parseFields.
        System.arraycopy(this.extend2, 0, retData, 16 + keyTokenBytes.length + 1 + this.extend1.length + 1, this.extend2.length);

        // e3的长度
        System.arraycopy(e3Length, 0, retData, 16 + keyTokenBytes.length + 1 + this.extend1.length + 1 + this.extend2.length, 1);

        // The extend3 payload is the last part of the header and ends exactly at totalLen.
        System.arraycopy(this.extend3, 0, retData, 16 + keyTokenBytes.length + 1 + this.extend1.length + 1 + this.extend2.length + 1, this.extend3.length);

        // The CRC covers byte 10 through the end of the header, that is version onward but not the
        // length field, and is computed only after every field is placed so it matches the final
        // content.
        byte[] tmpByte = new byte[retData.length - 10];
        System.arraycopy(retData, 10, tmpByte, 0, tmpByte.length);

        CRC32 crc32 = new CRC32();
        crc32.update(tmpByte);
        // The CRC value fills bytes 2-9 as 8 bytes from ByteCodec.longToBytes.
        System.arraycopy(ByteCodec.longToBytes(crc32.getValue()), 0, retData, 2, 8);

        // The header is recorded before the trailer is appended, so it excludes the trailer, which
        // also lies outside the CRC.
        setHeaderBytes(retData);

        byte[] tail = getTrailer();
        // A null trailer leaves the result as the header alone; otherwise a new array holds the
        // header followed by the trailer.
        if (tail != null) {
            byte[] tmpBytes = new byte[retData.length + tail.length];
            System.arraycopy(retData, 0, tmpBytes, 0, retData.length);
            System.arraycopy(tail, 0, tmpBytes, retData.length, tail.length);
            retData = tmpBytes;
        }

        // The complete result, header plus any trailer, is recorded via setEncodedBytes.
        setEncodedBytes(retData);

        return retData;
    }
}
