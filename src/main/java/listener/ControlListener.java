/*
 * Subscriber for control events with their message, for volume changes with the new level, and for
 * changes of the current device's status info.
 */
package listener;

import app.dispatch.Subscriber2;

import app.protocol.StatusInfo;

import event.Event;
import event.EventMessage;
import event.VolumeEvent;

/**
 * 控制相关事件
 */
public interface ControlListener extends Subscriber2 {

    void onEvent(Event event, EventMessage msg);

    void onVolumeChanged(VolumeEvent audioStatus, double volume);

    void onDeviceChanged(StatusInfo currentDeviceInfo);

}
