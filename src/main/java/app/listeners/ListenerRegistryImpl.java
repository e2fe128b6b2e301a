/*
 * Implements SessionConfig by forwarding each add and remove of state and event listeners to one
 * private ListenerSet, which holds them; clear empties that same set.
 */
package app.listeners;

import app.dispatch.EventDispatcher;
import app.dispatch.Subscriber2;

public final class ListenerRegistryImpl implements SessionConfig {

  /**
   * Owned by this registry alone, and every method below passes its argument to it unchanged.
   */
  private final ListenerSet delegate = new ListenerSet();

  @Override
  public void addStateListener(EventDispatcher stateListener) {
    delegate.addStateListener(stateListener);
  }

  @Override
  public void removeStateListener(EventDispatcher stateListener) {
    delegate.removeStateListener(stateListener);
  }

  @Override
  public void addEventListener(Subscriber2 eventListener) {
    delegate.addEventListener(eventListener);
  }

  @Override
  public void removeEventListener(Subscriber2 eventListener) {
    delegate.removeEventListener(eventListener);
  }

  public void clear() {
    delegate.clear();
  }
}
