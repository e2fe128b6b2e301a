/*
 * Holds the current ConnectionState2 and two flags, handover and upgrading, each in its own atomic
 * holder so that callbacks on other threads see the latest value; a new instance starts
 * DISCONNECTED with both flags false.
 */
package connection;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import state.ConnectionState2;

class AtomicConnectionState {
  private final AtomicBoolean handover;
  private final AtomicBoolean upgrading;
  private final AtomicReference<ConnectionState2> state;

  AtomicConnectionState() {
    handover = new AtomicBoolean(false);
    upgrading = new AtomicBoolean(false);
    state = new AtomicReference<>(ConnectionState2.DISCONNECTED);
  }

  public ConnectionState2 getState() {
    return state.get();
  }

  public boolean isHandover() {
    return handover.get();
  }

  public boolean isUpgrading() {
    return upgrading.get();
  }

  public void setState(ConnectionState2 connectionState) {
    state.set(connectionState);
  }

  public void setHandover(boolean isHandover) {
    handover.set(isHandover);
  }

  public void setUpgrading(boolean isUpgrading) {
    upgrading.set(isUpgrading);
  }

  @Override
  public String toString() {
    // Each field is read separately, so the printed values are not one consistent snapshot if
    // another thread writes in between.
    return "AtomicConnectionState{" +
        "handover=" + handover.get() +
        ", upgrading=" + upgrading.get() +
        ", state=" + state.get() +
        '}';
  }
}
