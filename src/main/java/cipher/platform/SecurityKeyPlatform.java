/*
 * Declares platform key operations (encrypt, decrypt, sign, verify, key lookup and deletion)
 * addressed by key type, five of them also by key version, each returning a VivoSecurityKeyResult.
 * checkKeyAvailable and the name and version getters return plain values instead.
 */
package cipher.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

public interface SecurityKeyPlatform {
    VivoSecurityKeyResult decryptData(int keyType, byte[] data);

    VivoSecurityKeyResult decryptWithKey(int keyType, int keyVersion, byte[] data);

    VivoSecurityKeyResult deleteKey(int keyType);

    VivoSecurityKeyResult encryptData(int keyType, byte[] data);

    VivoSecurityKeyResult encryptWithKey(int keyType, int keyVersion, byte[] data);

    boolean checkKeyAvailable(Context context, String name);

    VivoSecurityKeyResult getKeyInfo(int keyType, int keyVersion);

    String getPlatformName();

    String getPlatformVersion();

    VivoSecurityKeyResult signData(int keyType, int keyVersion, byte[] data);

    VivoSecurityKeyResult verifyData(int keyType, byte[] data);

    VivoSecurityKeyResult verifySignature(int keyType, int keyVersion, byte[] data);
}
