/*
 * Event that pairs an earbud status with a type string, set together by a chainable setter; type
 * reads "NONE" until then, and toString needs status to be non-null.
 */
package app.event;

import com.vivo.tws.bean.EarbudStatus;

public class StatusEvent extends BaseEvent {

	private EarbudStatus status;
	private String type = "NONE";

	public EarbudStatus getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public StatusEvent setStatusAndType(EarbudStatus status, String type) {
		this.status = status;
		this.type = type;
		return this;
	}

	@Override
	public String toString() {
		return super.toString() + "\ntype=" + type + "\n" + status.toString();
	}
}
