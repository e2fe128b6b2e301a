/*
 * Wraps a native cipher library behind the SecurityKeyService interface. Each public operation
 * builds a NativeRequest with an operation, an algorithm, a key version and data (plus IV,
 * additional data, MAC and ECC public key for the random-key mode), then runs it through
 * SDKCipherNative.execute in a loop that shouldRetry limits to two attempts. It checks the error
 * code and output, then either wraps the output in a KeyPacket, RandomKeyPacket or FixedKeyPacket
 * or returns it raw. getInstance must run first: it loads the shared SecurityConfig and fills in
 * the device id, key version, public key hash, mode and protocol name that later calls read.
 * Several decrypt and verify paths parse packets back and refuse key versions newer than those in
 * that config.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import crypto.FixedKeyPacket;
import app.crypto2.HexUtil;
import app.crypto2.KeyMonitor;
import app.crypto2.KeyPacket;
import app.util2.TwsLog;
import app.crypto2.NetUtil;
import crypto.RandomKeyPacket;
import app.crypto2.SecurityKeyService;

import java.security.SecureRandom;
import java.util.Arrays;

public class SecurityKeyCipher2 implements SecurityKeyService {
    /**
     * Two cached instances, indexed by the log flag: slot 0 for log == false and slot 1 for log ==
     * true. Both slots share one SecurityConfig once the second is created.
     */
    private static final SecurityKeyCipher2[] instances = new SecurityKeyCipher2[2];

    /**
     * Shared with the sibling instance in the other slot, so a setter called through one instance
     * is seen by the other.
     */
    private SecurityConfig config = null;

    /**
     * When true, shouldRetry records every native attempt with KeyMonitor, except for report type
     * 21322.
     */
    private final boolean logEnabled;

    private SecurityKeyCipher2(boolean log) {
        logEnabled = log;
    }

    /**
     * Synchronized and static, so two threads cannot both build and initialize the first instance.
     * The first instance created loads a fresh SecurityConfig and runs initialize(). If
     * initialize() fails, the slot stays empty and the method returns null; a later call then
     * tries again. A second instance for the other flag skips loading and initialize() and reuses
     * the sibling's config. For example, getInstance(ctx, true) after getInstance(ctx, false)
     * fills slot 1 with a config already set up by slot 0.
     */
    public synchronized static SecurityKeyCipher2 getInstance(Context context, boolean log) {
        int index = log ? 1 : 0;
        if (instances[index] != null) {
            return instances[index];
        }
        SecurityKeyCipher2 instance = new SecurityKeyCipher2(log);
        // Index of the other slot: 0 maps to 1 and 1 maps to 0.
        int bindex = (index + 1) % 2;
        if (instances[bindex] == null) {
            instance.config = new SecurityConfig();
            instance.config.load(context);
            if (instance.initialize())
                instances[index] = instance;
        } else {
            instance.config = instances[bindex].config;
            instances[index] = instance;
        }
        return instances[index];
    }

    /**
     * Must run before any cipher call, because it fills in the config fields that packet building
     * and version checks read. It asks the native side for its unique-id data, then stores the
     * device id, the key version and the hex form of the public key hash, and finally sets mode 4,
     * the package name and the protocol name.
     */
    private boolean initialize() {
        if (config == null || config.getContext() == null) {
            TwsLog.error("SecurityKey", "Configure or context is null!");
            return false;
        }
        // Set before the load check, so the native class is marked as used even when the library
        // is missing.
        SDKCipherNative.initClass = true;
        if(!SDKCipherNative.isLoadSoOK) {
            TwsLog.error("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
            // Returns true here, so the instance is still cached; every later cipher call then
            // fails in checkNativeLoaded with code 182.
            return  true;
        }
        int result;
        if (!SDKCipherNative.init(config.getContext().getApplicationContext())) {
            TwsLog.error("SecurityKey", "SDKCipherNative init fail!");
            return false;
        }
        NativeRequest nativeRequest = new NativeRequest();
        // The response's key version and public key hash are what this step needs; a nonzero error
        // aborts initialization.
        nativeRequest.setOperateType(SDKCipherNative.OperationType.GET_UNIQUE_ID.ordinal());
        nativeRequest.setEncryptType(0);
        NativeResponse response = SDKCipherNative.execute(nativeRequest);
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "SDKCipherNative get fail:" + result);
            return false;
        }
        String deviceID = getDeviceIdOrUnknown();
        // Falls back so that the protocol names built from the device id never end with an empty
        // suffix.
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = "Unknown";
        }
        config.setDeviceId(deviceID);
        config.setKeyVersion(response.getKeyVersion());
        config.setPublicKeyHash(HexUtil.toHexString(response.getPubicKeyHash()));

        String pkgName = config.getContext().getPackageName();
        if (pkgName == null) {
            TwsLog.error("SecurityKey", "sdk cipher packageName fail");
            return false;
        }
        // Mode must be set before applyCipherPrefix, which branches on it.
        config.setMode(4);
        config.setPackageName(pkgName);
        applyCipherPrefix();
        return true;
    }

    /**
     * Encrypts with the device AES key and packs the result as a KeyPacket of the given type. The
     * header and version in the packet come from the response's key version, not from the
     * requested one. Report type 21312 is fixed here; aesEncryptRaw is the same flow with a
     * caller-chosen report type.
     */
    private byte[] aesEncryptWithType(byte[] data, int type, int keyVersion) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES.ordinal());
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        // Runs execute at most twice: shouldRetry returns true only for a null or failed response
        // on attempt 1. For example, an error on i = 1 retries, and i = 2 always ends the loop.
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, 21312, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesEncrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesEncrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        KeyPacket pkgData = new KeyPacket(config.getKeyHeader(response.getKeyVersion()), response.getKeyVersion(), type, response.getOutput());
        return pkgData.encode();
    }


    /**
     * Same flow as aesEncryptWithType, but the caller picks the report type. checkSignature passes
     * 21322, which keeps those attempts out of KeyMonitor.
     */
    private byte[] aesEncryptRaw(byte[] data, int type, int keyVersion, int reportType) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES.ordinal());
        nativeRequest.setData(data);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, reportType, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesEncrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesEncrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        KeyPacket pkgData = new KeyPacket(config.getKeyHeader(response.getKeyVersion()), response.getKeyVersion(), type, response.getOutput());
        return pkgData.encode();
    }

    /**
     * Builds the protocol name from the device id. For modes 4, 1 and 3, the prefix depends on the
     * key version configured for type 1: version 1 gives "jnisgmain@", and any other version gives
     * "jnisgmain_v2@". Other modes use the bare device id. It must run after the device id and
     * mode are set.
     */
    private void applyCipherPrefix() {
        if (config.getMode() == 4
                || config.getMode() == 1
                || config.getMode() == 3) {
            if (convertMode(1) == 1) {
                config.setProtocolName("jnisgmain@" + config.getDeviceId());
            } else {
                config.setProtocolName("jnisgmain_v2@" + config.getDeviceId());
            }
        } else {
            config.setProtocolName(config.getDeviceId());
        }
    }

    /**
     * Guard at the start of each public cipher operation. It turns a failed native library load
     * into exception code 182 before any request is built.
     */
    private void checkNativeLoaded() throws SecurityKeyException {
        if (!SDKCipherNative.isLoadSoOK) {
            TwsLog.error("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
            throw new SecurityKeyException("libvivoseckey.so is load failed,please check!", 182);
        }
    }

    /**
     * Decides whether the caller's loop should execute again. A success (error 0) stops at once. A
     * null or failed response is logged and retried only while executeCount < 2, so each operation
     * makes at most two attempts. When logging is on, each attempt is recorded with KeyMonitor; a
     * null response is recorded with code 1000. Report type 21322 is never recorded.
     */
    public boolean shouldRetry(int keyType, int reportType, int executeCount, NativeResponse response) {
        if (response != null) {
            if (logEnabled && reportType != 21322) {
                KeyMonitor.recordAttempt(config.getContext(), keyType, executeCount, reportType, response.getErr());
            }

            if (response.getErr() == 0) {
                return false;
            }
            TwsLog.error("SecurityKey", "Actiontype " + KeyMonitor.actionName(reportType) + "error: " + response.getErr());
        } else {
            if (logEnabled && reportType != 21322) {
                KeyMonitor.recordAttempt(config.getContext(), keyType, executeCount, reportType, 1000);
            }
            TwsLog.error("SecurityKey", "Actiontype " + KeyMonitor.actionName(reportType) + "return null");
        }
        if (executeCount < 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each call creates its own SecureRandom. A negative len throws NegativeArraySizeException
     * when the array is allocated.
     */
    public byte[] generateRandomBytes(int len) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[len];
        secureRandom.nextBytes(bytes);
        return bytes;
    }


    /**
     * Encrypts with the native random-key AES mode and a fresh 12-byte IV. The IV goes both to the
     * native request and into the resulting packet. The packet also carries the native additional
     * data, MAC and ECC public key, which aesRandomKeyDecrypt needs to send back. The protocol
     * name is "randomkey_v1@" plus the device id.
     */
    public byte[] aesRandomKeyEncrypt(byte[] plain) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES_RANDOM.ordinal());
        // 12字节
        byte[] iv = generateRandomBytes(12);
        nativeRequest.setIV(iv);
        nativeRequest.setData(plain);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(8, 21312, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesRandomKeyEncrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesRandomKeyEncrypt output is null");
            // Unlike the key-packet paths, a null output here fails with code -3.
            throw new SecurityKeyException("aes encrypt error", -3);
        }
        String protocolName ="randomkey_v1@" + config.getDeviceId();
        RandomKeyPacket randomKeyPacket = new RandomKeyPacket(protocolName, 5, 18, response.getOutput()
                , iv, response.getAdditionalData(), response.getGaloisMAC(), response.getEccPublicKey());
        return randomKeyPacket.encode();
    }


    /**
     * Packs the result as type 5 with the caller's key version. aesEncrypt passes the configured
     * type-1 version.
     */
    public byte[] aesEncryptWithVersion(byte[] plain, int keyVersion) throws SecurityKeyException {
        return aesEncryptWithType(plain, 5, keyVersion);
    }

    /**
     * Reverses aesRandomKeyEncrypt. It parses the RandomKeyPacket and forwards its key version,
     * IV, additional data, MAC, ECC public key and payload unchanged. It does not check the key
     * version against the config, and it returns the native output directly.
     */
    public byte[] aesRandomKeyDecrypt(byte[] plain) throws SecurityKeyException {
        checkNativeLoaded();
        RandomKeyPacket randomKeyPacket = RandomKeyPacket.parse(plain);
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES_RANDOM.ordinal());
        nativeRequest.setKeyVersion(randomKeyPacket.getKeyVersion());
        nativeRequest.setIV(randomKeyPacket.getIv());
        nativeRequest.setAdditionalData(randomKeyPacket.getAdditionalData());
        nativeRequest.setGaloisMAC(randomKeyPacket.getGaloisMac());
        nativeRequest.setEccPublicKey(randomKeyPacket.getEccPublicKey());
        nativeRequest.setData(randomKeyPacket.getPayload());
        NativeResponse response;
        int result;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(8, 21313, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesRandomKeyDecrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesRandomKeyDecrypt output is null");
            throw new SecurityKeyException("aes decrypt error", -3);
        }
        return response.getOutput();
    }

    /**
     * RSA-encrypts with the given key version and packs the output as a type-7 KeyPacket. The
     * header and version come from the response.
     */
    public byte[] rsaEncryptWithVersion(byte[] plain, int keyVersion) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.RSA.ordinal());
        nativeRequest.setData(plain);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, 21314, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "rsaEncrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "rsaEncrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        KeyPacket pkgData = new KeyPacket(config.getKeyHeader(response.getKeyVersion()), response.getKeyVersion(), 7, response.getOutput());
        return pkgData.encode();
    }

    /**
     * The fixed-key mode expects the IV in front of the data. A random 16-byte IV is prepended, so
     * a 10-byte plaintext becomes a 26-byte request. The same IV is also stored in the
     * FixedKeyPacket so that aesDecryptByFixed can rebuild that layout.
     */
    public byte[] aesEncryptByFixed(byte[] plain) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.ENCRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES_FIXED.ordinal());
        // 16字节
        byte[] iv = generateRandomBytes(16);
        byte[] adapterplain = new byte[iv.length + plain.length];
        System.arraycopy(iv, 0, adapterplain, 0, iv.length);
        System.arraycopy(plain, 0, adapterplain, iv.length, plain.length);
        nativeRequest.setData(adapterplain);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(6, 21312, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesEncryptByFixed fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesEncryptByFixed output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }

        // The packet holds the protocol name "fixedKey@" plus the device id, with the fixed values
        // 1 and 16 and the native output.
        FixedKeyPacket pkgData = new FixedKeyPacket("fixedKey@" + config.getDeviceId(), 1, 16, response.getOutput());
        pkgData.setIv(iv);
        return pkgData.encode();
    }

    /**
     * Runs the native SIGN operation with the given key version and packs the signature as a
     * type-9 KeyPacket. hashData and signData(byte[]) reach this with the type-2 and type-4
     * versions.
     */
    public byte[] signData(byte[] plain, int keyVersion) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.SIGN.ordinal());
        nativeRequest.setEncryptType(0);
        nativeRequest.setData(plain);
        nativeRequest.setKeyVersion(keyVersion);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, 21316, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "sign fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "sign output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        KeyPacket pkgData = new KeyPacket(config.getKeyHeader(response.getKeyVersion()), response.getKeyVersion(), 9, response.getOutput());
        return pkgData.encode();
    }

    /**
     * Parses a FixedKeyPacket and sends IV followed by payload, the same layout aesEncryptByFixed
     * used. An IV shorter than 16 bytes is rejected with code -10 before any native call.
     */
    public byte[] aesDecryptByFixed(byte[] pkg) throws SecurityKeyException {
        checkNativeLoaded();
        FixedKeyPacket packet = FixedKeyPacket.parse(pkg);
        byte[] iv = packet.getIv();
        new String(iv);
        if (iv.length <= 15) {
            throw new SecurityKeyException("aes decrypt error", -10);
        }
        int result;
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.AES_FIXED.ordinal());
        nativeRequest.setKeyVersion(packet.getKeyVersion());
        byte[] content = packet.getPayload();
        // For example, a 16-byte IV and a 32-byte payload give a 48-byte request.
        byte[] fixedcontent = new byte[iv.length + content.length];
        System.arraycopy(iv, 0, fixedcontent, 0, iv.length);
        System.arraycopy(content, 0, fixedcontent, iv.length, content.length);
        nativeRequest.setData(fixedcontent);

        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(6, 21313, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "aesDecrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());
        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesDecrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        return response.getOutput();
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean isInitialized() throws SecurityKeyException {
        return false;
    }

    /**
     * Always reports false, whatever state the native side is in.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Ignores its argument and always returns false.
     */
    @Override
    public boolean setEnabled(boolean enable) {
        return false;
    }

    /**
     * Runs the input through NetUtil.toText and re-encodes it with the platform default charset
     * before encrypting. The result is a type-17 KeyPacket under the type-1 key version, reported
     * as 21321.
     */
    @Override
    public byte[] encryptData(byte[] data) throws SecurityKeyException {
        byte []origin = NetUtil.toText(data).getBytes();
        return aesEncryptRaw(origin, 17, config.getKeyVersionForType(1), 21321);
    }

    /**
     * Always throws code 152; keys cannot be exported.
     */
    @Override
    public byte[] getKeyByType(int keyType) throws SecurityKeyException {
        TwsLog.error("SecurityKey", "exportKey not supported");
        throw new SecurityKeyException("operate mode not match", 152);
    }

    /**
     * Parses the signature as a KeyPacket and rejects a version newer than the type-4 version with
     * code 183. It sends content followed by the signature payload. For example, 20 content bytes
     * and a 64-byte payload give 84 bytes. A native error after retries returns false rather than
     * throwing.
     */
    @Override
    public boolean verifySignature(byte[] content, byte[] signature) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        KeyPacket data = KeyPacket.parse(signature);
        int sdk_keyVersion = config.getKeyVersionForType(4);
        if (data.getKeyVersion() > sdk_keyVersion) {
            TwsLog.error("SecurityKey", "signatureVerify  not supported for pkg.KeyVersion(" + data.getKeyVersion() + ") > sdk_currentKeyVersion(" + sdk_keyVersion + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.VERIFY.ordinal());
        nativeRequest.setEncryptType(0);
        nativeRequest.setKeyVersion(data.getKeyVersion());
        byte[] adapterplain = new byte[content.length + data.getPayload().length];
        System.arraycopy(content, 0, adapterplain, 0, content.length);
        System.arraycopy(data.getPayload(), 0, adapterplain, content.length, data.getPayload().length);
        nativeRequest.setData(adapterplain);
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, 21317, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "sign fail:" + result);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the version name stored in the shared config.
     */
    @Override
    public String getKeyVersion() {
        return config.getKeyVersionName();
    }

    /**
     * RSA-decrypts a KeyPacket payload. A packet version newer than the type-2 version throws code
     * 183 before any native call. The plaintext is returned without a packet wrapper.
     */
    @Override
    public byte[] decryptData(byte[] pkg) throws SecurityKeyException {
        checkNativeLoaded();
        int result;
        KeyPacket data = KeyPacket.parse(pkg);
        int sdk_keyVersion = config.getKeyVersionForType(2);
        if (data.getKeyVersion() > sdk_keyVersion) {
            TwsLog.error("SecurityKey", "rsaDecrypt  not supported for pkg.KeyVersion(" + data.getKeyVersion() + ") > sdk_currentKeyVersion(" + sdk_keyVersion + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }
        NativeRequest nativeRequest = new NativeRequest();
        nativeRequest.setOperateType(SDKCipherNative.OperationType.DECRYPT.ordinal());
        nativeRequest.setEncryptType(SDKCipherNative.AlgorithmType.RSA.ordinal());
        nativeRequest.setKeyVersion(data.getKeyVersion());
        nativeRequest.setData(data.getPayload());
        NativeResponse response;
        for (int i = 1; ; i++) {
            response = SDKCipherNative.execute(nativeRequest);
            if (!shouldRetry(4, 21315, i, response)) {
                break;
            }
        }
        result = response.getErr();
        if (result != 0) {
            TwsLog.error("SecurityKey", "rsaDecrypt fail:" + result);
            throw new SecurityKeyException(response.getErr());

        } else if (response.getOutput() == null) {
            TwsLog.error("SecurityKey", "rsaDecrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        return response.getOutput();
    }

    /**
     * Checks a packet by re-encrypting instead of calling the native verify. The content is
     * converted to text, encrypted as type 17 under the packet's own key version, and the digest
     * of the new packet is compared with the one in the given packet. Report type 21322 keeps
     * these attempts out of KeyMonitor. Arrays.equals also returns true when both digests are
     * null.
     */
    @Override
    public boolean checkSignature(byte[] content, byte[] signature) throws SecurityKeyException {
        String sdecrypt = NetUtil.toText(content);
        KeyPacket data = KeyPacket.parse(signature);
        int keyversion = data.getKeyVersion();
        byte[] digestbyte = data.getDigest();

        byte[] encryptText = aesEncryptRaw(sdecrypt.getBytes(), 17, keyversion, 21322);

        KeyPacket checkdata = KeyPacket.parse(encryptText);
        byte[] digest = checkdata.getDigest();
        return Arrays.equals(digest, digestbyte);


    }

    /**
     * Uses whatever key version the config holds for type 1 when the call is made.
     */
    public byte[] aesEncrypt(byte[] content) throws SecurityKeyException {
        return aesEncryptWithVersion(content, config.getKeyVersionForType(1));
    }

    /**
     * Returns the mode from the shared config; initialize sets it to 4.
     */
    @Override
    public int getCipherMode() {
        return config.getMode();
    }

    /**
     * Looks up the key version the config maps to the given type; applyCipherPrefix uses it with
     * type 1.
     */
    @Override
    public int convertMode(int mode) {
        return config.getKeyVersionForType(mode);
    }

    /**
     * Accepts only modes 3 and 4, and for them rebuilds the protocol name. It does not store the
     * mode, so applyCipherPrefix still branches on the mode already in the config.
     */
    @Override
    public boolean isModeSupported(int mode) {
        switch (mode) {
            case 3:
            case 4:
                applyCipherPrefix();
                return true;
        }
        TwsLog.error("SecurityKey", "setCipherMode not supported:" + mode);
        return false;
    }

    @Override
    public String getProtocolName() {
        return config.getProtocolName();
    }

    /**
     * AES-decrypts a KeyPacket. Only types 5, 3, 4, 17 and 15 pass; any other type throws 154. A
     * version newer than the type-1 version throws 183. Type 17 is what encryptData produces.
     */
    @Override
    public byte[] decryptWithKey(byte[] pkg) throws SecurityKeyException {
        checkNativeLoaded();
        KeyPacket data = KeyPacket.parse(pkg);
        int pre = data.getType();
        if (pre != 5 && pre != 3 && pre != 4
                && pre != 17 && pre != 15) {
            TwsLog.error("SecurityKey", "aesDecrypt decrypt type " + pre + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }
        int sdk_keyVersion = config.getKeyVersionForType(1);
        if (data.getKeyVersion() > sdk_keyVersion) {
            TwsLog.error("SecurityKey", "aesDecrypt  not supported for pkg.KeyVersion(" + data.getKeyVersion() + ") > sdk_currentKeyVersion(" + sdk_keyVersion + ")");
            throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
        }
        NativeRequest nativeReq = new NativeRequest();
        nativeReq.setOperateType(SDKCipherNative.OperationType.DECRYPT.ordinal());
        nativeReq.setEncryptType(SDKCipherNative.AlgorithmType.AES.ordinal());
        nativeReq.setKeyVersion(data.getKeyVersion());
        nativeReq.setData(data.getPayload());
        NativeResponse nativeResp;
        for (int i = 1; ; i++) {
            nativeResp = SDKCipherNative.execute(nativeReq);
            if (!shouldRetry(4, 21313, i, nativeResp)) {
                break;
            }
        }
        if (nativeResp.getErr() != 0) {
            TwsLog.error("SecurityKey", "aesDecrypt fail:" + nativeResp.getErr());
            throw new SecurityKeyException(nativeResp.getErr());

        } else if (nativeResp.getOutput() == null) {
            TwsLog.error("SecurityKey", "aesDecrypt output is null");
            throw new SecurityKeyException("unknown error!", -1000);
        }
        return nativeResp.getOutput();
    }

    /**
     * Produces the signature packet from signData under the type-2 key version; no separate
     * hashing step is done here.
     */
    @Override
    public byte[] hashData(final byte[] plain) throws SecurityKeyException {
        return signData(plain, config.getKeyVersionForType(2));
    }

    /**
     * Builds an empty packet header for a mode. Modes 5, 17 and 15 take the type-1 version, modes
     * 6 and 10 take the type-2 version, and mode 16 takes version 1. Any other mode keeps version
     * 0. Mode 16 yields a compact FixedKeyPacket with a fresh 16-byte IV; all others yield a
     * KeyPacket with a null payload.
     */
    @Override
    public byte[] getKeyByMode(int mode) throws SecurityKeyException {
        checkNativeLoaded();
        int keyVer = 0;
        switch (mode) {
            case 5:
            case 17:
                keyVer = config.getKeyVersionForType(1);
                break;

            case 6:
            case 10:
                keyVer = config.getKeyVersionForType(2);
                break;

            case 15:
                keyVer = config.getKeyVersionForType(1);
                break;

            case 16:
                keyVer = 1;
                break;

            default:
                break;
        }

        if (mode == 16) {
            FixedKeyPacket eccPkg = new FixedKeyPacket("fixedKey@" + config.getDeviceId()
                    , 1, mode, null);
            eccPkg.setIv(generateRandomBytes(16));
            return eccPkg.encodeCompact();
        } else {
            KeyPacket keyPacket = new KeyPacket(config.getKeyHeader(keyVer), keyVer, mode
                , null);
            return keyPacket.toBytes();
        }
    }

    /**
     * Always throws code 601; the device id is kept only in the config.
     */
    @Override
    public String getDeviceId() throws SecurityKeyException {
        throw new SecurityKeyException("Not Supported.", 601);
    }

    /**
     * Delegates to RSA encryption under the type-2 key version.
     */
    @Override
    public byte[] unwrapKey(byte[] data) throws SecurityKeyException {
        return rsaEncryptWithVersion(data, config.getKeyVersionForType(2));
    }

    /**
     * Signs under the type-4 key version, the same version verifySignature checks against.
     */
    @Override
    public byte[] signData(byte[] data) throws SecurityKeyException {
        return signData(data, config.getKeyVersionForType(4));
    }

    /** Keys cannot be imported into the SDK's key store. */
    @Override
    public boolean isSupportedTag(String tag) throws SecurityKeyException {
        // Always throws code 152.
        TwsLog.error("SecurityKey", "importKey not supported");
        throw new SecurityKeyException("operate mode not match", 152);
    }

    /** The alias names the options (JSON); the SDK has one AES key, so it is not read. */
    @Override
    public byte[] encryptWithAlias(byte[] data, String alias) throws SecurityKeyException {
        // Every alias gives the same result as aesEncrypt.
        return aesEncrypt(data);
    }

    /**
     * The alias is ignored; the call goes through unwrapKey, so the result is an RSA-encrypted
     * type-7 packet.
     */
    @Override
    public byte[] encryptWithPackage(byte[] data, String alias) throws SecurityKeyException {
        return unwrapKey(data);
    }

    /**
     * The alias is ignored; the call goes through hashData, so the result is a type-9 signature
     * packet.
     */
    @Override
    public byte[] decryptWithPackage(byte[] data, String alias) throws SecurityKeyException {
        return hashData(data);
    }

    /**
     * Returns a fixed value that initialize stores as the device id, and that therefore becomes
     * the suffix of each protocol name.
     */
    private String getDeviceIdOrUnknown() {
        return "unknown";
    }
}
