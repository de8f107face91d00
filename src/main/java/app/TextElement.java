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
	public TextElement(final XmlElement selector) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent {
		super(selector);
		// A null element still reaches the base constructor. Its text is read only when the
		// element is present.
		if (selector != null) {
			selector.valueFor((ElementDefinition)null);
		}
	}

	//methods...
	@Override
	public final GuiComponent createElement(final XmlElement reader)
		throws
			ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent {
		return new TextElement(reader);
	}

	/**
	 * Priority 5, numerically above panel and shim at 3.
	 */
	@Override
	public final int getPriority() {
		return 5;
	}

}
