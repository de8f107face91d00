package app;

/**
 * Utility for XPath that makes storing information on a broken-out element easier.
 */
final class XPathStep {
	/**
	 * The step's element name with the predicate stripped. It may carry a prefix, in which case
	 * hasNamespace is set.
	 */
	public String name = null;

	/**
	 * When true, matching compares qualified names instead of base names.
	 */
	public boolean hasNamespace = false;

	/** True if the step has a predicate "[...]" to match the element to an attribute or index. */
	public boolean hasPredicate = false;

	/**
	 * For a predicate of Name='Value' (without a leading @), childName is set to "Name".
	 * Value is stored in attrValue.
	 */
	public String childName = null;

	/**
	 * Attribute name from a predicate of @Name='Value'.
	 */
	public String attrName = null;

	/**
	 * Value expected for the attribute or child.
	 * When evaluating, if this is not null, then the value must equal it in order to match.
	 */
	public String attrValue = null;

	/** 0 based index */
	public int index = -1;

	XPathStep() {
	}
}
