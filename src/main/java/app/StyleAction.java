/*
 * Event handler built from an XML element, whose constructor selects the element's style text.
 */
package app;

public final class StyleAction
	extends EventHandler {
	public StyleAction(final XmlElement element) {
		super(element);
		element.selectText("style");
	}
}
