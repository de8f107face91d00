/*
 * Immutable holder pairing a name and its text value with an AWT Color, readable within the
 * package.
 */
package app;

import java.awt.Color;

public final class NamedColor {

	final String name;
	final String value;
	final Color color;

	public NamedColor(final String name, final String value, final Color color) {
		this.name = name;
		this.value = value;
		this.color = color;
	}

}
