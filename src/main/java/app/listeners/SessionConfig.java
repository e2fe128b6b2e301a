/*
 * Declares adding and removing two kinds of listener: EventDispatcher state listeners and
 * Subscriber2 event listeners.
 */
package app.listeners;

import app.dispatch.EventDispatcher;
import app.dispatch.Subscriber2;

public interface SessionConfig {

  void addStateListener(EventDispatcher stateListener);

  void removeStateListener(EventDispatcher stateListener);

  void addEventListener(Subscriber2 eventListener);

  void removeEventListener(Subscriber2 eventListener);
}
