package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents a text entry field with a label and a value.
 * 
 * <pre>
 * &lt;field title="value">
 *     &lt;label>password:&lt;/label>
 * &lt;/field&gt;
 * </pre>
 */
public final class FieldComponent extends GuiComponent {
	/**
	 * Return the XML type name.
	 */
	public final String getTypeName() {
		return "field";
	}

	/**
	 * Create a new FIELD component from XML.
	 */
	public final GuiComponent createElement(XmlElement config)
			throws ExUnknownAction, ExUnknownComponent {
		return new FieldComponent(config);
	}

	/**
	 * Priority of a field.
	 */
	public final int getPriority() {
		// Lower than the default 9; used when @anchor is missing or not a known direction.
		return 5;
	}

	/**
	 * Constructor. Configure a field object from XML attributes.
	 */
	public FieldComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		// The parseChildren override below runs inside this call, so a field reads only action
		// children.
		super(element);

		if (element != null) {
			/** Label and value of the field. */
			String value;

			value = element.selectText("label");
			value = element.selectText("value");
		}
	}

	/**
	 * Check the children for an action and process them accordingly.
	 */
	protected final void parseChildren(final XmlElement element)
			throws ExUnknownAction {
		parseActions(element);
	}
}
