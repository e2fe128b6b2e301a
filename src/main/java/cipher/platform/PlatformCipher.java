/*
 * Wraps a platform security-key service behind PlatformKeyCipher and keeps one cached instance per
 * alias or package name, routing encrypt, decrypt, sign, verify and key-export requests to that
 * service. Every operation shares the state in cipherState (context, level, user-chosen mode,
 * label, device name, last-operation timestamp) and the packed version ints filled in by
 * queryTeeInfo and querySoftInfo. getInstance builds an instance and runs initialize, which calls
 * syncDeviceInfo. Each operation then passes through isKeyReady, which may sync again or fetch
 * keys through updateKey, fetchKeyFromServer and storeKey. Service calls are retried through
 * shouldRetry and their output is wrapped in KeyPacket bytes. Several public entry points repeat
 * the call once at level 3 when a level-2 failure is accepted by shouldSwitchToSoft.
 */
package cipher.platform;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto2.HexUtil;
import app.crypto2.KeyMonitor;
import app.crypto2.KeyPacket;
import app.util2.TwsLog;
import app.crypto2.NetUtil;
import keystore.KeyUpdateResult;
import keystore.KeyUpdateTask;
import keystore.LogConfig;

/**
 * The constructor is protected, so outside code gets instances from getInstance, which caches them
 * in instances.
 */
public class PlatformCipher implements PlatformKeyCipher {
    /**
     * Cache keyed by the caller's alias for the "android" package and by package name for any
     * other package. getInstance reads and writes it under the class lock.
     */
    private static volatile Map<String, PlatformCipher> instances;
    /**
     * Three-state cache for isPlatformSupported: -1 means not checked yet, 1 means the platform
     * class was found, 0 means it was not.
     */
    private static int teeSupport;
    /**
     * Read back through isReady. When it is false, isKeyReady does not fetch keys and
     * checkKeyVersion throws 153 on a version mismatch instead of syncing.
     */
    protected boolean autoUpdateKey;
    /**
     * Shared mutable state for this instance. getRetryCount holds the mode chosen through
     * isModeSupported (1 is auto). getLevel holds the mode actually in use; the log strings call 2
     * TEE and 3 Soft.
     */
    protected LogConfig cipherState;
    /**
     * The value 7 sets bits 1, 2 and 4, so storeKey and getDeviceId cover all three key types at
     * once.
     */
    private int defaultKeyType;
    /**
     * Packed versions from the last successful querySoftInfo, one byte per key type. getKeyLength
     * and buildKeyName read it.
     */
    private int deviceVersions;
    /**
     * Packed versions from the last successful queryTeeInfo, one byte per key type. getKeyStatus,
     * getKeyVersion and checkKeyVersion compare against it.
     */
    private int keyVersions;
    /**
     * Set to true by queryTeeInfo and not cleared by any shown code. It gates updateKey and
     * isKeyValid, and isModeSupported uses it to pick level 2 or 3 for auto mode.
     */
    protected boolean teeSupported;

    /**
     * Set by a successful syncDeviceInfo. While false, isKeyReady runs a full sync first and
     * getDeviceUniqueId returns "Unknown".
     */
    protected boolean initialized;

    static {
        instances = new HashMap<>();
        teeSupport = -1;
    }

    /**
     * Starts in auto mode (retry count 1) with defaultKeyType 7. Only the "android" package with a
     * non-null alias gets a source of package name plus "." plus alias and starts at level 2. Any
     * other package uses its package name and keeps LogConfig's initial level.
     */
    protected PlatformCipher(Context context, String alias) {
        this.cipherState = new LogConfig();
        this.initialized = false;
        this.autoUpdateKey = true;
        this.deviceVersions = 0;
        this.keyVersions = 0;
        this.teeSupported = false;
        this.defaultKeyType = 7;
        this.cipherState.setContext(context);
        this.cipherState.setRetryCount(1);
        // For the "android" package with a null alias, no source is set and checkKeyAvailable is
        // not called; getInstance never builds that case anyway.
        if (isSystemPackage(context)) {
            if (alias != null) {
                this.cipherState.setSource(context.getPackageName() + "." + alias);
                this.cipherState.getService().checkKeyAvailable(context, alias);
                this.cipherState.setLevel(2);
            }
        } else {
            this.cipherState.setSource(context.getPackageName());
            this.cipherState.getService().checkKeyAvailable(context, null);
        }
        TwsLog.debug("SecurityKey", this.cipherState, "Create new PlatformCipher");
    }

    /**
     * The alias is null, so for the "android" package this returns null through getInstance's
     * rejection branch.
     */
    public static PlatformCipher getDefaultInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * Returns null when context is null, when the caller is the "android" package without an
     * alias, or when the cache key is empty. Otherwise it returns the cached instance or creates
     * one. The method-level and block-level locks both use the class monitor.
     */
    public static synchronized PlatformCipher getInstance(Context context, String alias) {
        String alias2;
        PlatformCipher cipher = null;
        synchronized (PlatformCipher.class) {
            if (context == null) {
                TwsLog.warn("SecurityKey", "getInstance context inputed is null");
            } else if (!isSystemPackage(context) || alias != null) {
                if (isSystemPackage(context)) {
                    alias2 = alias;
                } else {
                    alias2 = context.getPackageName();
                }
                // For an ordinary package, alias2 is the package name. For "android" it is the
                // caller's alias, which the branch above already guarantees is non-null.
                if (alias2 == null || TextUtils.isEmpty(alias2)) {
                    TwsLog.warn("SecurityKey", "getInstance package name is null or empty");
                } else if (instances.containsKey(alias2)) {
                    cipher = instances.get(alias2);
                } else {
                    // The instance is cached before initialize runs. If initialization throws, it
                    // is only logged, and the cached instance keeps initialized false. Its first
                    // isKeyReady call then retries the full sync.
                    cipher = new PlatformCipher(context, alias);
                    instances.put(alias2, cipher);
                    try {
                        cipher.initialize();
                    } catch (Exception ex) {
                        TwsLog.warnWithThrowable("SecurityKey", "PlatformCipher init fail,Error: " + ex.getMessage(), ex);
                    }
                }
            } else {
                TwsLog.warn("SecurityKey", "getInstance moduleName inputed is null");
            }
        }
        return cipher;
    }

    @Override
    public int getKeyStatus(int keyType) {
        // Reads the byte for keyType from keyVersions. For example, keyVersions 0x00030201 with
        // keyType 2 gives 2, and a combined value such as 7 gives 0.
        return getKeyVersionByte(this.keyVersions, keyType);
    }

    // Versions are packed one byte per key type: type 1 in bits 0-7, type 2 in bits 8-15, type 4 in bits 16-23.
    private static int getKeyVersionByte(int combinedVersions, int keyType) {
        switch (keyType) {
            case 1:
                return combinedVersions & 255;
            case 2:
                return (combinedVersions >> 8) & 255;
            case 4:
                return (combinedVersions >> 16) & 255;
            // Combined flag values such as 3 or 7, and 0, are not single types and give 0 here.
            default:
                return 0;
        }
    }

    /**
     * Used before signData, encryptData, checkSignature and encryptWithAlias. The readiness check
     * runs before the null check, so a null input while key type 1 is unavailable yields code 101,
     * not 102.
     */
    void checkEncryptInput(byte[] data) throws SecurityKeyException {
        long elapsed = System.currentTimeMillis();
        if (!isKeyReady(1)) {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while aE");
            throw new SecurityKeyException("not available!", 101);
        }
        // Keeps at least 20 ms between operations that stamp cipherState's timestamp. Example:
        // last stamp 1000, now 1012, so it sleeps 8 ms. A timestamp at or after now (clock moved
        // back) skips the wait. An interrupted sleep is logged and the check goes on.
        if (elapsed > this.cipherState.getTimestamp() && elapsed - this.cipherState.getTimestamp() < 20) {
            try {
                Thread.sleep(20 - (elapsed - this.cipherState.getTimestamp()));
            } catch (InterruptedException ex) {
                TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
            }
        }
        if (data == null) {
            TwsLog.error("SecurityKey", this.cipherState, "aesEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (data.length > 204800) {
            TwsLog.error("SecurityKey", this.cipherState, "aesEncrypt input data length " + data.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 120);
        }
    }

    /**
     * Logs nothing for a null result. When keyVersionNotMatched accepts the code, it appends
     * describeKeyEnv output. That call can run isKeyReady and switch the instance to level 3 as a
     * side effect of building the log line.
     */
    private void logResultError(VivoSecurityKeyResult result, KeyPacket packet, int keyType, String action) throws SecurityKeyException {
        if (result != null) {
            int error = result.a;
            StringBuilder sb = new StringBuilder(action).append(" error: ").append(error);
            if (SecurityKeyException.keyVersionNotMatched(error)) {
                sb.append(" Please check env info ").append(describeKeyEnv(keyType));
                if (packet != null) {
                    sb.append(packet.toString());
                }
            }
            TwsLog.error("SecurityKey", this.cipherState, sb.toString());
        }
    }

    /**
     * Only packets whose cipher mode is 2 are checked. A mismatch triggers a key update and then a
     * second comparison. Example: the packet has version 3 and the type-1 byte of keyVersions is
     * 2. After the update, the packet passes only if that byte has become 3; otherwise it throws
     * 153.
     */
    private void checkKeyVersion(KeyPacket packet, int keyType, String action) throws SecurityKeyException {
        if (packet.getCipherMode() != 2) {
            return;
        }
        if (packet.getCipherMode() == 2 && packet.getKeyVersion() != getKeyVersionByte(this.keyVersions, keyType)) {
            // The logged current version comes from cipherState.getKeyVersion, while the
            // comparison itself uses the keyVersions byte.
            TwsLog.info("SecurityKey", this.cipherState, action + " key version is not match current:" + this.cipherState.getKeyVersion(keyType) + " target:" + packet.getKeyVersion());
            TwsLog.info("SecurityKey", this.cipherState,
                    action + " Please check env info. machine's env:" + KeyPacket.envName(this.cipherState.getKeyVersion(keyType)) + ". but cipher's env:"
                    + KeyPacket.envName(packet.getKeyVersion()));
            // With automatic update turned off through setEnabled(false), a mismatch fails
            // immediately instead of contacting the server.
            if (!isReady()) {
                throw new SecurityKeyException("security key not match", 153);
            }
            // A false return means updating is not allowed or the device has no TEE support.
            // Network absence and fetch or store failures arrive as exceptions from updateKey
            // instead.
            if (!updateKey(keyType, true)) {
                TwsLog.error("SecurityKey", this.cipherState, action + " update key fail");
                throw new SecurityKeyException("update key fail", 155);
            }
            // Re-read after the update because storeKey's full syncDeviceInfo calls queryTeeInfo,
            // which rewrites keyVersions.
            int currentVersion = getKeyVersionByte(this.keyVersions, keyType);
            if (packet.getKeyVersion() != currentVersion) {
                TwsLog.error("SecurityKey", this.cipherState, action + " key version still not match after sync key with server");
                throw new SecurityKeyException("security key not match", 153);
            }
        }
    }

    /**
     * Runs a full sync that queries both the TEE and the soft sources. Exceptions propagate to
     * getInstance, which logs them and keeps the instance uninitialized.
     */
    protected boolean initialize() throws SecurityKeyException {
        boolean success = syncDeviceInfo(true);
        if (!success) {
            TwsLog.error("SecurityKey", this.cipherState, "synchronize device information fail");
        } else {
            this.initialized = true;
        }
        return success;
    }

    /**
     * Decides readiness in a fixed order. First it lazily initializes. Next, with auto update off,
     * a key counts as ready only if its version is known. Then it accepts a known version when the
     * level is 2 or the user mode is 3. Otherwise it tries fetching missing keys. Only the first
     * level-2 branch can report false for a missing key. Exceptions from syncing or updating reach
     * the caller.
     */
    public synchronized boolean isKeyReady(int keyType) throws SecurityKeyException {
        if (!this.initialized && !syncDeviceInfo(true)) {
            return false;
        }
        if (!isReady()) {
            // Without automatic update, readiness depends only on cipherState having a nonzero
            // version for this type.
            return this.cipherState.getKeyVersion(keyType) != 0;
        }
        if ((this.cipherState.getLevel() == 2 || this.cipherState.getRetryCount() == 3) && this.cipherState.getKeyVersion(keyType) != 0) {
            return true;
        }
        boolean success;
        long currentTime = System.currentTimeMillis();
        // The flags cover every type still missing a version, not just keyType. For example, if
        // types 2 and 4 are missing, the value is 6 and one request fetches both.
        int currentKeyType = buildKeyFlags();
        // Reached at level 2 when this type has no version. The attempt time is stored as the
        // limit that the periodic branch below measures from.
        if (this.cipherState.getLevel() == 2) {
            TwsLog.info("SecurityKey", this.cipherState, "Try to get key " + keyType + "again");
            this.cipherState.setLimit(currentTime);
            return updateKey(currentKeyType, false);
        } else if (this.cipherState.getMaxRetries() == 1 && this.cipherState.getRetryCount() == 1 && this.cipherState.getLevel() == 3 && currentTime - this.cipherState.getLimit() > 28800000) {
            TwsLog.debug("SecurityKey", this.cipherState, "Auto try to get keyType " + keyType + " again");
            success = false;
            try {
                // The level is raised to 2 before syncing so that syncDeviceInfo queries the TEE
                // source and can refresh keyVersions and teeSupported.
                this.cipherState.setLevel(2);
                if (syncDeviceInfo(false)) {
                    currentKeyType = buildKeyFlags();
                    success = updateKey(currentKeyType, false);
                }
            } catch (SecurityKeyException e) {
                // Non-retryable failures set maxRetries to 2, which stops this periodic branch.
                // Retryable ones leave it at 1, so a later call retries after another 8 hours.
                if (!isRetryableError(e.getErrorCode())) {
                    this.cipherState.setMaxRetries(2);
                }
            }
            // On failure, the level returns to 3, the timer restarts and the soft information is
            // reloaded. Exceptions from that re-sync propagate. Success keeps level 2 with the new
            // keys.
            if (!success) {
                this.cipherState.setLimit(currentTime);
                this.cipherState.setLevel(3);
                syncDeviceInfo(false);
            }
            // Both outcomes report ready; at level 3 the caller carries on with the soft source.
            return true;
        } else {
            return true;
        }
    }

    // Sets a bit for each key type (1, 2, 4) that has no key yet.
    private int buildKeyFlags() {
        // Example: type 1 has a version while types 2 and 4 do not, so the result is 2|4 = 6. With
        // no keys at all it is 7, the same as defaultKeyType.
        int flags = 0;
        if (this.cipherState.getKeyVersion(1) == 0) {
            flags = 1;
        }
        if (this.cipherState.getKeyVersion(2) == 0) {
            flags |= 2;
        }
        if (this.cipherState.getKeyVersion(4) == 0) {
            return flags | 4;
        }
        return flags;
    }

    /**
     * Same as shouldRetryWithPacket with no packet, so results are reported through
     * KeyMonitor.reportResult.
     */
    private boolean shouldRetry(int actionType, int retryCount, VivoSecurityKeyResult result) {
        return shouldRetryWithPacket(actionType, retryCount, result, null);
    }

    /**
     * Returns true to make the caller's do-while call the service again. Success stops at once. A
     * failed or null result stops once retryCount reaches 2, so every loop makes at most two
     * calls. Example: the first call fails (count 1, retry) and the second fails too (count 2,
     * stop), so the caller sees the second failure.
     */
    private boolean shouldRetryWithPacket(int actionType, int retryCount, VivoSecurityKeyResult result, KeyPacket inputPacket) {
        if (result != null) {
            // Action 21322 is the one checkSignature uses, so its results are not reported to
            // KeyMonitor.
            if (actionType != 21322) {
                if (result.a == 0 || inputPacket == null) {
                    KeyMonitor.reportResult(this.cipherState, retryCount, actionType, result.a);
                } else {
                    String pkgName = inputPacket.getToken();
                    int id = inputPacket.getCipherMode();
                    int type = inputPacket.getKeyVersion();
                    KeyMonitor.reportErrorDetail(this.cipherState, retryCount, actionType, result.a, "pkg: {token: " + pkgName + "ciphermode: " + id + "kv: " + type + "}");
                }
            }
            if (result.a == 0) {
                return false;
            }
            TwsLog.error("SecurityKey", this.cipherState, "Actiontype " + KeyMonitor.actionName(actionType) + "error: " + result.a);
            return retryCount < 2;
        }
        if (actionType != 21322) {
            // A null service result is reported under code 1000, the same code the callers throw
            // for it.
            KeyMonitor.reportResult(this.cipherState, retryCount, actionType, 1000);
        }
        TwsLog.error("SecurityKey", this.cipherState, "Actiontype " + KeyMonitor.actionName(actionType) + "return null");
        return retryCount < 2;
    }

    private boolean isRetryableError(int errorCode) {
        // Accepts codes 156, 157 and 161 through 172. This file throws 157 for no network, 161 for
        // a server timeout, and 171 and 172 for failed fetches. These codes decide fetch retries
        // in fetchKeyFromServer, the maxRetries value in isKeyReady and fetchKeyFromServer, and
        // the level-2-to-3 switch in shouldSwitchToSoft.
        return errorCode == 162 || errorCode == 157 || errorCode == 161 || errorCode == 163 || errorCode == 156 || errorCode == 166 || errorCode == 167 || errorCode == 164 || errorCode == 168 || errorCode == 169 || errorCode == 170 || errorCode == 171 || errorCode == 172 || errorCode == 165;
    }

    /**
     * Checks run in order: update allowed for this context, TEE support, then network. The first
     * two return false; no network throws 157. If fetching succeeds, storeKey either returns true
     * or throws, so a false result only comes from the first two checks.
     */
    private synchronized boolean updateKey(int keyType, boolean isKeyFFlag) throws SecurityKeyException {
        byte[] keyData;
        TwsLog.verbose("SecurityKey", this.cipherState, "Update key " + keyType + ", autoUpdateKey " + this.autoUpdateKey);
        if (!KeyUpdateTask.isUpdateAllowed(this.cipherState.getContext())) {
            TwsLog.error("SecurityKey", this.cipherState, "Not Allowed to Update key from F machine");
            return false;
        } else if (!this.teeSupported) {
            TwsLog.error("SecurityKey", this.cipherState, "Update key fail: device is not supported tee");
            return false;
        } else if (NetUtil.isNetworkAvailable(this.cipherState.getContext())) {
            keyData = fetchKeyFromServer(keyType, null, isKeyFFlag);
            return storeKey(keyData);
        } else {
            TwsLog.warn("SecurityKey", "updateKey network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        }
    }

    /**
     * Makes at most two requests. A retryable error on the first attempt loops once more. A
     * non-retryable error, or any error on the second attempt, is rethrown; a retryable error at
     * that point also sets maxRetries to 1, enabling isKeyReady's 8-hour retry. Example: a timeout
     * (161) twice sets maxRetries 1 and throws 161.
     */
    private byte[] fetchKeyFromServer(int keyType, String url, boolean isKeyFFlag) throws SecurityKeyException {
        int retryCount = 0;
        long startTime = System.currentTimeMillis();
        while (true) {
            retryCount++;
            byte[] keyBytes;
            try {
                keyBytes = requestKeyFromServer(keyType, url, isKeyFFlag);
            } catch (SecurityKeyException e) {
                KeyMonitor.reportErrorDetail(this.cipherState, retryCount, 21311, e.getErrorCode(), e.getMessage());
                TwsLog.error("SecurityKey", this.cipherState, "update key network occur exception:" + e.getErrorCode());
                if (!isRetryableError(e.getErrorCode()) || retryCount == 2) {
                    if (isRetryableError(e.getErrorCode())) {
                        this.cipherState.setMaxRetries(1);
                    }
                    throw e;
                }
                // With retryCount still 1, this starts the second attempt.
                if (retryCount <= 2) {
                    continue;
                }
                keyBytes = null;
            } catch (Exception e2) {
                // Unexpected exceptions are not retried; they are reported as 1000 and rethrown as
                // code 171.
                KeyMonitor.reportResult(this.cipherState, retryCount, 21311, 1000);
                TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "update key network occur Error:" + e2.getMessage(), e2);
                throw new SecurityKeyException("update key fail", 171);
            }
            long endTime = System.currentTimeMillis();
            TwsLog.verbose("SecurityKey", this.cipherState, "Get key from server consume time: " + (endTime - startTime));
            if (keyBytes == null) {
                TwsLog.error("SecurityKey", this.cipherState, "update key network keyData is null");
                throw new SecurityKeyException("update key fail", 172);
            }
            return keyBytes;
        }
    }

    /**
     * Looks for the platform class once and caches the outcome in teeSupport, so later calls skip
     * the lookup.
     */
    public static boolean isPlatformSupported() {
        if (teeSupport != -1) {
            return teeSupport == 1;
        }
        boolean exists = checkPlatformClassExists();
        if (exists) {
            teeSupport = 1;
        } else {
            teeSupport = 0;
        }
        return exists;
    }

    /**
     * True only for the package name "android"; that package shares instances by alias, while any
     * other package gets one instance per package.
     */
    protected static boolean isSystemPackage(Context context) {
        if (context.getPackageName().equals("android")) {
            return true;
        }
        return false;
    }

    /**
     * Runs one KeyUpdateTask on a new thread and waits up to 3000 ms for it. A timeout becomes
     * code 161. Other wait failures, a null result, and failures with no error or no keys become
     * 1000. A task error is rethrown unchanged, so its own code drives fetchKeyFromServer's retry
     * decision.
     */
    private byte[] requestKeyFromServer(int keyType, String url, boolean isKeyFFlag) throws SecurityKeyException {
        // The request body comes from buildUpdateRequest and is null whenever that method rejects
        // its inputs, for example keyType 0 from isKeyValid.
        Callable<KeyUpdateResult> task = new KeyUpdateTask(this.cipherState, buildUpdateRequest(keyType), url, isKeyFFlag, SDKCipherConfig.cacheUpdateKeyResponse, SDKCipherConfig.cacheResponseMaxTime);
        FutureTask<KeyUpdateResult> futureTask = new FutureTask<>(task);
        new Thread(futureTask).start();
        KeyUpdateResult result;
        try {
            result = futureTask.get(3000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "update key network timeout:" + e.getMessage(), e);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception e2) {
            TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "update key network error:" + e2.getMessage(), e2);
            throw new SecurityKeyException("update key fail", 1000);
        }
        if (result == null) {
            TwsLog.error("SecurityKey", this.cipherState, "update key network return null");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (!result.isSuccess()) {
            if (result.getError() != null) {
                TwsLog.error("SecurityKey", this.cipherState, "update key network occur exception");
                throw result.getError();
            }
            TwsLog.error("SecurityKey", this.cipherState, "update key network occur unkown error");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (result.getKeys() != null) {
            return result.getKeys();
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "update key network keys is null");
            throw new SecurityKeyException("update key fail", 1000);
        }
    }

    /**
     * Accepts 1 through 7, meaning any non-empty combination of the type bits 1, 2 and 4.
     */
    private boolean isValidKeyType(int keyType) {
        return keyType > 0 && keyType <= 7;
    }

    /**
     * Needs key type 4 to be ready, not type 2, before calling the service's decryptData with the
     * chosen mode. Inputs over 245 bytes are rejected with 130. The output is packed with encrypt
     * type 7, which is one of the two types decryptData on this class accepts.
     */
    public byte[] rsaEncryptWithMode(byte[] inputData, int cipherMode) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyName(cipherMode);
        if (inputData == null) {
            TwsLog.error("SecurityKey", this.cipherState, "rsaEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (inputData.length > 245) {
            TwsLog.error("SecurityKey", this.cipherState, "rsaEncrypt input data length:" + inputData.length + "max length:245");
            throw new SecurityKeyException("input length > 245", 130);
        } else if (isKeyReady(4)) {
            int retryCount = 0;
            do {
                result = this.cipherState.getService().decryptData(cipherMode, inputData);
                retryCount++;
            } while (shouldRetry(21314, retryCount, result));
            // After the retry loop, result is the last attempt. A nonzero a value is thrown as the
            // exception code, and the c value becomes the packet's key version.
            if (result == null) {
                TwsLog.error("SecurityKey", this.cipherState, "rsaEncrypt result is null");
                throw new SecurityKeyException("rsa encrypt error", 1000);
            } else if (result.a != 0) {
                TwsLog.error("SecurityKey", this.cipherState, "rsaEncrypt error:" + result.a);
                throw new SecurityKeyException("rsa encrypt error", result.a);
            } else {
                byte[] operateData = result.b;
                if (operateData == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "rsaEncrypt operateData is null");
                    throw new SecurityKeyException("rsa encrypt error", 1000);
                }
                byte[] packetBytes = new KeyPacket(keyAlias, result.c, 7, operateData).encode();
                TwsLog.verbose("SecurityKey", this.cipherState, "rsaEncrypt consume time: " + (System.currentTimeMillis() - startTime));
                return packetBytes;
            }
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while rE");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    /**
     * Queries the TEE source, the soft source or both, depending on isInit and the level. In auto
     * mode a missing or switch-worthy TEE result moves the level to 3 and uses the soft result.
     * Whatever result is used then decides the final level, device name, flags, description and
     * label. A level other than 2 or 3 leaves result null and throws 1000.
     */
    protected synchronized boolean syncDeviceInfo(boolean isInit) throws SecurityKeyException {
        VivoSecurityKeyResult teeResult = null;
        VivoSecurityKeyResult softResult = null;
        VivoSecurityKeyResult result = null;
        int cipherMode = this.cipherState.getLevel();
        TwsLog.verbose("SecurityKey", this.cipherState, "sync device information getAll=" + isInit + ",realCipherMode=" + cipherMode);
        if (isInit) {
            teeResult = queryTeeInfo();
            softResult = querySoftInfo();
        } else if (cipherMode == 2) {
            teeResult = queryTeeInfo();
        } else {
            softResult = querySoftInfo();
        }
        if (cipherMode == 2) {
            // In auto mode (retry count 1), a null TEE result or an error code accepted by
            // shouldSwitchToSoft moves to level 3. Example: TEE returns -5, negative, so it
            // switches and loads the soft result if it was not already queried.
            if (this.cipherState.getRetryCount() == 1 && (teeResult == null || shouldSwitchToSoft(teeResult.a))) {
                this.cipherState.setLevel(3);
                if (softResult == null) {
                    softResult = querySoftInfo();
                }
                result = softResult;
            } else {
                result = teeResult;
            }
        } else if (cipherMode == 3 && softResult != null) {
            result = softResult;
        }
        if (result == null) {
            String debugRealCipherMode = SecurityKeyCipher.modeToString(this.cipherState.getLevel());
            String debugCipherMode = SecurityKeyCipher.modeToString(this.cipherState.getRetryCount());
            StringBuilder append = new StringBuilder("realCipherMode=").append(debugRealCipherMode).append(",").append("mCipherMode").append("=").append(debugCipherMode);
            append.append(",").append("getAll").append("=").append(isInit);
            TwsLog.error("SecurityKey", this.cipherState, "Get device information return null," + append.toString());
            throw new SecurityKeyException("init failed!", 1000);
        } else if (result.a != 0) {
            String debugRealCipherMode = SecurityKeyCipher.modeToString(this.cipherState.getLevel());
            String debugCipherMode = SecurityKeyCipher.modeToString(this.cipherState.getRetryCount());
            StringBuilder append = new StringBuilder("Get device information error: ").append(result.a).append(",").append("realCipherMode").append("=").append(debugRealCipherMode);
            append.append(",").append("mCipherMode").append("=").append(debugCipherMode).append(",");
            append.append("getAll").append("=").append(isInit);
            TwsLog.error("SecurityKey", this.cipherState, append.toString());
            throw new SecurityKeyException("init failed!", result.a);
        } else {
            // The level is reset from the chosen result: a d value of "0000" means level 3 and any
            // other value means level 2, even right after isModeSupported set a different level.
            if (result.d.equals("0000")) {
                this.cipherState.setLevel(3);
            } else {
                this.cipherState.setLevel(2);
            }
            this.cipherState.setName(result.d);
            // For the "0000" case, the stored name is replaced by the service's getPlatformVersion
            // when that is non-empty.
            if (result.d.equals("0000")) {
                String deviceName = this.cipherState.getService().getPlatformVersion();
                if (!(deviceName == null || TextUtils.isEmpty(deviceName))) {
                    this.cipherState.setName(deviceName);
                }
            }
            this.cipherState.setFlags(result.c);
            // On API level 27 the description comes from getPlatformName; on other levels it is
            // the hex form of the result's e bytes. buildUpdateRequest later sends it as "pkh".
            if (Build.VERSION.SDK_INT == 27) {
                String model = this.cipherState.getService().getPlatformName();
                this.cipherState.setDescription(model);
            } else {
                this.cipherState.setDescription(HexUtil.toHex(result.e));
            }
            // The label is rebuilt from the level just chosen, so getProtocolName and getKeyByMode
            // follow mode changes.
            String keyAlias = buildKeyName(this.cipherState.getLevel());
            this.cipherState.setLabel(keyAlias);
            this.initialized = true;
            return true;
        }
    }

    /**
     * Calls the service with argument 3 and, on success, stores the returned c value in
     * deviceVersions. It makes at most two calls under action code 21310 and returns the last
     * result, possibly null or failed.
     */
    private VivoSecurityKeyResult querySoftInfo() {
        int retryCount = 0;
        VivoSecurityKeyResult result;
        do {
            result = this.cipherState.getService().deleteKey(3);
            if (result != null && result.a == 0) {
                this.deviceVersions = result.c;
            }
            retryCount++;
        } while (shouldRetry(21310, retryCount, result));
        return result;
    }

    /**
     * Works only in auto mode (retry count 1). It sets the level and then re-syncs without a full
     * query. Any sync exception is logged and turned into false, so callers fall back to
     * rethrowing their original error.
     */
    private boolean switchCipherMode(int cipherMode) {
        TwsLog.verbose("SecurityKey", this.cipherState, "PlatformCipher internal switch mode of cipher to " + cipherMode);
        if (this.cipherState.getRetryCount() != 1) {
            TwsLog.error("SecurityKey", this.cipherState, "Current mode is not auto");
            return false;
        }
        this.cipherState.setLevel(cipherMode);
        try {
            return syncDeviceInfo(false);
        } catch (SecurityKeyException ex) {
            TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Calls the service with argument 2. On success it stores c in keyVersions and, when the a()
     * string is non-empty, marks TEE support and stores that string as the alias.
     * buildUpdateRequest sends that alias as "uid" and refuses to build without it.
     */
    private VivoSecurityKeyResult queryTeeInfo() {
        int retryCount = 0;
        VivoSecurityKeyResult result;
        do {
            result = this.cipherState.getService().deleteKey(2);
            if (result != null && result.a == 0) {
                this.keyVersions = result.c;
                if (!TextUtils.isEmpty(result.a())) {
                    this.teeSupported = true;
                    this.cipherState.setAlias(result.a());
                }
            }
            retryCount++;
        } while (shouldRetry(21310, retryCount, result));
        return result;
    }

    /**
     * Any exception from the class lookup is logged and reported as false.
     */
    public static boolean checkPlatformClassExists() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (Exception ex) {
            TwsLog.warnWithThrowable("SecurityKey", "PlatformCipher Exception:" + ex.getMessage(), ex);
            return false;
        }
    }

    private String buildKeyName(int cipherMode) {
        if (cipherMode == 2) {
            return this.cipherState.getSource();
        }
        if (getKeyVersionByte(this.deviceVersions, 1) >= 2) {
            return "jnisgmain_v2@" + this.cipherState.getSource();
        }
        return "jnisgmain@" + this.cipherState.getSource();
    }

    /**
     * Skips input checks and readiness; encryptData and checkSignature run checkEncryptInput
     * first. The caller supplies the encrypt type and the action code (17 with 21321 or 21322).
     * Success stamps the timestamp that checkEncryptInput and decryptWithKey use for their 20 ms
     * spacing.
     */
    public byte[] signFast(byte[] inputData, int cipherMode, int type, int actionType) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyName(cipherMode);
        int retryCount = 0;
        do {
            result = this.cipherState.getService().verifyData(cipherMode, inputData);
            retryCount++;
        } while (shouldRetry(actionType, retryCount, result));
        if (result == null) {
            TwsLog.error("SecurityKey", this.cipherState, "signFastImpl result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        } else if (result.a != 0) {
            TwsLog.error("SecurityKey", this.cipherState, "signFastImpl error: " + result.a);
            throw new SecurityKeyException("aes encrypt error", result.a);
        } else {
            byte[] operateData = result.b;
            if (operateData == null) {
                TwsLog.error("SecurityKey", this.cipherState, "signFastImpl operateData is null ");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            byte[] packetBytes = new KeyPacket(keyAlias, result.c, type, operateData).encode();
            TwsLog.verbose("SecurityKey", this.cipherState, "signFastImpl consume time: " + (System.currentTimeMillis() - startTime));
            this.cipherState.setTimestamp(System.currentTimeMillis());
            return packetBytes;
        }
    }

    /**
     * True only at level 2 and only for negative or retryable codes. Example: level 2 with 161
     * gives true, level 2 with 101 gives false, and level 3 always gives false. Errors from
     * checkEncryptInput (101, 102, 120) therefore never cause a switch.
     */
    public boolean shouldSwitchToSoft(int errorCode) {
        if (this.cipherState.getLevel() != 2) {
            return false;
        }
        if (!(errorCode < 0 || isRetryableError(errorCode))) {
            return false;
        }
        return true;
    }

    /**
     * Same flow as signFast with fixed action code 21312. Callers choose the mode and encrypt
     * type; signData and the default of encryptWithAlias use 5, the only type decryptWithKey
     * accepts.
     */
    public byte[] aesEncryptWithMode(byte[] inputData, int cipherMode, int type) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyName(cipherMode);
        int retryCount = 0;
        do {
            result = this.cipherState.getService().verifyData(cipherMode, inputData);
            retryCount++;
        } while (shouldRetry(21312, retryCount, result));
        if (result == null) {
            TwsLog.error("SecurityKey", this.cipherState, "aesEncrypt result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        } else if (result.a != 0) {
            TwsLog.error("SecurityKey", this.cipherState, "aesEncrypt error: " + result.a);
            throw new SecurityKeyException("aes encrypt error", result.a);
        } else {
            byte[] operateData = result.b;
            if (operateData == null) {
                TwsLog.error("SecurityKey", this.cipherState, "aesEncrypt operateData is null ");
                throw new SecurityKeyException("aes encrypt error", 1000);
            }
            byte[] packetBytes = new KeyPacket(keyAlias, result.c, type, operateData).encode();
            TwsLog.verbose("SecurityKey", this.cipherState, "aesEncrypt consume time: " + (System.currentTimeMillis() - startTime));
            this.cipherState.setTimestamp(System.currentTimeMillis());
            return packetBytes;
        }
    }

    /**
     * Rejects null or material under 32 bytes with 103, then hands it to the service together with
     * defaultKeyType. A failure sets maxRetries to 2, which stops isKeyReady's periodic retry.
     * Success re-runs the full sync so keyVersions, deviceVersions and the label reflect the new
     * keys; an exception from that sync reaches the caller even though the key was stored.
     */
    public boolean storeKey(byte[] keyMaterial) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        if (keyMaterial == null || keyMaterial.length < 32) {
            TwsLog.error("SecurityKey", this.cipherState, "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }
        int retryCount = 0;
        long startTime = System.currentTimeMillis();
        do {
            result = this.cipherState.getService().decryptWithKey(2, this.defaultKeyType, keyMaterial);
            retryCount++;
        } while (shouldRetry(21311, retryCount, result));
        if (result == null) {
            TwsLog.error("SecurityKey", this.cipherState, "updateKeyV2 return null");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (result.a != 0) {
            TwsLog.error("SecurityKey", this.cipherState, "updateKeyV2 error: " + result.a);
            this.cipherState.setMaxRetries(2);
            throw new SecurityKeyException("update key fail", result.a);
        } else {
            syncDeviceInfo(true);
            TwsLog.verbose("SecurityKey", this.cipherState, "Save Key consume time: " + (System.currentTimeMillis() - startTime));
            return true;
        }
    }

    /**
     * Requires key type 2 to be ready and inputs of at most 204800 bytes (code 140). It calls the
     * service's encryptData and packs the output with encrypt type 9, one of the two types
     * verifySignature accepts. Unlike the encrypt paths, it does not stamp the timestamp.
     */
    public byte[] signWithMode(byte[] inputData, int cipherMode) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        String keyAlias = buildKeyName(cipherMode);
        if (inputData == null) {
            TwsLog.error("SecurityKey", this.cipherState, "sign input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (inputData.length > 204800) {
            TwsLog.error("SecurityKey", this.cipherState, "sign input data length " + inputData.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 140);
        } else if (isKeyReady(2)) {
            int retryCount = 0;
            do {
                result = this.cipherState.getService().encryptData(cipherMode, inputData);
                retryCount++;
            } while (shouldRetry(21316, retryCount, result));
            if (result == null) {
                TwsLog.error("SecurityKey", this.cipherState, "sign result is null");
                throw new SecurityKeyException("sk sign error:", 1000);
            } else if (result.a != 0) {
                TwsLog.error("SecurityKey", this.cipherState, "sign error: " + result.a);
                throw new SecurityKeyException("sk sign error:", result.a);
            } else {
                byte[] operateData = result.b;
                if (operateData == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "sign operateData is null");
                    throw new SecurityKeyException("sk sign error:", 1000);
                }
                byte[] packetBytes = new KeyPacket(keyAlias, result.c, 9, operateData).encode();
                TwsLog.verbose("SecurityKey", this.cipherState, "sign consume time: " + (System.currentTimeMillis() - startTime));
                return packetBytes;
            }
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while s");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    /**
     * Returns null when the alias from queryTeeInfo, the source or the description is empty, or
     * when keyType is outside 1 to 7. Otherwise it returns five URL-encoded key=value pairs joined
     * by '&'. Example: keyType 7 contributes "ktp=7". Because a HashMap is used, the order of the
     * pairs is not fixed.
     */
    public String buildUpdateRequest(int keyType) {
        if (TextUtils.isEmpty(this.cipherState.getAlias()) || TextUtils.isEmpty(this.cipherState.getSource()) || !isValidKeyType(keyType) || TextUtils.isEmpty(this.cipherState.getDescription())) {
            TwsLog.error("SecurityKey", this.cipherState, "Request(update key) params: id=" + this.cipherState.getName() + ";packageName=" + this.cipherState.getLabel() + ";keyType=" + keyType + ";appSignHash=" + this.cipherState.getDescription());
            return null;
        }
        Map<String, String> args = new HashMap<>();
        args.put("uid", this.cipherState.getAlias());
        args.put("kt", this.cipherState.getSource());
        args.put("ktp", String.valueOf(keyType));
        args.put("pkh", this.cipherState.getDescription());
        args.put("cc", KeyUpdateTask.getCountryCode(this.cipherState.getContext()));
        StringBuffer buf = new StringBuffer();
        try {
            for (Map.Entry<String, String> kv : args.entrySet()) {
                buf.append((String) kv.getKey()).append("=").append(URLEncoder.encode((String) kv.getValue(), "utf-8")).append("&");
            }
            // There are always five entries, so the buffer ends with one '&' to drop. An exception
            // while encoding, such as a null value, is caught below and gives null.
            buf.deleteCharAt(buf.length() - 1);
            return buf.toString();
        } catch (Exception ex) {
            TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "Build request data Error: " + ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    public boolean isSupportedTag(String tag) throws SecurityKeyException {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        byte[] keyData = HexUtil.fromHex(tag);
        return storeKey(keyData);
    }

    @Override
    public int getKeyLength(int keyType) {
        return getKeyVersionByte(this.deviceVersions, keyType);
    }

    @Override
    public int getCipherMode() {
        try {
            if (this.cipherState.getLevel() == 2 && this.cipherState.getRetryCount() == 1 && !isKeyReady(1) && !isKeyReady(2) && !isKeyReady(4)) {
                switchCipherMode(3);
            }
        } catch (SecurityKeyException ex) {
            TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            switchCipherMode(3);
        }
        return this.cipherState.getLevel();
    }

    @Override
    public boolean isAvailable() {
        return this.teeSupported;
    }

    @Override
    public boolean setEnabled(boolean value) {
        TwsLog.verbose("SecurityKey", this.cipherState, "setAutoUpdateKey  " + value);
        this.autoUpdateKey = value;
        return value;
    }

    @Override
    public boolean isModeSupported(int cipherMode) throws SecurityKeyException {
        TwsLog.verbose("SecurityKey", this.cipherState, "switch mode of cipher to " + cipherMode);
        this.cipherState.setRetryCount(cipherMode);
        if (cipherMode == 1) {
            this.cipherState.setLevel(isAvailable() ? 2 : 3);
        } else {
            this.cipherState.setLevel(cipherMode);
        }
        return syncDeviceInfo(false);
    }

    /**
     * Produces text such as "{device kt= 1, kv=2, mode= 3-Soft}". Both convertMode and
     * getCipherMode can switch the instance to level 3 while the text is built.
     */
    public String describeKeyEnv(int keyType) {
        int kv = convertMode(keyType);
        StringBuffer buf = new StringBuffer();
        buf.append("{device kt= " + keyType + ", kv=" + kv);
        buf.append(", mode= ");
        int cipherMode = getCipherMode();
        buf.append(cipherMode);
        if (cipherMode == 3) {
            buf.append("-Soft");
        } else if (cipherMode == 2) {
            buf.append("-TEE, env= ");
            buf.append(KeyPacket.envName(convertMode(keyType)));
        }
        buf.append("}");
        return buf.toString();
    }

    @Override
    public boolean isReady() {
        return this.autoUpdateKey;
    }

    @Override
    public boolean isInitialized() throws SecurityKeyException {
        TwsLog.debug("SecurityKey", this.cipherState, "Update all key");
        return updateKey(7, false);
    }

    @Override
    public int convertMode(int keyType) {
        try {
            if (this.cipherState.getLevel() == 2 && this.cipherState.getRetryCount() == 1 && !isKeyReady(keyType)) {
                switchCipherMode(3);
            }
        } catch (SecurityKeyException ex) {
            TwsLog.errorWithThrowable("SecurityKey", this.cipherState, "isKeyReady Fail. Error: " + ex.getMessage(), ex);
            switchCipherMode(3);
        }
        return this.cipherState.getKeyVersion(keyType);
    }

    @Override
    public byte[] getKeyByType(int keyType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (!isExportKeyAvailable()) {
            TwsLog.error("SecurityKey", this.cipherState, "exportKey interface not exist");
            return null;
        } else if (isKeyReady(1)) {
            if (this.cipherState.getLevel() != 2) {
                TwsLog.error("SecurityKey", this.cipherState, "Not support key exported");
                throw new SecurityKeyException("not available!", 101);
            }
            VivoSecurityKeyResult result;
            int retryCount = 0;
            byte[] keyData = null;
            do {
                result = this.cipherState.getService().getKeyInfo(this.cipherState.getLevel(), keyType);
                retryCount++;
            } while (shouldRetry(21319, retryCount, result));
            if (result == null) {
                TwsLog.error("SecurityKey", this.cipherState, "exportKey result is null");
                throw new SecurityKeyException("security storage read error", 1000);
            }
            if (result.a == 0) {
                keyData = result.b;
                if (keyData == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "exportKey operateData is null");
                    throw new SecurityKeyException("security storage read error", 1000);
                }
            } else {
                TwsLog.error("SecurityKey", this.cipherState, "exportKey error: " + result.a);
                // For these two codes keyData is still null, so the caller receives null.
                if (!(result.a == -16 || result.a == -26)) {
                    throw new SecurityKeyException("security storage read error", result.a);
                }
            }
            TwsLog.debug("SecurityKey", this.cipherState, "exportKey consume time: " + (System.currentTimeMillis() - startTime));
            return keyData;
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while e");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    @Override
    public boolean isKeyValid(String url) throws SecurityKeyException {
        if (TextUtils.isEmpty(url)) {
            TwsLog.warn("SecurityKey", "updateKeyFromBusinessServer url4GET is empty");
            throw new SecurityKeyException("Invalied url", 602);
        } else if (!this.teeSupported) {
            TwsLog.error("SecurityKey", this.cipherState, "Update key fail: device is not supported tee");
            return false;
        } else if (NetUtil.isNetworkAvailable(this.cipherState.getContext())) {
            TwsLog.verbose("SecurityKey", this.cipherState, "Platform.updateKeyFromBusinessServer enter");
            return storeKey(fetchKeyFromServer(0, url, false));
        } else {
            TwsLog.warn("SecurityKey", "updateKeyFromBusinessServer network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        }
    }

    @Override
    public boolean verifySignature(byte[] message, byte[] signature) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        if (message == null || signature == null) {
            TwsLog.error("SecurityKey", this.cipherState, "signatureVerify input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (message.length > 204800) {
            TwsLog.error("SecurityKey", this.cipherState, "signatureVerify input data length " + message.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 141);
        } else if (isKeyReady(4)) {
            KeyPacket packet = KeyPacket.parse(signature);
            if (packet.getData().length != 256) {
                TwsLog.error("SecurityKey", this.cipherState, "signatureVerify length: " + packet.getData().length + " must equals 256");
                throw new SecurityKeyException("sign length != 256", 142);
            }
            checkKeyVersion(packet, 4, "signatureVerify");
            if (10 == packet.getEncryptType() || 9 == packet.getEncryptType()) {
                // The verify call takes the message followed by the signature bytes.
                byte[] input = new byte[(message.length + packet.getData().length)];
                // Example: a 100-byte message gives a 356-byte input, with the signature occupying
                // bytes 100 to 355.
                System.arraycopy(message, 0, input, 0, message.length);
                System.arraycopy(packet.getData(), 0, input, message.length, packet.getData().length);
                int retryCount = 0;
                VivoSecurityKeyResult result;
                do {
                    result = this.cipherState.getService().encryptWithKey(packet.getCipherMode(), packet.getKeyVersion(), input);
                    retryCount++;
                } while (shouldRetry(21317, retryCount, result));
                if (result == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "signatureVerify result is null");
                    throw new SecurityKeyException("unknown error!", 1000);
                } else if (result.a != 0) {
                    // logResultError adds environment details only for codes that
                    // keyVersionNotMatched accepts.
                    logResultError(result, packet, 4, "signatureVerify");
                    throw new SecurityKeyException("sign verify error ", result.a);
                } else {
                    TwsLog.verbose("SecurityKey", this.cipherState, "signatureVerify consume time: " + (System.currentTimeMillis() - startTime));
                    return true;
                }
            } else {
                TwsLog.error("SecurityKey", this.cipherState, "signatureVerify decrypt type " + packet.getEncryptType() + "is not supported");
                throw new SecurityKeyException("encrypt type of data is not supported", 154);
            }
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while v");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    /**
     * Checks by reflection that the platform class declares exportKey(int); any lookup failure
     * counts as absent. The Method object is not kept.
     */
    private boolean isExportKeyAvailable() {
        try {
            Class<?> mSecurityKeyCipherClass = Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            mSecurityKeyCipherClass.getDeclaredMethod("exportKey", new Class[]{Integer.TYPE}).setAccessible(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The name comes from syncDeviceInfo: the d value from the device result, or
     * getPlatformVersion's text when d is "0000".
     */
    public String getDeviceUniqueId() {
        if (!this.initialized) {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while g");
            return "Unknown";
        }
        return this.cipherState.getName();
    }

    @Override
    public byte[] encryptData(byte[] inputData) throws SecurityKeyException {
        try {
            checkEncryptInput(inputData);
            return signFast(NetUtil.encodeToString(inputData).getBytes(), this.cipherState.getLevel(), 17, 21321);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(inputData);
                return signFast(NetUtil.encodeToString(inputData).getBytes(), this.cipherState.getLevel(), 17, 21321);
            }
            throw ex;
        }
    }

    @Override
    public byte[] getKeyByMode(int cipherMode) throws SecurityKeyException {
        int keyType = 0;
        switch (cipherMode) {
            case 5:
            case 15:
            case 17:
                keyType = 1;
                break;
            case 6:
            case 10:
                keyType = 2;
                break;
        }
        int version = convertMode(keyType);
        KeyPacket packet = new KeyPacket(this.cipherState.getLabel(), version, cipherMode, null);
        return packet.toBytes();
    }

    @Override
    public byte[] hashData(byte[] inputData) throws SecurityKeyException {
        try {
            return signWithMode(inputData, this.cipherState.getLevel());
        } catch (SecurityKeyException e) {
            if (!shouldSwitchToSoft(e.getErrorCode()) || !switchCipherMode(3)) {
                throw e;
            }
            TwsLog.info("SecurityKey", this.cipherState, "Sign Auto Switch to Soft Mode");
            return signWithMode(inputData, this.cipherState.getLevel());
        }
    }

    @Override
    public byte[] encryptWithAlias(byte[] inputData, String alias) throws SecurityKeyException {
        checkEncryptInput(inputData);
        int modeCipher = this.cipherState.getLevel();
        int keyType = 5;
        try {
            JSONObject parms = new JSONObject(alias);
            if (parms.has("cipherMode")) {
                modeCipher = parms.getInt("cipherMode");
            }
            if (parms.has("encryptionType")) {
                keyType = parms.getInt("encryptionType");
            }
        } catch (JSONException ex) {
            TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
        }
        try {
            return aesEncryptWithMode(inputData, modeCipher, keyType);
        } catch (SecurityKeyException ex2) {
            if (shouldSwitchToSoft(ex2.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "Aes Encrypt Auto Switch to Soft Mode");
                return aesEncryptWithMode(inputData, 3, keyType);
            }
            throw ex2;
        }
    }

    @Override
    public byte[] decryptWithKey(byte[] encryptedKeyData) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        if (encryptedKeyData == null) {
            TwsLog.error("SecurityKey", this.cipherState, "aesDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (isKeyReady(1)) {
            if (startTime > this.cipherState.getTimestamp() && startTime - this.cipherState.getTimestamp() < 20) {
                try {
                    Thread.sleep(20 - (startTime - this.cipherState.getTimestamp()));
                } catch (InterruptedException ex) {
                    TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
                }
            }
            KeyPacket packet = KeyPacket.parse(encryptedKeyData);
            if (packet.getData().length > 204816) {
                TwsLog.error("SecurityKey", this.cipherState, "aesDecrypt input data length " + packet.getData().length + " max length:204816");
                throw new SecurityKeyException("input length > 200k + 16", 121);
            }
            // Version mismatches are resolved or rejected before the service call, so a stale
            // packet from another key version can trigger a key update here.
            checkKeyVersion(packet, 1, "aesDecrypt");
            int retryCount = 0;
            if (5 == packet.getEncryptType()) {
                do {
                    result = this.cipherState.getService().verifySignature(packet.getCipherMode(), packet.getKeyVersion(), packet.getData());
                    retryCount++;
                } while (shouldRetry(21313, retryCount, result));
                if (result == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "aesDecrypt result is null");
                    throw new SecurityKeyException("aes decrypt error", 1000);
                } else if (result.a != 0) {
                    logResultError(result, packet, 1, "aesDecrypt");
                    throw new SecurityKeyException("aes decrypt error", result.a);
                } else {
                    byte[] operateData = result.b;
                    if (operateData == null) {
                        TwsLog.error("SecurityKey", this.cipherState, "aesDecrypt operateData is null");
                        throw new SecurityKeyException("aes decrypt error", 1000);
                    }
                    TwsLog.verbose("SecurityKey", this.cipherState, "aesDecrypt consume time: " + (System.currentTimeMillis() - startTime));
                    this.cipherState.setTimestamp(System.currentTimeMillis());
                    return operateData;
                }
            }
            TwsLog.error("SecurityKey", this.cipherState, "aesDecrypt decrypt type " + packet.getEncryptType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available while aD");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    @Override
    public byte[] encryptWithPackage(byte[] parms, String alias) throws SecurityKeyException {
        int cipherMode = this.cipherState.getLevel();
        try {
            cipherMode = new JSONObject(alias).getInt("cipherMode");
        } catch (JSONException ex) {
            TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
        }
        try {
            return rsaEncryptWithMode(parms, cipherMode);
        } catch (SecurityKeyException ex2) {
            if (shouldSwitchToSoft(ex2.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "rsa Encrypt Auto Switch to Soft Mode");
                return rsaEncryptWithMode(parms, 3);
            }
            throw ex2;
        }
    }

    /** The key versions of types 1, 2 and 4, dot-separated. */
    @Override
    public String getKeyVersion() {
        // Example: keyVersions 0x00030201 gives "1.2.3".
        return getKeyVersionByte(this.keyVersions, 1) + "." + getKeyVersionByte(this.keyVersions, 2) + "." + getKeyVersionByte(this.keyVersions, 4);
    }

    @Override
    public String getProtocolName() {
        return this.cipherState.getLabel();
    }

    @Override
    public boolean checkSignature(byte[] usercode, byte[] signature) throws SecurityKeyException {
        byte[] result;
        try {
            checkEncryptInput(usercode);
            result = signFast(NetUtil.encodeToString(usercode).getBytes(), this.cipherState.getLevel(), 17, 21322);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(usercode);
                result = signFast(NetUtil.encodeToString(usercode).getBytes(), this.cipherState.getLevel(), 17, 21322);
            } else {
                throw ex;
            }
        }
        KeyPacket keyPacket1 = KeyPacket.parse(result);
        KeyPacket keyPacket2 = KeyPacket.parse(signature);
        return Arrays.equals(keyPacket1.getPayload(), keyPacket2.getPayload());
    }

    @Override
    public byte[] signData(byte[] inputData) throws SecurityKeyException {
        try {
            checkEncryptInput(inputData);
            return aesEncryptWithMode(inputData, this.cipherState.getLevel(), 5);
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "Aes Encrypt Auto Switch to Soft Mode");
                checkEncryptInput(inputData);
                return aesEncryptWithMode(inputData, this.cipherState.getLevel(), 5);
            }
            throw ex;
        }
    }

    @Override
    public byte[] decryptData(byte[] rsaKeyData) throws SecurityKeyException {
        VivoSecurityKeyResult result;
        long startTime = System.currentTimeMillis();
        if (rsaKeyData == null) {
            TwsLog.error("SecurityKey", this.cipherState, "rsaDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        } else if (isKeyReady(2)) {
            KeyPacket packet = KeyPacket.parse(rsaKeyData);
            if (packet.getData().length > 256) {
                TwsLog.error("SecurityKey", this.cipherState, "rsaDecrypt input data length:" + packet.getData().length + " max length:256");
                throw new SecurityKeyException("input length > 256", 131);
            }
            checkKeyVersion(packet, 2, "rsaDecrypt");
            int retryCount;
            if (6 == packet.getEncryptType() || 7 == packet.getEncryptType()) {
                retryCount = 0;
                do {
                    result = this.cipherState.getService().signData(packet.getCipherMode(), packet.getKeyVersion(), packet.getData());
                    retryCount++;
                } while (shouldRetry(21315, retryCount, result));
                if (result == null) {
                    TwsLog.error("SecurityKey", this.cipherState, "rsaDecrypt result is null");
                    throw new SecurityKeyException("rsa decrypt error", 1000);
                } else if (result.a != 0) {
                    logResultError(result, packet, 2, "rsaDecrypt");
                    throw new SecurityKeyException("rsa decrypt error", result.a);
                } else {
                    byte[] operateData = result.b;
                    if (operateData == null) {
                        TwsLog.error("SecurityKey", this.cipherState, "rsaDecrypt operateData is null");
                        throw new SecurityKeyException("rsa decrypt error", 1000);
                    }
                    TwsLog.verbose("SecurityKey", this.cipherState, "rsaDecrypt consume time: " + (System.currentTimeMillis() - startTime));
                    return operateData;
                }
            }
            TwsLog.error("SecurityKey", this.cipherState, "rsaDecrypt decrypt type " + packet.getEncryptType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        } else {
            TwsLog.error("SecurityKey", this.cipherState, "security key cipher is not available rD");
            throw new SecurityKeyException("not available!", 101);
        }
    }

    @Override
    public String getDeviceId() {
        return buildUpdateRequest(this.defaultKeyType);
    }

    @Override
    public byte[] unwrapKey(byte[] symmetricKey) throws SecurityKeyException {
        try {
            return rsaEncryptWithMode(symmetricKey, this.cipherState.getLevel());
        } catch (SecurityKeyException ex) {
            if (shouldSwitchToSoft(ex.getErrorCode()) && switchCipherMode(3)) {
                TwsLog.info("SecurityKey", this.cipherState, "rsa Encrypt Auto Switch to Soft Mode");
                return rsaEncryptWithMode(symmetricKey, this.cipherState.getLevel());
            }
            throw ex;
        }
    }

    @Override
    public byte[] decryptWithPackage(byte[] parms, String alias) throws SecurityKeyException {
        int mode_cipher = this.cipherState.getLevel();
        try {
            mode_cipher = new JSONObject(alias).getInt("cipherMode");
        } catch (JSONException ex) {
            TwsLog.warnWithThrowable("SecurityKey", "Error: " + ex.getMessage(), ex);
        }
        try {
            return signWithMode(parms, mode_cipher);
        } catch (SecurityKeyException e) {
            if (!shouldSwitchToSoft(e.getErrorCode()) || !switchCipherMode(3)) {
                throw e;
            }
            TwsLog.info("SecurityKey", this.cipherState, "Sign Auto Switch to Soft Mode");
            return signWithMode(parms, 3);
        }
    }
}
