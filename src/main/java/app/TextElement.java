/*
 * GUI component for elements of type "text", with priority 5 against 3 for panel and shim; the
 * constructor reads the element's value only when an element is given, and createElement returns a
 * new TextElement per XML element.
 */
package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;

public final class TextElement
	extends GuiComponent {

	@Override
	public final String getTypeName() {
		return "text";
	}

	//construction...
	public TextElement(final XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent {
		super(element);
		if (element != null) {
			element.valueFor(null);
		}
	}

	//methods...
	@Override
	public final GuiComponent createElement(final XmlElement element)
		throws
			ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent {
		return new TextElement(element);
	}

	@Override
	public final int getPriority() {
		return 5;
	}

}
