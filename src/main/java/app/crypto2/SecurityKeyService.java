/*
 * Declares the operations a security key backend offers: encryption and decryption (plain, by
 * alias, by package name or with a key), signing, signature checks and hashing, key lookup by type
 * or by mode, key unwrapping, and queries for readiness, initialization, cipher mode, supported
 * modes, key version, protocol name and device id.
 */
package app.crypto2;

import com.vivo.seckeysdk.utils.SecurityKeyException;

public interface SecurityKeyService {
    byte[] encryptData(byte[] data) throws SecurityKeyException;

    byte[] getKeyByType(int type) throws SecurityKeyException;

    boolean verifySignature(byte[] data, byte[] signature) throws SecurityKeyException;

    String getKeyVersion();

    byte[] encryptWithAlias(byte[] data, String alias) throws SecurityKeyException;

    boolean isSupportedTag(String tag) throws SecurityKeyException;

    byte[] decryptData(byte[] data) throws SecurityKeyException;

    boolean checkSignature(byte[] data, byte[] signature) throws SecurityKeyException;

    boolean isReady();

    byte[] signData(byte[] data) throws SecurityKeyException;

    int getCipherMode();

    boolean setEnabled(boolean enabled);

    /**
     * Unlike isReady, this state query may throw SecurityKeyException.
     */
    boolean isInitialized() throws SecurityKeyException;

    int convertMode(int mode);

    boolean isModeSupported(int mode) throws SecurityKeyException;

    String getProtocolName();

    byte[] encryptWithPackage(byte[] data, String packageName) throws SecurityKeyException;

    byte[] decryptWithKey(byte[] data) throws SecurityKeyException;

    byte[] hashData(byte[] data) throws SecurityKeyException;

    byte[] decryptWithPackage(byte[] data, String packageName) throws SecurityKeyException;

    byte[] getKeyByMode(int mode) throws SecurityKeyException;

    String getDeviceId() throws SecurityKeyException;

    byte[] unwrapKey(byte[] data) throws SecurityKeyException;
}
