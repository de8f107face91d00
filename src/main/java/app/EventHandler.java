package app;

/**
 * Handles component events. The event type is read from the
 * <code>@event</code> attribute: <code>click</code>, <code>entry</code> or
 * <code>exit</code>.
 */
public class EventHandler {

	/**
	 * Constructor that is called internally to initialize an event processor.
	 */
	public EventHandler(XmlElement element) {
		// A missing @event counts as click; values other than click, entry and exit raise no
		// error.
		final String event = element.selectText("@event");

		/** Recognized events: click (default), entry and exit */
		if ((event == null) || (event.equalsIgnoreCase("click"))
				|| (event.equalsIgnoreCase("entry"))) {
		} else if (event.equalsIgnoreCase("exit")) {
		}
	}

	public EventHandler() {
	}
}
