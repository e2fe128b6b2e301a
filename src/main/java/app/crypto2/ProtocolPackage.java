/*
 * Parses and checks a binary protocol header that arrives as a Base64 string, for use with the
 * security key SDK. The factory methods decode the string and pass the bytes to the private
 * constructor, which runs parseHeader. That method calls readHeaderLength to check the length
 * prefix, verifyCrc to compare a stored checksum with a CRC32 of the rest, and parseHeaderFields
 * to read the version, the cipher mode and a run of length-prefixed fields into the instance.
 * resetCipherMode keeps parsed method headers in a static map keyed by the encoded string, so
 * later calls with the same string reuse a successful parse.
 */
package app.crypto2;

import app.util2.TwsLog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import app.ixdazo.ByteCodec;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * Header layout by byte offset: 0-3 header length, 4-11 stored CRC, 12-13 version, 14-17 cipher
 * mode, then from 18 the length-prefixed tag, package name and extra, followed by optional extra
 * info, cipher key and signature.
 */
public class ProtocolPackage {
    public static String TAG_CONSTRUCTOR = "forConstructor";
    public static String TAG_METHOD = "forMethod";
    /**
     * Cache used by resetCipherMode and keyed by the Base64 string; only entries that parsed
     * without error are stored.
     */
    private static HashMap<String, ProtocolPackage> instances = new HashMap<>();
    private int version;
    String charset = "UTF-8";
    private Context context;
    private boolean checkCrc = true;
    private byte[] entryBytes = null;
    private int cipherMode;
    private String tag = "";
    private String protocolPackage = "";
    private String expectedPackage;
    private String extra = "";
    private String extraInfo = "";
    private byte[] cipherKey = new byte[0];
    private byte[] signature = new byte[0];

    /**
     * Returns the cipher mode of a method-tagged header, parsing and caching it on first use. Any
     * SecurityKeyException from parsing is logged, and the method then returns the fixed value 4.
     */
    public static int resetCipherMode(Context context, String content) {
        try {
            ProtocolPackage protocolPackage = instances.get(content);
            if (protocolPackage == null) {
                // A null expected package means the header's package field must equal this app's
                // own package name.
                protocolPackage = fromMethodString(context, null, content);
                instances.put(content, protocolPackage);
            }
            int cipherMode = protocolPackage.getCipherMode();
            TwsLog.info("SecurityKey", "resetVivoCipher buildProtocolPackageForMethod cipherMode=" + cipherMode + ",mode=" + SecurityKeyCipher.modeToString(cipherMode));
            return cipherMode;
        }
        catch (SecurityKeyException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            return 4;
        }
    }

    public static ProtocolPackage fromConstructorString(Context context, String expectedPackage, String entry) throws SecurityKeyException {
        try {
            // Flag 3 combines Android's Base64.NO_PADDING and Base64.NO_WRAP. Malformed Base64
            // raises IllegalArgumentException, which is rethrown as SecurityKeyException with code
            // -1000.
            return ProtocolPackage.create(context, expectedPackage, Base64.decode(entry, 3), true, TAG_CONSTRUCTOR);
        }
        catch (IllegalArgumentException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    private static ProtocolPackage create(Context context, String expectedPackage, byte[] body, boolean checkCrc, String expectedTag) throws SecurityKeyException {
        return new ProtocolPackage(context, expectedPackage, body, checkCrc, expectedTag);
    }

    /**
     * Same as fromConstructorString with no expected package, so the header must name this app
     * exactly.
     */
    public static ProtocolPackage fromConstructorBody(Context context, String body) throws SecurityKeyException {
        return ProtocolPackage.fromConstructorString(context, null, body);
    }

    public static ProtocolPackage fromMethodString(Context context, String expectedPackage, String entry) throws SecurityKeyException {
        try {
            // The only difference from fromConstructorString is that the tag field must read
            // forMethod instead of forConstructor.
            return ProtocolPackage.create(context, expectedPackage, Base64.decode(entry, 3), true, TAG_METHOD);
        }
        catch (IllegalArgumentException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
            throw new SecurityKeyException(e.getMessage(), -1000);
        }
    }

    public void setCipherMode(int cipherMode) {
        this.cipherMode = cipherMode;
    }

    /**
     * A null or empty array is rejected with code 1000 before any field is read. Parsing runs
     * inside the constructor, so a returned instance has passed the length, CRC, version, tag and
     * package checks.
     */
    private ProtocolPackage(Context context, String expectedPackage, byte[] entryByte, boolean checkCrc, String expectedTag) throws SecurityKeyException {
        if (entryByte == null || entryByte.length == 0) {
            throw new SecurityKeyException("Entry body must not be empty", 1000);
        }
        this.context = context;
        this.expectedPackage = expectedPackage;
        this.entryBytes = entryByte;
        this.checkCrc = checkCrc;
        this.parseHeader(expectedTag);
    }

    protected void parseHeader(String expectedTag) throws SecurityKeyException {
        // The returned length is validated but not stored; the field offsets below are fixed and
        // do not depend on it.
        this.readHeaderLength();
        // The CRC check runs before the fields are read, so a corrupted entry fails with code 1000
        // rather than with a field error.
        this.verifyCrc();
        try {
            this.parseHeaderFields(expectedTag);
        }
        catch (UnsupportedEncodingException e) {
            TwsLog.error("SecurityKey", "Error: " + e.getMessage(), e);
        }
    }

    public void setCipherKey(byte[] keys) {
        this.cipherKey = keys;
    }

    public byte[] getEntryBytes() {
        return this.entryBytes;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    protected void parseHeaderFields(String expectedTag) throws SecurityKeyException, UnsupportedEncodingException {
        // Only version 1 is accepted; any other value fails with code 181.
        int version = this.readVersion();
        if (version != 1) {
            throw new SecurityKeyException("Unsupported version of:" + version + " for this Header + " + String.valueOf(this.getClass()), 181);
        }
        this.setVersion(version);
        byte[] bytes = this.getEntryBytes();
        // Byte 18 holds the first length prefix, so at least 19 bytes are needed before any
        // variable field can be read.
        if (bytes.length < 19) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] rawModes = new byte[4];
        // Bytes 14-17 hold the cipher mode, which ByteCodec decodes and getCipherMode later
        // reports.
        System.arraycopy(bytes, 14, rawModes, 0, 4);
        this.setCipherMode(ByteCodec.bytesToInt(rawModes));
        // From offset 18 on, each field is a one-byte length followed by that many bytes
        int index = 18;
        int len = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        // Each length check makes sure the declared field fits inside the array. For example, the
        // 9-byte tag forMethod has its length at 18 and its text at 19-27, so the next prefix is
        // at 28.
        if (len < 0 || bytes.length < index + 1 + len) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] tags = new byte[len];
        System.arraycopy(bytes, index + 1, tags, 0, len);
        String tagStr = new String(tags, this.charset);
        // The tag must match the one chosen by the factory method exactly, so a constructor header
        // cannot be loaded as a method header, and the reverse.
        if (!expectedTag.equals(tagStr)) {
            throw new SecurityKeyException("Unsupported tag=" + tagStr + " for this Header + " + String.valueOf(this.getClass()), 181);
        }
        this.setTag(tagStr);
        index += 1 + len;
        // Tag, package name and extra are mandatory; running out of bytes before any of their
        // prefixes fails with code 150.
        if (index >= bytes.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        len = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        if (len < 0 || bytes.length < index + 1 + len) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] appps = new byte[len];
        System.arraycopy(bytes, index + 1, appps, 0, len);
        String appName = new String(appps, this.charset);
        String appPackage = this.context.getPackageName();
        // With no expected package, the header must name this app exactly. Otherwise the expected
        // package must begin with the header's name, so an expected x.y.z accepts a header that
        // names x.y or x.y.z.
        if (TextUtils.isEmpty(this.expectedPackage)) {
            if (!appPackage.equals(appName)) {
                throw new SecurityKeyException("Unsupported protocol_packageName of:" + appName + " for this Header + " + String.valueOf(this.getClass()) + ",expected to be app_packageName=" + appPackage + ", but " + appName, 181);
            }
        } else if (!this.expectedPackage.startsWith(appName)) {
            throw new SecurityKeyException("Unsupported protocol_packageName of:" + appName + " for this Header + " + String.valueOf(this.getClass()) + ",expected to be " + this.expectedPackage + ", but " + appName, 181);
        }
        this.setProtocolPackage(appName);
        index += 1 + len;
        if (index >= bytes.length) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        int extraLen = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        if (extraLen < 0 || bytes.length < index + 1 + extraLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] extraBytes = new byte[extraLen];
        System.arraycopy(bytes, index + 1, extraBytes, 0, extraLen);
        String extraStr = new String(extraBytes, this.charset);
        this.setExtra(extraStr);
        index += 1 + extraLen;
        // The remaining fields are optional
        if (index >= bytes.length) {
            // Returning here leaves extraInfo, cipherKey and signature at their empty defaults.
            return;
        }
        int extraInfoLen = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        if (extraInfoLen < 0 || bytes.length < index + 1 + extraInfoLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] extraInfoBytes = new byte[extraInfoLen];
        System.arraycopy(bytes, index + 1, extraInfoBytes, 0, extraInfoLen);
        String extraInfoStr = new String(extraInfoBytes, this.charset);
        this.setExtraInfo(extraInfoStr);
        index += 1 + extraInfoLen;
        if (index >= bytes.length) {
            return;
        }
        int keysLen = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        if (keysLen < 0 || bytes.length < index + 1 + keysLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] keyBytes = new byte[keysLen];
        System.arraycopy(bytes, index + 1, keyBytes, 0, keysLen);
        this.setCipherKey(keyBytes);
        index += 1 + keysLen;
        if (index >= bytes.length) {
            return;
        }
        int signatureLen = ByteCodec.bytesToInt(new byte[]{bytes[index]});
        if (signatureLen < 0 || bytes.length < index + 1 + signatureLen) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] signatureBytes = new byte[signatureLen];
        System.arraycopy(bytes, index + 1, signatureBytes, 0, signatureLen);
        this.setSignature(signatureBytes);
    }

    public void setSignature(byte[] bytes) {
        this.signature = bytes;
    }

    /**
     * Bytes 4-11 hold the expected checksum, which ByteCodec decodes as a long. It is compared
     * with the CRC32 of everything from offset 12 to the end, which covers the version, the mode
     * and all fields. When checkCrc is false, the check is skipped and true is returned.
     */
    public boolean verifyCrc() throws SecurityKeyException {
        if (!this.checkCrc) {
            return true;
        }
        if (this.entryBytes == null) {
            throw new SecurityKeyException("The haeder bytes must not be empty", 181);
        }
        if (this.entryBytes.length < 12) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] crc64Bytes = new byte[8];
        byte[] crcBody = new byte[this.entryBytes.length - 12];
        System.arraycopy(this.entryBytes, 4, crc64Bytes, 0, 8);
        System.arraycopy(this.entryBytes, 12, crcBody, 0, this.entryBytes.length - 12);
        long crc64Origin = ByteCodec.bytesToLong(crc64Bytes);
        CRC32 calcRc64 = new CRC32();
        calcRc64.update(crcBody);
        long crc64Caculate = calcRc64.getValue();
        // A mismatch throws with code 1000, so this method never returns false.
        if (crc64Origin != crc64Caculate) {
            throw new SecurityKeyException("header data verify failed\uff0cexpect the CRC for " + crc64Origin + " but get" + crc64Caculate, 1000);
        }
        return true;
    }

    /**
     * Bytes 0-3 give the header length, which must be positive and no greater than the whole
     * entry; for example, a 40-byte entry that declares 48 fails with code 181.
     */
    protected int readHeaderLength() throws SecurityKeyException {
        if (this.entryBytes.length < 4) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] header = new byte[4];
        System.arraycopy(this.entryBytes, 0, header, 0, 4);
        int headerLength = ByteCodec.bytesToInt(header);
        if (headerLength <= 0) {
            throw new SecurityKeyException("Illegal header length:" + headerLength, 181);
        }
        if (this.entryBytes.length < headerLength) {
            throw new SecurityKeyException("Header length great than entry length,entry length:" + this.entryBytes.length + ",header length:" + headerLength, 181);
        }
        return headerLength;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    protected int readVersion() throws SecurityKeyException {
        if (this.entryBytes.length < 14) {
            throw new SecurityKeyException("crypto header problem", 150);
        }
        byte[] version = new byte[2];
        System.arraycopy(this.entryBytes, 12, version, 0, 2);
        return ByteCodec.bytesToInt(version);
    }

    public void setProtocolPackage(String protocolPackageName) {
        this.protocolPackage = protocolPackageName;
    }

    public int getCipherMode() {
        return this.cipherMode;
    }

    public void setExtra(String content) {
        this.extra = content;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setExtraInfo(String content) {
        this.extraInfo = content;
    }

    public byte[] getCipherKey() {
        return this.cipherKey;
    }

    /**
     * Maps 1, 2 and 0 to fixed names and any other value to UNKNOWN; it does not depend on a
     * parsed instance.
     */
    public static String protectionModeName(int mode) {
        switch (mode) {
            case 1: {
                return "SDK_PROTECTION";
            }
            case 2: {
                return "APP_PROTECTION";
            }
            case 0: {
                return "NONE";
            }
        }
        return "UNKNOWN";
    }
}
