/*
 * Declares operations for reading an earbud's settings as JSON and sending it status, config,
 * parameter and raw command requests.
 */
package app.earbud.settings;

public interface EarbudSettingsApi {
    String getSettingsJson(String mac);

    boolean requestStatus(String mac);

    void sendCommand(String command, byte[] data);

    boolean setCommand(String mac, String command);

    boolean setParams(String mac, String command, String params);

    boolean requestConfig(String mac);

    boolean fetchSettings(String mac);
}
