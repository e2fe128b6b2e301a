/*
 * Event that carries one boolean set through a chainable setter; toString appends it to the base
 * text.
 */
package app.event;

public class FlagEvent extends BaseEvent {

	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public FlagEvent setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}

	@Override
	public String toString() {
		return super.toString() + flag;
	}
}
