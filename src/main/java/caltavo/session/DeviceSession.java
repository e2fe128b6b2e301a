/*
 * Session view of one connected device: its connection info, its basic and upgrade components, and
 * a listener for session events.
 */
package caltavo.session;

import caltavo.callback.SessionListener;
import caltavo.component.BasicComponent;
import caltavo.component.UpgradeComponent;
import caltavo.connection.ConnectionInfo;

public interface DeviceSession {
    ConnectionInfo getConnectionInfo();

    BasicComponent getBasicComponent();

    UpgradeComponent getUpgradeComponent();

    void setListener(SessionListener listener);
}
