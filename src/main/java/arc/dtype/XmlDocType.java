package arc.dtype;

import app.ValueType;

/**
 * The type of a node that holds a document (its children) rather than a value.
 */
public final class XmlDocType extends ValueType
{
    public static final XmlDocType INSTANCE = new XmlDocType();

    @Override
    final public int typeId() {
        return 13;
    }

    @Override
    final public String typeName() {
        return "document";
    }

    @Override
    final public String description() {
        return "An XML document";
    }

    @Override
    final public boolean accepts(String s) {
        return s == null || s.length() == 0;
    }

    @Override
    final public String format(Object value) {
        return value.toString();
    }

    @Override
    final public Class valueClass() {
        return null;
    }
}
