package earphone;

public class ServerConfig {

    /**
     * Fixed base address; not read from any configuration.
     */
    public static String getServerUrl() {
        return "https://server.example";
    }

}
