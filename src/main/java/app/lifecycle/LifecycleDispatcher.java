package app.lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import observer.LifecycleObserver;
import util.CollectionUtils;

/**
 * Dispatches lifecycle callbacks to all observers that was registered via
 * {@link #addObserver(LifecycleObserver)}. There is no extra sync operation on
 * the state of that observers, {@link LifecycleDispatcher} just invokes thies
 * corresponding calls on the observers.
 * <p>
 * Observers are hold by WeakReference, {@link LifecycleDispatcher} doesn't hold the strong
 * reference, client is responsible for holding the references of observers.
 */
public final class LifecycleDispatcher implements Lifecycle{

    /**
     * Observers to be dispatched to.
     */
    private final Set<LifecycleObserver<?>> observers = Collections.newSetFromMap(new WeakHashMap<LifecycleObserver<?>, Boolean>());

    @Override
    public void onStart() {
        // The loop runs over the list from getSnapshot, not the weak set, and follows the set's
        // iteration order; a WeakHashMap defines no order, so observers must not rely on being
        // called in registration order.
        for (LifecycleObserver<?> observer : CollectionUtils.getSnapshot(observers)) {
            observer.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleObserver<?> observer : CollectionUtils.getSnapshot(observers)) {
            observer.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleObserver<?> observer : CollectionUtils.getSnapshot(observers)) {
            observer.onDestroy();
        }
    }

    /**
     * Clears all observers.
     */
    public void clear() {
        observers.clear();
    }

    /**
     * Gets all observers.
     */
    public List<LifecycleObserver<?>> getObservers() {
        // Observers already reclaimed by the garbage collector are not in the result.
        return CollectionUtils.getSnapshot(observers);
    }

    /**
     * Adds an observer to be dispatched to.
     */
    public void addObserver(LifecycleObserver<?> observer) {
        // Backed by WeakHashMap keys: adding an observer already present (by equals) does nothing,
        // and the entry vanishes once nothing else strongly references the observer.
        observers.add(observer);
    }

    /**
     * Removes the observer.
     */
    public void removeObserver(LifecycleObserver<?> observer) {
        observers.remove(observer);
    }
}
