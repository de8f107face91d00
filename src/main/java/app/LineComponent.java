package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents a line element.
 */
public final class LineComponent extends GuiComponent {

	/**
	 * Constructor.
	 */
	public LineComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		super(element);
	}

	/**
	 * Return the XML type name.
	 */
	public final String getTypeName() {
		return "line";
	}

	/**
	 * Create a new LINE component from XML.
	 */
	public final GuiComponent createElement(XmlElement config)
			throws ExUnknownAction, ExUnknownComponent {
		return new LineComponent(config);
	}

	/**
	 * Return line type priority.
	 */
	public final int getPriority() {
		// Lower than field (5) and the default 9; used when @anchor is missing or not a known
		// direction.
		return 3;
	}
}
