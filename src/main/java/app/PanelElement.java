/*
 * GUI component for elements of type "panel", with priority 3; createElement returns a new
 * PanelElement for the given XML element rather than reusing this one, and construction passes on
 * unknown-action or unknown-component failures.
 */
package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;

public final class PanelElement
	extends GuiComponent {

	public PanelElement(final XmlElement element)
	throws
		ActionFactory.ExUnknownAction,
		ComponentFactory.ExUnknownComponent {
		super(element);
	}

	@Override
	public final String getTypeName() {
		return "panel";
	}

	@Override
	public final GuiComponent createElement(final XmlElement element)
		throws
			ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent {
		return new PanelElement(element);
	}

	@Override
	public final int getPriority() {
		return 3;
	}

}
