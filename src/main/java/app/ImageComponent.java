package app;

import arc.gui.toolkit.ActionFactory.ExUnknownAction;
import arc.gui.toolkit.ComponentFactory.ExUnknownComponent;

/**
 * Represents an image with a source and an optional rollover image.
 * 
 * <pre>
 * &lt;image title="outbox" source="Images.jpg" rollover="Images.jpg"/&gt;
 * </pre>
 */
public final class ImageComponent extends GuiComponent {
	/**
	 * Initialize image descriptor object.
	 * @param element
	 *            handoff XML element
	 */
	public ImageComponent(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		// Uses GuiComponent's default parseChildren, so any non-action child element becomes a
		// nested component.
		super(element);

		// A null element skips the source and rollover lookups.
		if (element == null)
			return;

		/** image source */
		source = element.selectText("@source");

		/** rollover image, if any */
		rollover = element.selectText("@rollover");
	}

	/**
	 * Create a new IMAGE component from XML.
	 * @param element
	 *            XML direct descriptor
	 * @return new GuiComponent subclass
	 */
	public final GuiComponent createElement(final XmlElement element)
			throws ExUnknownAction, ExUnknownComponent {
		return new ImageComponent(element);
	}

	/**
	 * Return the XML type name.
	 * @return "image"
	 */
	public final String getTypeName() {
		return "image";
	}

	/**
	 * Image source and rollover image from the XML, or null.
	 */
	String source, rollover;
}
