/*
 * Event that carries an earbud attribute object and an enabled flag, both fixed when it is
 * constructed.
 */
package app.event;

import com.vivo.tws.bean.EarbudAttr;

public class AttrEvent extends BaseEvent {

	private boolean enabled = false;
	private EarbudAttr attr;

	public AttrEvent(boolean enabled, EarbudAttr attr) {
		this.enabled = enabled;
		this.attr = attr;
	}

	public EarbudAttr getAttr() {
		return attr;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
