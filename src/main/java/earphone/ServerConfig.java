package earphone;

public class ServerConfig {

    /**
     * Fixed base address, unless the setting "tws.server" (a system property such as
     * http://127.0.0.1:8080) points the update and resource checks at another server; the start
     * points it at its update server on this machine.
     */
    public static String getServerUrl() {
        return System.getProperty("tws.server", "https://server.example");
    }

}
