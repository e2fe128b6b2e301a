/*
 * Adds availability and key checks to SecurityKeyService; of the four methods declared here, only
 * isKeyValid can surface a SecurityKeyException through PlatformCipherProxy.
 */
package cipher.platform;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import app.crypto2.SecurityKeyService;

public interface PlatformKeyCipher extends SecurityKeyService {

    boolean isAvailable();

    int getKeyStatus(int result);

    boolean isKeyValid(String value) throws SecurityKeyException;

    int getKeyLength(int result);
}
