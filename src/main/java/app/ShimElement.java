/*
 * GUI component for elements of type "shim", with priority 3 like panel; createElement returns a
 * new ShimElement for each XML element, and construction passes on unknown-action or
 * unknown-component failures.
 */
package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;

public final class ShimElement
	extends GuiComponent {

	public ShimElement(final XmlElement element)
	throws
		ActionFactory.ExUnknownAction,
		ComponentFactory.ExUnknownComponent {
		super(element);
	}

	@Override
	public final String getTypeName() {
		return "shim";
	}

	@Override
	public final GuiComponent createElement(final XmlElement element)
		throws
			ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent {
		return new ShimElement(element);
	}

	@Override
	public final int getPriority() {
		return 3;
	}
}
