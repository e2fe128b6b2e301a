package event.bus;

import app.cachekey.EventBusDelegate;
import app.event.BaseEvent;

public class EventBusUtils {

    public static void post(BaseEvent baseEvent) {
        EventBusDelegate.getInstance().post(baseEvent);
    }

    /**
     * Checking first avoids registering a subscriber twice; unregisterIfNeeded likewise skips
     * subscribers not registered.
     */
    public static void registerIfNeeded(Object subscriber) {
        if (!EventBusDelegate.getInstance().isRegistered(subscriber)) {
            EventBusDelegate.getInstance().register(subscriber);
        }
    }

    public static void unregisterIfNeeded(Object subscriber) {
        if (EventBusDelegate.getInstance().isRegistered(subscriber)) {
            EventBusDelegate.getInstance().unregister(subscriber);
        }
    }

}
