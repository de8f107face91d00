/*
 * Event handler whose constructor reads the element's to text and its new flag, default false.
 */
package app;

public final class ToAction
	extends EventHandler {
	public ToAction(final XmlElement element) {
		super(element);
		element.selectText("to");
		element.selectBoolean("new", false);
	}
}
