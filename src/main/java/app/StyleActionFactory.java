/*
 * Action factory that turns each XML element into a new StyleAction.
 */
package app;

import arc.gui.toolkit.ActionFactory;

public final class StyleActionFactory
	extends ActionFactory {
	@Override
	public final EventHandler createAction(final XmlElement element) {
		return new StyleAction(element);
	}
}
