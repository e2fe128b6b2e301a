/*
 * Event that carries a connection state given at construction, which always replaces the
 * DISCONNECTED initializer; toString prints only the state.
 */
package app.event;

import state.ConnectionState2;

public class StateEvent extends BaseEvent {

	private ConnectionState2 state = ConnectionState2.DISCONNECTED;

	public StateEvent(ConnectionState2 state) {
		this.state = state;
	}

	public ConnectionState2 getState() {
		return state;
	}

	@Override
	public String toString() {
		return "state=" + state;
	}

}
