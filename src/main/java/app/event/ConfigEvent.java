/*
 * Event that holds a TWS configuration set through a chainable setter; toString appends the config
 * text, or "null" when no config is set.
 */
package app.event;

import com.vivo.tws.bean.TwsConfig;

public class ConfigEvent extends BaseEvent {

	private TwsConfig config;

	public TwsConfig getConfig() {
		return config;
	}

	public ConfigEvent setConfig(TwsConfig config) {
		this.config = config;
		return this;
	}

	@Override
	public String toString() {
		return super.toString() + (config != null ? config.toString() : null);
	}
}
