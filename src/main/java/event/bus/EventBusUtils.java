/*
 * Small static helpers around the default EventBus instance for posting events and for registering
 * or unregistering a subscriber only when its current state calls for it.
 */
package event.bus;

import org.greenrobot.eventbus.EventBus;
import app.event.BaseEvent;

public class EventBusUtils {

    public static void post(BaseEvent baseEvent) {
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Checking isRegistered first lets callers invoke this repeatedly without a second register
     * call on the same subscriber.
     */
    public static void registerIfNeeded(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregisterIfNeeded(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

}
