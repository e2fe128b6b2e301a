/*
 * Owns one server per class and gives each the service as it is added. The map keeps insertion
 * order, so start registers and stop unregisters in the order the constructor lists them.
 * getServer lets one server reach another by class, as CaltaVoServer does for ConfigServer.
 */
package app.tws.server;

import com.android.vivo.tws.vivotws.service.VivoAdapterService;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.TwsLog;
import rallelix.RalleLixReportListener;

/**
 * The VIPC servers that the screens and other apps call ("com.vivo.tws" schemas): created with
 * the adapter service, registered on the bus by start and taken off it by stop.
 */
public class VipcServerManager {
    /**
     * Keyed by the exact runtime class, so adding a second server of the same class would replace
     * the first. A subclass is found only under its own class.
     */
    private final Map<Class<?>, BaseCommandServer> servers = new LinkedHashMap<>();

    public VipcServerManager(VivoAdapterService service) {
        add(new ConfigServer(), service);
        add(new InformationServer(), service);
        add(new SettingsServer(), service);
        add(new OtherFeatureServer(), service);
        add(new RalleLixReportListener(), service);
        add(new CaltaVoServer(), service);
        add(new OtaServer(), service);
    }

    private void add(BaseCommandServer server, VivoAdapterService service) {
        server.setService(service);
        servers.put(server.getClass(), server);
    }

    public void start() {
        for (BaseCommandServer server : servers.values()) {
            // A failed registration is only logged, and the loop goes on with the remaining
            // servers.
            boolean registered = server.register();
            TwsLog.info("VipcServerManager", "register " + server.getSchema() + ": " + registered);
        }
    }

    public void stop() {
        for (BaseCommandServer server : servers.values()) {
            server.unRegister();
        }
    }

    public BaseCommandServer getServer(Class<?> clazz) {
        return servers.get(clazz);
    }
}
