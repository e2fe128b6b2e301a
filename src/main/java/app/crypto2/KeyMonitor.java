package app.crypto2;

import android.content.Context;

import app.util2.TwsLog;

/**
 * Logs each failed attempt of a key operation, named by its action.
 */
public final class KeyMonitor {
    private KeyMonitor() {
    }

    public static String actionName(int actionType) {
        switch (actionType) {
            case 21310: return "queryInfo";
            case 21311: return "updateKey";
            case 21312: return "aesEncrypt";
            case 21313: return "aesDecrypt";
            case 21314: return "rsaEncrypt";
            case 21315: return "rsaDecrypt";
            case 21316: return "sign";
            case 21317: return "signatureVerify";
            case 21321: return "encryptData";
            case 21322: return "checkSignature";
            default: return "action" + actionType;
        }
    }

    /** One attempt of an SDK operation on a key type; err 0 is a success. */
    public static void recordAttempt(Context context, int keyType, int attempt, int actionType, int err) {
        if (err != 0) {
            TwsLog.warn("SecurityKey", actionName(actionType) + " keyType " + keyType + " attempt " + attempt + " error " + err);
        }
    }

    /** One attempt of a platform operation; err 0 is a success. */
    public static void reportResult(Object config, int attempt, int actionType, int err) {
        if (err != 0) {
            TwsLog.warn("SecurityKey", config, actionName(actionType) + " attempt " + attempt + " error " + err);
        }
    }

    public static void reportErrorDetail(Object config, int attempt, int actionType, int err, String detail) {
        TwsLog.warn("SecurityKey", config, actionName(actionType) + " attempt " + attempt + " error " + err + " " + detail);
    }
}
