/*
 * Holds one process-wide wrapper around a SecurityKeyCipher built from a context and access key,
 * and passes response decryption and parameter-map encryption to it. init must run before
 * getInstance, which throws a RuntimeException otherwise.
 */
package earphone;

import android.content.Context;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.Map;

import app.util2.TwsLog;

public class SecurityCipher {

    /**
     * Marked volatile so the double-checked init hands a fully built instance to other threads.
     */
    private static volatile SecurityCipher instance = null;
    private Context context = null;
    private SecurityKeyCipher cipher = null;

    private SecurityCipher(Context context, String accessKey) {
        this.context = context;
        this.cipher = SecurityKeyCipher.getInstance(context, accessKey);

        TwsLog.debug("VivoCipher", "VivoCipher: " + cipher);
    }

    public static SecurityCipher getInstance() {

        if (instance == null) {
            throw new RuntimeException("VivoCipher 未初始化");
        }

        return instance;
    }

    public static void init(Context mContext, String accessKey) {
        if (instance == null) {
            synchronized (SecurityCipher.class) {
                // Because of this second check under the lock, only the first init creates the
                // cipher; later calls with a different key are ignored.
                if (instance == null) {
                    instance = new SecurityCipher(mContext, accessKey);
                }
            }
        }
    }

    public String decryptResponse(String response) throws SecurityKeyException {
        return cipher.decryptResponse(response);
    }

    public byte[] encryptParams(Map<String, String> map, int type) throws SecurityKeyException {
        return cipher.toSecurityBytes(map, type);
    }
}
