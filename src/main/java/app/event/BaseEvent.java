/*
 * Common base for event objects; each event gets a protected tag that starts as "default".
 */
package app.event;

public class BaseEvent {

	protected String tag = "default";

}
