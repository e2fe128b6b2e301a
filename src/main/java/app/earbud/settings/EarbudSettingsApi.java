package app.earbud.settings;

/**
 * Address-keyed entry points for clients. The boolean methods return false when the address is
 * unusable and true once the request is sent.
 */
public interface EarbudSettingsApi {
    String getSettingsJson(String str);

    boolean requestStatus(String str);

    void sendCommand(String str, byte[] bArr);

    boolean setCommand(String str, String str2);

    boolean setParams(String str, String str2, String str3);

    boolean requestConfig(String str);

    boolean fetchSettings(String str);
}
