/*
 * GUI component for elements of type "window"; unlike panel, shim and text it does not override
 * getPriority, so GuiComponent supplies that value, and createElement returns a new WindowElement
 * per XML element.
 */
package app;

import arc.gui.toolkit.ActionFactory;
import arc.gui.toolkit.ComponentFactory;

public final class WindowElement
	extends GuiComponent {

	public WindowElement(final XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent {
		super(element);
	}

	@Override
	public final String getTypeName() {
		return "window";
	}

	@Override
	public final GuiComponent createElement(final XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent {
		return new WindowElement(element);
	}

}
