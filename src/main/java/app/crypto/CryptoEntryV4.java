package app.crypto;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * Version 4 header. The tree holds no layout of its own for it: it is version 3's layout (key token,
 * key index, algorithm and three extensions) under version number 4.
 */
public class CryptoEntryV4 extends CryptoEntryV3 {

    public CryptoEntryV4(boolean initializeDefault) {
        super(initializeDefault);
    }

    public CryptoEntryV4(byte[] rawBytes, boolean initializeDefault) throws SecurityKeyException {
        super(rawBytes, initializeDefault);
    }

    @Override
    public int getVersion() {
        return 4;
    }
}
