package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents a frame setup component. Its XML is not parsed.
 */
public final class MetaComponent extends GuiComponent {
	/**
	 * Constructor. For now just create the component and assign no children.
	 */
	public MetaComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		// Passing null makes GuiComponent skip all attribute and child parsing and consume no ID.
		super(null);
	}

	/**
	 * Return the XML type name.
	 */
	public final String getTypeName() {
		return "meta";
	}

	/**
	 * Create a new META component.
	 */
	public final GuiComponent createElement(XmlElement config)
			throws ExUnknownAction, ExUnknownComponent {
		return new MetaComponent(config);
	}
}
