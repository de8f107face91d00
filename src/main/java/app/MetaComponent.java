package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents a frame setup component. Its XML is not parsed.
 */
public final class MetaComponent extends Component2 {
	/**
	 * Constructor. For now just create the component and assign no children.
	 */
	public MetaComponent(final XmlElement caller)
			throws ExUnknownAction, ExUnknownComponent {
		// Passing null makes Component2 skip all attribute and child parsing and consume no ID.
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
	public final Component2 createElement(XmlElement config)
			throws ExUnknownAction, ExUnknownComponent {
		return new MetaComponent(config);
	}
}
