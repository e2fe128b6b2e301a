/*
 * Holds either key bytes or a SecurityKeyException, with the other left null, depending on which
 * constructor was used.
 */
package keystore;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * The outcome of one key update: the key bytes from the key server, or the error that stopped it.
 */
public class KeyUpdateResult {
    private final byte[] keys;
    private final SecurityKeyException error;

    public KeyUpdateResult(byte[] keys) {
        this.keys = keys;
        this.error = null;
    }

    public KeyUpdateResult(SecurityKeyException error) {
        this.keys = null;
        this.error = error;
    }

    /**
     * Success only means no error was given, so a result built with null keys still counts as
     * success.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public SecurityKeyException getError() {
        return error;
    }

    public byte[] getKeys() {
        return keys;
    }
}
