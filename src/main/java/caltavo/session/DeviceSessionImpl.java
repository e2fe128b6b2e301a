/*
 * Implements DeviceSession by handing every call to a SessionManager built from the device context
 * and session config; start simply starts that manager.
 */
package caltavo.session;

import app.protocol.FeatureType;
import app.transport.Packet;
import caltavo.base.Component;
import caltavo.callback.SessionListener;
import caltavo.component.BasicComponent;
import caltavo.component.UpgradeComponent;
import caltavo.config.SessionConfig;
import caltavo.connection.ConnectionInfo;
import caltavo.device.DeviceContext;

public final class DeviceSessionImpl implements DeviceSession {
    private final SessionManager manager;

    public DeviceSessionImpl(DeviceContext deviceContext,
                             SessionConfig sessionConfig, Packet packet) {
       manager = new SessionManager(deviceContext,sessionConfig);
    }

    public void start() {
        manager.start();
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return manager.getConnectionInfo();
    }

    @Override
    public BasicComponent getBasicComponent() {
        // Looks the component up by feature type and returns null when it is missing or not a
        // BasicComponent, so callers need a null check.
        Component component = manager.getComponent(FeatureType.BASIC);
        if (component instanceof BasicComponent){
            return (BasicComponent) component;
        }
        return null;
    }

    @Override
    public UpgradeComponent getUpgradeComponent() {
        // Same lookup as getBasicComponent, keyed by the upgrade feature and returning null in the
        // same cases.
        Component component = manager.getComponent(FeatureType.UPGRADE);
        if (component instanceof UpgradeComponent){
            return (UpgradeComponent) component;
        }
        return null;
    }

    @Override
    public void setListener(SessionListener listener) {
       manager.setListener(listener);
    }
}
