/*
 * Keeps every added publisher and subscriber in two lists and wires them in whatever order they
 * arrive. Adding either side scans the other list and subscribes each pair whose getLogger()
 * results are the same object. Removing either side unsubscribes it. clear() empties every
 * publisher's subscribers before it drops both lists. All methods lock on the set itself, so a
 * scan never sees a half-updated list.
 */
package app.listeners;

import java.util.ArrayList;
import java.util.List;

import app.dispatch.EventDispatcher;
import app.dispatch.Subscriber2;

/**
 * Pairs publishers and subscribers of the same FeatureType: a subscriber receives the events of
 * every registered publisher of its kind, whichever of the two is added first.
 */
final class ListenerSet {
    private final List<EventDispatcher> publishers = new ArrayList<>();
    private final List<Subscriber2> subscribers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    synchronized void addStateListener(EventDispatcher publisher) {
        // A null publisher, or one already held, is ignored, so adding the same one twice never
        // subscribes a subscriber twice through this set.
        if (publisher == null || publishers.contains(publisher)) {
            return;
        }
        publishers.add(publisher);
        for (Subscriber2 subscriber : subscribers) {
            // Kinds are compared with ==, so two getLogger() results that are equal but are
            // distinct objects do not pair.
            if (subscriber.getLogger() == publisher.getLogger()) {
                publisher.subscribe(subscriber);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void removeStateListener(EventDispatcher publisher) {
        // remove returns false for a publisher that is not held, and the loop is skipped. A held
        // publisher gets unsubscribe for every subscriber, whether or not the two were paired.
        if (publishers.remove(publisher)) {
            for (Subscriber2 subscriber : subscribers) {
                publisher.unsubscribe(subscriber);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void addEventListener(Subscriber2 subscriber) {
        if (subscriber == null || subscribers.contains(subscriber)) {
            return;
        }
        subscribers.add(subscriber);
        for (EventDispatcher publisher : publishers) {
            if (subscriber.getLogger() == publisher.getLogger()) {
                publisher.subscribe(subscriber);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void removeEventListener(Subscriber2 subscriber) {
        if (subscribers.remove(subscriber)) {
            for (EventDispatcher publisher : publishers) {
                publisher.unsubscribe(subscriber);
            }
        }
    }

    synchronized void clear() {
        for (EventDispatcher publisher : publishers) {
            publisher.clearSubscribers();
        }
        publishers.clear();
        subscribers.clear();
    }
}
