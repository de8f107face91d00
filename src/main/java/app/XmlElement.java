package app;

import arc.dtype.DataTypeFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.XPath;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * An XML element, a basic building block of the DOM.
 */

public final class XmlElement extends XmlNode {
	/**
	 * The base name of the element, e.g. "element" without namespace (e.g. "mfi:").
	 */
	public String name;

	/**
	 * The full name including any prefix. It equals name when there is no colon.
	 */
	public String qualifiedName;

	/**
	 * The value of this element.
	 */
	public Object value;

	/**
	 * The child element could be a collection of zero or more elements.
	 */
	public ArrayList children = null;

	/**
	 * The attributes of this element.
	 * The list could be of zero or more elements.
	 */
	public ArrayList attributes = null;

	/**
	 * The parent element; set when this element is linked into the tree as a child.
	 */
	private XmlElement parent = null;

	private boolean initialized;

	public XmlElement(String name) {
		setQualifiedName (name);
		this.value = null;
		initialized = false;
	}

	public XmlElement(String name, Object value) {
		setQualifiedName (name);
		this.value = value;
		initialized = false;
	}

	/**
	 * Deep-copies this XML element, complete with attributes and all children.
	 * <em>This method is recursive.</em>
	 */
	public final XmlElement deepCopy() {
		// The value is copied as its formatted string, so the copy always holds a String or null,
		// whatever type the source held.
		XmlElement copy = new XmlElement(qualifiedName, valueFor(null));
		if (attributes != null)
			for (Attribute attribute : (ArrayList<Attribute>) attributes)
				copy.addAttribute(new Attribute(attribute.name, attribute.getValue()));

		if (children != null)
			for (XmlElement child : (ArrayList<XmlElement>) children)
				copy.addChild(child.deepCopy());

		return copy;
	}

	@Override
	public final XmlElement getParent() {
		return parent;
	}

	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Returns a string that identifies the element; e.g. "mfu:blockKey" might return
	 * "mfu:blockKey". If the element has attribtues, returns a string like:
	 * "mfu:blockKey[id=1]".
	 */
	public final String describe() {
		// Example: "mfu:blockKey" with id=1 and type=x gives "mfu:blockKey[id=1, type=x]".
		String identifier = qualifiedName;
		if (attributes != null && attributes.size() > 0) {
			identifier += "[";
			for (int i = 0; i < attributes.size(); i++) {
				if (i > 0)
					identifier += ", ";
				Attribute a = (Attribute) attributes.get(i);
				identifier += a.qualifiedName + "=" + a.getValue();
			}

			identifier += "]";
		}

		return identifier;
	}

	@Override
	public final String getValue() {
		return valueFor(null);
	}

	/**
	 * The element's text, passed through the formatter when one is given.
	 */
	public final String getText(TextFormatter formatter) {
		return formatter == null ? getValue() : formatter.format(getValue());
	}

	/**
	 * A failing type formatter falls back to the generic conversion, so a bad definition does not
	 * stop output.
	 */
	public final String valueFor(ElementDefinition edef) {
		if (value == null)
			return null;
		if (edef == null)
			return DataTypeFactory.convertToString(value);
		else
			try {
				return edef.valueType.format(value);
			} catch (Throwable t) {
				return DataTypeFactory.convertToString(value);
			}
	}

	@Override
	public final String toString() {
		return serialize(null, true);
	}

	public final String serialize(ElementDefinition edef, boolean includeChildren) {
		// The pooled writer is returned in finally on every path. On failure the error is printed
		// and null returned.
		StringXmlWriter writer = WriterPool.acquire();
		try {
			writer.writeNode(this, null, includeChildren);
			return writer.getResult();
		} catch (Throwable t) {
			System.out.println("XML convert to string error: " + t.getMessage());
			t.printStackTrace();
			return null;
		} finally {
			WriterPool.release(writer);
		}
	}

	@Override
	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * Selects the first node found matching the given XPath.
	 */
	public final XmlNode selectNode(String expression) {
		XPath xpath = XPath.parse(expression);
		// An expression that yields no steps gives null rather than this element.
		if (xpath.steps == null)
			return null;
		else
			return xpath.findOrCreateNode(this, 0, false, null);
	}

	/**
	 * Returns the value of a node's first instance, matched using the given XPath expression.
	 */
	public final String selectText(String expression) {
		XmlNode node = selectNode(expression);
		if (node == null)
			return null;
		else
			return node.getValue();
	}

	@SneakyThrows
	public final boolean selectBoolean(String expression) {
		String value = selectText(expression);
		try {
			return BooleanType.parseBooleanOrFalse(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a boolean.");
		}
	}

	@SneakyThrows
	public final boolean selectBoolean(String expression, boolean defaultValue) {
		String value = selectText(expression);
		if (value == null)
			return defaultValue;

		try {
			return BooleanType.parseBoolean(value, defaultValue);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a boolean.");
		}
	}

	@SneakyThrows
	public final int selectInt(String expression, int defaultValue) {
		String value = selectText(expression);
		if (value == null)
			return defaultValue;

		try {
			return IntegerType.parseInteger(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not an integer.");
		}
	}

	@SneakyThrows
	public final long selectLong(String expression) {
		String value = selectText(expression);
		try {
			return LongType.parseLong(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a long integer.");
		}
	}

	@SneakyThrows
	public final long selectLong(String expression, long defaultValue) {
		String value = selectText(expression);
		if (value == null)
			return defaultValue;

		try {
			return LongType.parseLong(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a long integer.");
		}
	}

	@SneakyThrows
	public final double selectDouble(String expression) {
		String value = selectText(expression);
		try {
			return DoubleType.parseDouble(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a double-precision floating point number.");
		}
	}

	@SneakyThrows
	public final Date selectDate(String expression) {
		String value = selectText(expression);
		if (value == null)
			return null;

		try {
			return DateType.parseDateTime(value);
		} catch (Throwable t) {
			throw new Exception("XPath " + expression + " (value=" + value + ") is not a recognized date: " + t.getMessage());
		}
	}

	/**
	 * Selects all nodes matching the XPath, and returns a list of their non-null values.
	 */
	public final Collection selectValues(String expression) {
		boolean unique = false;
		XPath xpath = XPath.parse(expression);
		if (xpath.steps == null)
			return null;

		List nodes;
		if ((nodes = xpath.selectNodes(this, 0)) == null)
			return null;

		Collection values;
		if (unique)
			values = new TreeSet();
		else
			values = new ArrayList(nodes.size());

		// Values keep node order and duplicates. Nodes without a value are skipped.
		for (int i = 0; i < nodes.size(); i++) {
			XmlNode node = (XmlNode) nodes.get(i);
			if (node.getValue() != null)
				values.add(node.getValue());
		}

		return values;
	}

	/**
	 * Given a slash-delimited path, drills down into the tree and returns the final element.
	 * 
	 * @param path
	 *            Slash-separated path, e.g. "a/b/c".
	 * @param createIfNotFound
	 *            Whether the path should be created, if not found within the XML DOM.
	 * @return The element, or null if not found.
	 */
	public XmlElement resolvePath(String path, boolean createIfNotFound) throws XmlDoc.ExInvalidPathSyntax {
		int slash;
		String element, remainder;
		XPathStep step;

		path = XPath.normalize(path);

		slash = path.indexOf('/');
		// Splits at the first slash and resolves one step per recursive call. Example:
		// "a/b[@id='1']/c" gives element "a" and remainder "b[@id='1']/c".
		if (slash == -1) {
			element = path;
			remainder = null;
		} else {
			element = path.substring(0, slash);
			remainder = path.substring(slash + 1);
		}

		// check for predicate
		step = new XPathStep();
		step.name = element;
		// The accepted predicate forms are "[2]" (index), "[@n='v']" (attribute), "[c='v']"
		// (grandchild value) and "[.='v']" (own value).
		int bracket = step.name.indexOf("[");
		if (bracket != -1) {
			step.hasPredicate = true;
			if (!step.name.endsWith("]"))
				throw new XmlDoc.ExInvalidPathSyntax(element, "missing closing ]");

			String value = step.name.substring(bracket + 1, step.name.length() - 1);
			step.name = step.name.substring(0, bracket);

			// For a non-@ predicate, the parsed name moves to childName, so resolveStep compares a
			// grandchild's or the child's own value rather than an attribute.
			if (!value.startsWith("@")) {
				// check for subscript, and if found, set
				boolean allDigits = true;
				for (int i = 0; i < value.length(); i++)
					if (!Character.isDigit(value.charAt(i))) {
						allDigits = false;
						break;
					}

				if (allDigits)
					step.index = Integer.parseInt(value);
				else {
					parseAttributePredicate(step, value);

					// shuffle this to the childName field
					step.childName = step.attrName;
					step.attrName = null;
				}
			} else
				parseAttributePredicate(step, value.substring(1));
		}

		// Check for namespace - if found, we cannot match on base name only.
		if (step.name.indexOf(':') != -1)
			step.hasNamespace = true;

		XmlElement node = null;
		// "." stays on this element and never creates a child.
		if (element.equals(".")) {
			node = this;
		} else {
			if (children != null) {
				node = resolveStep(step, this);
			}

			// node not found; create it if requested and the step has no predicate
			if (node == null && createIfNotFound && !step.hasPredicate) {
				if (children == null)
					this.children = new ArrayList(1);

				node = new XmlElement(step.name);
				children.add(node);
				node.parent = this;
			}
		}

		if (node != null && remainder != null)
			node = node.resolvePath(remainder, createIfNotFound);

		return node;
	}

	// Returns the first child of the given parent that matches the step, or null.
	private XmlElement resolveStep(XPathStep step, XmlElement parent) {
		int ii, i;
		XmlElement node;

		ii = parent.children.size();

		if (step.name == null && step.index != -1) {
			if (step.index >= parent.children.size())
				return null;
			else
				return (XmlElement) parent.children.get(step.index);
		}

		ArrayList matchingChildren = null;
		boolean match;

		int index = 0;
		for (i = 0; i < ii; i++) {
			XmlElement child = (XmlElement) parent.children.get(i);

			// with an explicit namespace prefix compare qualified names, else base names
			if (step.hasNamespace) {
				// Names compare case-insensitively. With a prefix, "a:x" never matches "b:x".
				match = child.qualifiedName.equalsIgnoreCase(step.name);
			} else {
				match = child.name.equalsIgnoreCase(step.name);
			}

			if (match)
				if (step.attrName != null) {
					Attribute attr = child.getAttribute(step.attrName);
					if (attr == null)
						match = false;
					else
						match = (step.attrValue == null || attr.getValue().equals(step.attrValue)) ? true : false;
				} else if (step.childName != null) {
					// "[.='v']" compares the child's own formatted value. A child without a value
					// never matches it.
					if (step.childName.equals(".")) {
						if (step.attrValue != null)
							match = (child.valueFor(null) == null) ? false : child.valueFor(null).equals(step.attrValue);
					} else {
						// matches if any grandchild of that name (with the expected value) exists
						match = false;
						List grandchildren = child.children;
						if (grandchildren != null)
							for (int i2 = 0; i2 < grandchildren.size(); i2++) {
								XmlElement grandchild = (XmlElement) grandchildren.get(i2);
								if (grandchild.name.equalsIgnoreCase(step.childName))
									if (step.attrValue == null)
										match = true;
									else if (grandchild.valueFor(null) != null && grandchild.valueFor(null).equals(step.attrValue))
										match = true;
							}
					}
				} else if (step.index != -1 && step.index != index++)
					match = false;

			if (match) {
				if (matchingChildren == null)
					matchingChildren = new ArrayList(1);

				matchingChildren.add(child);
				// The first match ends the scan, so later siblings are never considered.
				if (matchingChildren.size() > 0)
					break;
			}
		}

		if (matchingChildren == null)
			node = null;
		else
			node = (XmlElement) matchingChildren.get(0);

		return node;
	}

	/**
	 * Returns the first child element; the subscript is not used.
	 * Throws if there are no children.
	 */
	public final XmlElement getChild(int subscript) {
		if (children == null)
			throw new ArrayIndexOutOfBoundsException(0);

		return (XmlElement) children.get(0);
	}

	/**
	 * Runs a full XPath query, and returns the result list.
	 */
	public final List selectNodes(String expression) {
		XPath xpath = XPath.parse(expression);
		if (xpath.steps == null)
			return null;

		return xpath.selectNodes(this, 0);
	}

	/**
	 * Returns the attribute of the given name within this element. Attribute matching is not
	 * case-sensitive.
	 */
	public final Attribute getAttribute(String name) {
		if (attributes == null)
			return null;

		boolean hasNamespace = name.indexOf(':') == -1 ? false : true;
		for (Attribute attribute : (ArrayList<Attribute>) attributes) {
			if (hasNamespace) {
				if (attribute.name.equalsIgnoreCase(name))
					return attribute;
			} else {
				if (attribute.qualifiedName.equalsIgnoreCase(name))
					return attribute;
			}
		}

		return null;
	}

	/**
	 * Links an child element into the tree.
	 */
	public final void addChild(XmlElement node) {
		if (node == null)
			return;

		if (children == null)
			children = new ArrayList(4);
		children.add(node);
		// Only the parent pointer moves. The node stays in any earlier parent's child list.
		node.parent = this;
	}

	public final void addChildren(Collection nodes) {
		if (nodes == null)
			return;

		if (children == null)
			children = new ArrayList(nodes.size());

		for (XmlElement child : (Collection<XmlElement>) nodes) {
			// A null entry in nodes throws NullPointerException here.
			child.parent = this;
			children.add(child);
		}
	}

	/**
	 * Adds all children of the given element, to this one.
	 * Returns silently if the given element or its children are null.
	 */
	public final void addChildrenOf(XmlElement parent) {
		if (parent == null)
			return;

		Collection children = parent.children;
		if (children == null)
			return;

		for (XmlElement child : (Collection<XmlElement>) children) {
			addChild(child);
		}
	}

	public final void addAttribute(Attribute attr) {
		if (attributes == null)
			attributes = new ArrayList(2);
		else if (getAttribute(attr.name) != null)
			throw new IllegalArgumentException("Attribute " + attr.qualifiedName + " has already been added to the element " + name);

		attributes.add(attr);
		attr.parent = this;
	}

	public final void removeAttribute(Attribute attr) {
		if (attributes == null)
			return;

		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			Attribute iAttr = (Attribute) iterator.next();
			if (attr.equals(iAttr)) {
				iterator.remove();
				// Clears the back-pointer so the removed attribute no longer refers to this
				// element.
				iAttr.parent = null;
				return;
			}
		}
	}

	/**
	 * Removes the first child with the same name and attributes as the given element, and returns
	 * true if one was removed.
	 */
	public final boolean removeChild(XmlElement element) {
		if (children == null)
			return false;

		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
			XmlElement child = (XmlElement) iterator.next();
			// Matches by name and attributes only, not identity, so an equal-looking child with
			// different value or children may be removed.
			if (element.sameElement(child)) {
				iterator.remove();
				child.parent = null;
				return true;
			}
		}

		return false;
	}

	// --------------------------------------------------------------------------------------------
	// Utility methods
	// --------------------------------------------------------------------------------------------

	/**
	 * Returns true if the given XML element is found to be same as this one.
	 * Same means it has the same namespace and base name, the same attributes and
	 * _recursively_ the same set of child elements.
	 * 
	 * @param element
	 *            The element to compare with.
	 * @return <code>true</code> or <code>false</code> based on, well, is it or not.
	 */
	@Override
	public final boolean equals(Object element) {
		// The argument must be an XmlElement. Another type throws ClassCastException and null
		// throws NullPointerException.
		XmlElement other = (XmlElement) element;

		if (!sameElement(other))
			return false;
		// The root's own value is not compared. Only descendants' values are, inside equalsTree.
		return equalsTree(other, true);
	}

	/** Checks that the given element has the same qualified name and attribute values as this one. */
	private boolean sameElement(XmlElement other) {
		if (!qualifiedName.equalsIgnoreCase(other.qualifiedName))
			return false;

		if (other.attributes == null)
			return attributes == null;
		else if (attributes == null)
			return false;
		else if (attributes.size() != other.attributes.size())
			return false;

		// The merge-control attribute is skipped here, so its value does not affect matching. It
		// still counts in the size comparison above.
		for (Attribute oa : (ArrayList<Attribute>) other.attributes) {
			if (oa.qualifiedName.equalsIgnoreCase("mf-merge-control"))
				continue;

			Attribute ia;
			if ((ia = getAttribute(oa.qualifiedName)) == null)
				return false;

			String v1 = oa.getValue();
			String v2 = ia.getValue();

			if (!LoggingConsumer.equalsNullSafe(v1, v2)) {
				return false;
			}
		}

		return true;
	}

	/** Same element, with the same children. */
	private boolean equalsTree(XmlElement other, boolean ignoreContent) {
		if (children == null)
			return other.children == null;
		else if (other.children == null)
			return false;
		else if (children.size() != other.children.size())
			return false;

		List c = children;
		List oc = other.children;

		for (int i = 0; i < c.size(); i++) {
			XmlElement ic = (XmlElement) c.get(i);
			XmlElement oic = (XmlElement) oc.get(i);

			String oicName = oic.name;

			// child names must match, ignoring case
			if (!ic.getName().equalsIgnoreCase(oicName))
				return false;

			List ia = ic.attributes;
			List oa = oic.attributes;

			if (ic.attributes == null) {
				if (oic.attributes != null)
					return false;
			} else if (oic.attributes == null)
				return false;
			else {
				if (ia.size() != oa.size())
					return false;
				// Attributes are compared pairwise in list order, unlike sameElement, which looks
				// them up by name.
				for (int ii = 0; ii < ia.size(); ii++)
					if (!((Attribute) ia.get(ii)).equals(oa.get(ii)))
						return false;
			}

			// now verify the values match
			String v1 = ic.valueFor(null);
			String v2 = oic.valueFor(null);

			if (!LoggingConsumer.equalsNullSafe(v1, v2)) {
				return false;
			}

			// finally, on to the grandchildren
			if (!ic.equalsTree(oic, true))
				return false;
		}

		return true;
	}

	/**
	 * Merges the given element into this one. The value is overwritten, and then children are added.
	 * If matching children are found in both here and there, then the merge operation is performed
	 * recursively down those branches.
	 */
	public final void mergeFrom(XmlElement what) {
		if (what == null)
			return;

		// transfer value
		this.value = what.valueFor(null);

		if (what.children == null)
			return;

		if (this.children == null) {
			for (Iterator i = what.children.iterator(); i.hasNext();)
				addChild((XmlElement) i.next());
		} else {
			// The snapshot h lets each local child absorb at most one remote child. Children
			// appended by addChild during this loop are not in h, so later remote children are
			// never matched against them.
			Vector h = new Vector(this.children);

			// at this point, 'h' contains all our children, and other.children contains the remote
			// children
			for (XmlElement rc : (ArrayList<XmlElement>) what.children) {
				boolean matched = false;

				// try to find a match
				for (int i = 0; i < h.size(); i++) {
					XmlElement lc;
					if ((lc = (XmlElement) h.get(i)) != null)
						if (lc.sameElement(rc)) {
							lc.mergeFrom(rc);
							// The slot is set to null rather than removed, so indexes stay stable
							// and two equal remote children cannot merge into the same local
							// child.
							h.set(i, null);
							matched = true;
							break;
						}
				}

				// An unmatched remote child is linked as-is, not copied. addChild points its
				// parent at this element while it is still listed among what's children.
				if (!matched)
					this.addChild(rc);
			}
		}
	}

	/**
	 * Merges the given element into this one. The value is overwritten, and then children are added.
	 * Only children with merge mode 1 (the default) are matched against existing children, and then
	 * merged recursively; all others are added.
	 */
	public final void mergeByMode(XmlElement what) {
		if (what == null)
			return;

		// transfer value
		this.value = what.valueFor(null);

		if (what.children == null)
			return;

		if (this.children == null) {
			for (Iterator i = what.children.iterator(); i.hasNext();)
				addChild((XmlElement) i.next());
		} else {
			Vector h = new Vector(this.children);

			// at this point, 'h' contains all our children, and other.children contains the remote
			// children
			for (XmlElement rc : (ArrayList<XmlElement>) what.children) {
				boolean matched = false;

				int mode = rc.getMergeMode();

				// Only mode 1 children are matched against existing ones. Mode 2 ("add") always
				// appends, even when an equal sibling already exists.
				if (mode == 1)
					// try to find a match
					for (int i = 0; i < h.size(); i++) {
						XmlElement lc;
						if ((lc = (XmlElement) h.get(i)) != null)
							if (lc.sameElement(rc)) {
								lc.mergeByMode(rc);
								h.set(i, null);
								matched = true;
								break;
							}
					}

				if (!matched) {
					this.addChild(rc);
				}
			}

		}

	}

	/**
	 * Returns the merge mode for the element, as specified by the mf-merge-control attribute.
	 * 
	 * @return 2 for "add", 3 for "replace", otherwise 1
	 */
	public final int getMergeMode() {
		Attribute mergeControl;

		// A missing attribute or any other value leaves mode 1.
		int mode = 1;
		if ((mergeControl = getAttribute("mf-merge-control")) != null)
			if (mergeControl.getValue().equalsIgnoreCase("add"))
				mode = 2;
			else if (mergeControl.getValue().equalsIgnoreCase("replace"))
				mode = 3;
			else
				;

		return mode;
	}

	/**
	 * Removes the merge-control attribute from this element and every descendant.
	 */
	public final void stripMergeControl() {
		Attribute mergeControl = getAttribute("mf-merge-control");
		if (mergeControl != null) {
			this.removeAttribute(mergeControl);
		}

		if (children == null)
			return;

		// now scan through subsequent nodes
		for (Iterator i = children.iterator(); i.hasNext();) {
			((XmlElement) i.next()).stripMergeControl();
		}

	}

	/**
	 * Splits at the first colon. Example: "mfu:blockKey" gives name "blockKey" and qualifiedName
	 * "mfu:blockKey". A null name throws NullPointerException.
	 */
	public final void setQualifiedName(String name) {
		int colon;

		if ((colon = name.indexOf(':')) == -1) {
			this.name = name;
			this.qualifiedName = name;
		} else {
			this.name = name.substring(colon + 1);
			this.qualifiedName = name;
		}
	}

	// ---------------------------------------------------------------------------------
	// Local static methods
	// ---------------------------------------------------------------------------------

	private static void parseAttributePredicate(XPathStep step, String value) throws XmlDoc.ExInvalidPathSyntax {
		int equals;

		equals = value.indexOf('=');
		if (equals == -1)
			throw new XmlDoc.ExInvalidPathSyntax(value, "missing equality (=). Expected name='value'");

		// Splits at the first '=', so the value may itself contain '='. Example: "k='a=b'" gives
		// attrName "k" and, after unquoting, attrValue "a=b".
		step.attrName = value.substring(0, equals);
		step.attrValue = value.substring(equals + 1);

		// The value must be wrapped in single quotes. Example: "id='7'" becomes attrName "id",
		// attrValue "7".
		if (step.attrValue.startsWith("'") && step.attrValue.endsWith("'")) {
			if (step.attrValue.length() > 2)
				step.attrValue = step.attrValue.substring(1, step.attrValue.length() - 1);
		} else
			throw new XmlDoc.ExInvalidPathSyntax(value, "value is not quoted. Expected name='value'");
	}
}
