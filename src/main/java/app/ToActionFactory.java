/*
 * Action factory that turns each XML element into a new ToAction.
 */
package app;

import arc.gui.toolkit.ActionFactory;

public final class ToActionFactory
	extends ActionFactory {
	@Override
	public final EventHandler createAction(
		final XmlElement element
	) {
		return new ToAction(element);
	}
}
