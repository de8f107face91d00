package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;

/**
 * Component for the "shim" type. createElement builds a new instance from the given XML element.
 */
public final class ShimElement
	extends GuiComponent {

	public ShimElement(final XmlElement selector)
	throws
		ActionFactory.ExUnknownAction,
		ComponentFactory.ExUnknownComponent {
		super(selector);
	}

	@Override
	public final String getTypeName() {
		return "shim";
	}

	@Override
	public final GuiComponent createElement(final XmlElement reader)
		throws
			ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent {
		return new ShimElement(reader);
	}

	/**
	 * Shares priority 3 with panel.
	 */
	@Override
	public final int getPriority() {
		return 3;
	}
}
