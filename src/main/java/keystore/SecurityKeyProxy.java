/*
 * Wraps a keystore service reached by reflection, turning each keystore operation into one call of
 * its vivoSecurityKeyOperate method and mapping the reply into the SDK's VivoSecurityKeyResult.
 * The constructor picks the route by API level: through the binder of android.security.KeyStore up
 * to 27, otherwise through an instance of the service utility class. checkKeyAvailable must run
 * first, since it stores the context and package name that each operation sends along with the
 * Base64 public key of the app's signing certificate. Bad input returns -201 and an unrecognised
 * reply -1000.
 */
package keystore;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import app.crypto2.HexUtil;
import app.util2.TwsLog;
import app.crypto2.ReflectUtil;

import cipher.platform.SecurityKeyPlatform;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SecurityKeyProxy implements SecurityKeyPlatform{
    private static final String TAG = "SecurityKeyProxy";

    /**
     * appContext and packageName stay null until checkKeyAvailable sets them; an empty keyHash
     * means not yet computed or failed.
     */
    private Context appContext = null;
    private String packageName = null;
    private Object keystoreService = null;
    private String keystoreClassName = "";
    private String keyHash = "";
    /**
     * Set only on the API 27-and-below path; otherwise it stays null and calls go to
     * keystoreService.
     */
    private Object keystoreBinder = null;

    public SecurityKeyProxy() {
        // Up to API 27 the keystore is reached through the binder of android.security.KeyStore
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            keystoreClassName = "android.security.KeyStore";
            keystoreService = ReflectUtil.invokeStaticMethod(keystoreClassName, "getInstance", new Class[]{}, new Object[]{});
            keystoreBinder = ReflectUtil.getFieldValue(keystoreClassName, keystoreService, "mBinder");
        } else {
            // Here keystoreClassName also names the class on which vivoSecurityKeyOperate and
            // vivoKeystoreGetUniqueID are looked up.
            keystoreClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
            keystoreService = ReflectUtil.newInstance(keystoreClassName);
        }
    }

    /**
     * The nine arguments pass unchanged and in this order on both routes, so any change to order
     * or types must match the service method on both.
     */
    private VivoSecurityKeyResult invokeKeystore(int paramKeyFlag, int operate, int algorithm, int keyType, String packageName, int publicKeyVersion, String uniqueId, String publicKeyHash, byte[] data) {
        Object outService = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            outService = ReflectUtil.invokeMethodByName("android.security.IKeystoreService",
                    "vivoSecurityKeyOperate",
                    keystoreBinder,
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{paramKeyFlag, operate, algorithm, keyType, packageName, publicKeyVersion, uniqueId, publicKeyHash, data});
        } else {
            outService = ReflectUtil.invokeMethodByName(keystoreClassName,
                    "vivoSecurityKeyOperate",
                    getKeystoreService(),
                    new Class[]{int.class, int.class, int.class, int.class, String.class, int.class, String.class, String.class, byte[].class},
                    new Object[]{paramKeyFlag, operate, algorithm, keyType, packageName, publicKeyVersion, uniqueId, publicKeyHash, data});
        }
        return toResult(outService);
    }

    /**
     * Only ordinals are sent as operation codes, so inserting or reordering constants changes what
     * the service receives; SIGN is 3 and EXPORT_KEY is 10.
     */
    public enum Operation {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        END,
    }

    /**
     * Callers send either the ordinal or the id: they agree for NONE, EK and SK (0, 1, 2), but VK
     * is ordinal 3 and id 4.
     */
    public enum KeyType {
        NONE(0x00),
        EK(0x01),
        SK(0x02),
        VK(0x04),
        END(0x05);

        private int id;
        KeyType(int id) { this.id = id;}
        int getId() { return id;}
    };

    /**
     * Sent by ordinal, AES as 1 and RSA as 2; any other value gets no size limit in encrypt or
     * decrypt.
     */
    public enum Algorithm {
        NONE,
        AES,
        RSA,
        END,
    }

    private VivoSecurityKeyResult decrypt(int rpkVersion, int algorithm, int publicKeyVersion, int operateCode, String uniqueId, byte[] data) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        // Data must be non-empty and at most 204816 bytes for AES or 256 for RSA; failing that, no
        // service call is made.
        if (data == null || data.length == 0 || (algorithm == Algorithm.AES.ordinal() && data.length > 204816) || (algorithm == Algorithm.RSA.ordinal() && data.length > 256)) {
            TwsLog.warn(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // The third parameter lands in the key-type slot and the fourth in the version slot;
        // callers pass a KeyType id and then a version.
        return invokeKeystore(rpkVersion, Operation.DECRYPT.ordinal(), algorithm, publicKeyVersion, packageName, operateCode, uniqueId, publicKeyHash, data);
    }

    /**
     * Sends ENCRYPT (1) with the version slot fixed at 0 and the third parameter again in the
     * key-type slot; AES data is limited to 204800 bytes and RSA to 245.
     */
    private VivoSecurityKeyResult encrypt(int rpkVersion, int algorithm, int publicKeyVersion, String uniqueId, byte[] data) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        if (data == null || data.length == 0 || (algorithm == Algorithm.AES.ordinal() && data.length > 204800) || (algorithm == Algorithm.RSA.ordinal() && data.length > 245)) {
            TwsLog.warn(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        return invokeKeystore(rpkVersion, Operation.ENCRYPT.ordinal(), algorithm, publicKeyVersion, packageName, 0, uniqueId, publicKeyHash, data);
    }

    /**
     * Copies the six result fields from either platform result class; anything else, null
     * included, gives -1000.
     */
    private VivoSecurityKeyResult toResult(Object object) {
        VivoSecurityKeyResult result = null;
        if (object instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            com.vivo.services.cipher.utils.VivoSecurityKeyResult resultVivo = (com.vivo.services.cipher.utils.VivoSecurityKeyResult) object;
            result = new VivoSecurityKeyResult(resultVivo.resultCode, resultVivo.operateData, resultVivo.keyVersion, resultVivo.uniqueId, resultVivo.publicKeyHash, resultVivo.needUpdateKey);
        } else if (object instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult resultAPI = (android.security.keymaster.VivoSecurityKeyResult) object;
            result = new VivoSecurityKeyResult(resultAPI.resultCode, resultAPI.operateData, resultAPI.keyVersion, resultAPI.uniqueId, resultAPI.publicKeyHash, resultAPI.needUpdateKey);
        }
        if (result == null) {
            result = new VivoSecurityKeyResult(-1000);
        }
        return result;
    }

    private Object getKeystoreService() {
        return keystoreService;
    }

    /**
     * packageName wins over the context, so a name rewritten by checkKeyAvailable for the system
     * process is the one sent; with neither set it returns null.
     */
    private String getPackageName() {
        if (packageName != null) {
            return packageName;
        } else if (appContext != null) {
            return appContext.getPackageName();
        }
        return null;
    }

    // Base64 of the public key from the app's first signing certificate
    private String getPublicKeyBase64() {
        PublicKey publicKey = null;
        String publicKeyBase64 = null;
        if (appContext == null) {
            TwsLog.warn(TAG, "SecurityKeyContext is null");
            return null;
        } else {
            String pkgName = appContext.getPackageName();
            PackageManager packageManager = appContext.getPackageManager();
            if (pkgName == null ||packageManager == null) {
                return null;
            } else {
                try {
                    // Flag 64 is PackageManager.GET_SIGNATURES; a null signatures array throws and
                    // falls to the general catch, returning null.
                    PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 64);
                    if (packageInfo != null) {
                        Signature[] signs = packageInfo.signatures;
                        if (signs.length > 0){
                            publicKey = (PublicKey) ReflectUtil.invokeMethod(Signature.class, "getPublicKey", signs[0], new Class[]{}, new Object[]{});
                            if (publicKey != null) {
                                // Base64.DEFAULT adds line breaks, so the text ends with a newline
                                // and computeKeyHash hashes it too; changing the flag changes the
                                // hash.
                                publicKeyBase64 = new String(Base64.encode(publicKey.getEncoded(), Base64.DEFAULT));
                                return publicKeyBase64;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    TwsLog.error("SecurityKeyProxy", "NameNotFoundException", e);
                } catch (Exception e) {
                    TwsLog.error("SecurityKeyProxy", "Exception", e);
                }
                return null;
            }
        }
    }

    @Override
    public String getPlatformVersion() {
        // On API 27 and below this calls the method on the KeyStore instance; a null reply becomes
        // an empty string.
        Object result = ReflectUtil.invokeMethodByName(keystoreClassName,
                "vivoKeystoreGetUniqueID",
                getKeystoreService(),
                new Class[]{},
                new Object[]{});
        if (result == null) return "";
        return (String) result;
    }

    @Override
    public VivoSecurityKeyResult encryptData(int paramKeyFlag, byte[] data) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        if (data == null || data.length == 0 || data.length > 204800) {
            TwsLog.warn(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // Sends SIGN (3) with algorithm 0, key type 2 and version 0; data must be 1 to 204800
        // bytes.
        return invokeKeystore(paramKeyFlag, Operation.SIGN.ordinal(), 0, KeyType.SK.ordinal(), packageName, 0, null, publicKeyHash, data);
    }

    @Override
    public VivoSecurityKeyResult getKeyInfo(int paramKeyFlag, int keyType) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        // Sends EXPORT_KEY (10) with no data and the caller's keyType, without any input check.
        return invokeKeystore(paramKeyFlag, Operation.EXPORT_KEY.ordinal(), 0, keyType, packageName, 0, null, publicKeyHash, null);
    }

    @Override
    public VivoSecurityKeyResult encryptWithKey(int paramKeyFlag, int publicKeyVersion, byte[] data) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        if (data == null || data.length == 0 || data.length > 205056) {
            TwsLog.warn(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // Sends VERIFY (4) with key type 3 and the caller's version; data must be 1 to 205056
        // bytes.
        return invokeKeystore(paramKeyFlag, Operation.VERIFY.ordinal(), 0, KeyType.VK.ordinal(), packageName, publicKeyVersion, null, publicKeyHash, data);
    }

    @Override
    public boolean checkKeyAvailable(Context context, String serviceName) {
        if (context == null) {
            return false;
        }
        // Both are stored before the system-process check, so a false return still leaves them
        // set, with packageName as android.
        appContext = context;
        packageName = appContext.getPackageName();
        // The system process needs a service name to tell its callers apart
        if (packageName.equals("android")) {
            if (serviceName == null) {
                return false;
            }
            // For example serviceName keystore gives android.keystore.
            packageName = packageName + "." + serviceName;
        }
        return true;
    }

    @Override
    public VivoSecurityKeyResult decryptData(int paramKeyFlag, byte[] data) {
        // Through encrypt: ENCRYPT (1), RSA (2), key type 4, so at most 245 bytes.
        return encrypt(paramKeyFlag, Algorithm.RSA.ordinal(), KeyType.VK.getId(), null, data);
    }

    @Override
    public VivoSecurityKeyResult decryptWithKey(int paramKeyFlag, int publicKeyVersion, byte[] data) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        // Only null is rejected; an empty array or one of any size is passed on.
        if (data == null) {
            TwsLog.warn(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        // Sends UPDATE (5) with the caller's publicKeyVersion in the key-type slot and the version
        // slot at 0.
        return invokeKeystore(paramKeyFlag, Operation.UPDATE.ordinal(), 0, publicKeyVersion, packageName, 0, null, publicKeyHash, data);
    }

    @Override
    public String getPlatformName() {
        // An empty cache is recomputed on each call, so a failed hash is retried until the context
        // yields a key.
        if (TextUtils.isEmpty(keyHash)) {
            keyHash = computeKeyHash();
        }
        return keyHash;
    }

    @Override
    public VivoSecurityKeyResult signData(int paramKeyFlag, int publicKeyVersion, byte[] data) {
        // Through decrypt: DECRYPT (2), RSA (2), key type 2 and the caller's version, so at most
        // 256 bytes.
        return decrypt(paramKeyFlag, Algorithm.RSA.ordinal(), KeyType.SK.getId(), publicKeyVersion, null, data);
    }

    @Override
    public VivoSecurityKeyResult verifyData(int paramKeyFlag, byte[] data) {
        // Through encrypt: ENCRYPT (1), AES (1), key type 1, so at most 204800 bytes.
        return encrypt(paramKeyFlag, Algorithm.AES.ordinal(), KeyType.EK.getId(), null, data);
    }

    @Override
    public VivoSecurityKeyResult verifySignature(int paramKeyFlag, int publicKeyVersion, byte[] data) {
        // Through decrypt: DECRYPT (2), AES (1), key type 1 and the caller's version, so at most
        // 204816 bytes.
        return decrypt(paramKeyFlag, Algorithm.AES.ordinal(), KeyType.EK.getId(), publicKeyVersion, null, data);
    }

    @Override
    public VivoSecurityKeyResult deleteKey(int paramKeyFlag) {
        String publicKeyHash = getPublicKeyBase64();
        String packageName = getPackageName();
        // Sends GET_UNIQUE_ID (7) with key type 0 and no data.
        return invokeKeystore(paramKeyFlag, Operation.GET_UNIQUE_ID.ordinal(), 0, 0, packageName, 0, null, publicKeyHash, null);
    }

    // SHA-256 hex of the signing public key
    public String computeKeyHash() {
        String hash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String publicKeyBase64 = getPublicKeyBase64();
            if (publicKeyBase64 == null) {
                return "";
            }
            // Hashes the bytes of the Base64 text, newline included, rather than the raw key
            // encoding.
            md.update(publicKeyBase64.getBytes());
            byte[] digest = md.digest();
            hash = HexUtil.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Either failure logs and returns the empty initial value, which getPlatformName
            // treats as not cached.
            TwsLog.error(TAG, "Error: " + e.getMessage(), e);
        } catch (Exception e) {
            TwsLog.error(TAG, "Error: " + e.getMessage(), e);
        }
        return hash;
    }
}
