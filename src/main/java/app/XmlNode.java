package app;

/**
 * The common aspects of any XML node. XmlElement or Attribute.
 */

public abstract class XmlNode {
	/**
	 * Returns the one-level up parent that spawned this one, or null if there is none.
	 */
	abstract public XmlElement getParent();

	/**
	 * For XmlElement this is the base name, without any prefix.
	 */
	public abstract String getName();

	/**
	 * XmlElement returns its formatted value, or null when it has none.
	 */
	public abstract String getValue();

	/**
	 * Attributes need to support a settable value.
	 */
	public abstract void setValue(String value);
}
