package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents a button read from XML. It reads the active style, the label and
 * an optional <code>image</code> child, and only actions as children.
 */
public final class ButtonComponent extends GuiComponent {

	/**
	 * Parse most attributes for the button, and then create the background
	 * image (if any).
	 */
	public ButtonComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		// GuiComponent's constructor calls the parseChildren override below before this body runs,
		// so only action children are read.
		super(element);

		if (element == null)
			return;

		element.selectText("style/active");

		/** button label */
		element.selectText("label");

		/** optional image definition */
		final XmlElement image = element.resolvePath("image", false);

		if (image == null)
			this.image = null;
		else {
			this.image = new ImageComponent(image);
			int imageWidth = this.image.width;
		}
	}

	/**
	 * Create a new button component from XML.
	 */
	public final GuiComponent createElement(XmlElement config)
			throws ExUnknownAction, ExUnknownComponent {
		// Builds a new instance from config; the receiver's own state is not used.
		return new ButtonComponent(config);
	}

	/**
	 * Return the XML type name.
	 */
	public final String getTypeName() {
		return "button";
	}

	/**
	 * Check the children for an action and process them accordingly.
	 */
	protected final void parseChildren(final XmlElement element)
			throws ExUnknownAction {
		parseActions(element);
	}

	/**
	 * Background image of the button, if any.
	 */
	private ImageComponent image;
}
