/*
 * Event that pairs earbud settings with a type string, set together by a chainable setter; type
 * reads "NONE" until then, and toString needs settings to be non-null.
 */
package app.event;

import com.vivo.tws.bean.EarbudSettings;

public class SettingsEvent extends BaseEvent {

	private EarbudSettings settings;
	private String type = "NONE";

	public EarbudSettings getSettings() {
		return settings;
	}

	public String getType() {
		return type;
	}

	public SettingsEvent setSettingsAndType(EarbudSettings settings, String type) {
		this.settings = settings;
		this.type = type;
		return this;
	}

	@Override
	public String toString() {
		return super.toString() + "\ntype="+type+"\n" + settings.toString();
	}
}
