package app;

/**
 * An attribute of an XmlElement. Both names hold the full name as given, e.g. "xmlns:x".
 */

public final class Attribute extends XmlNode {
	public String name;

	public String qualifiedName;

	public String value;

	/**
	 * The element this attribute was added to.
	 */
	XmlElement parent = null;

	public Attribute(String name, String value) {
		this.name = name;
		this.qualifiedName = name;
		this.value = value;
	}

	@Override
	public final XmlElement getParent() {
		return parent;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getValue() {
		return value;
	}

	@Override
	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * Same name, ignoring case, and the same value.
	 */
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Attribute))
			return false;
		Attribute other = (Attribute) o;
		return name.equalsIgnoreCase(other.name) && LoggingConsumer.equalsNullSafe(value, other.value);
	}

	@Override
	public final int hashCode() {
		return name.toLowerCase().hashCode();
	}
}
