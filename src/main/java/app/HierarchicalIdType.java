/*
 * Value type for hierarchical identifiers. HierarchicalId.isValid decides acceptance, toString
 * gives the text form, and any type named "hierarchical-id" counts as the same type.
 */
package app;

import arc.dtype.HierarchicalId;

public final class HierarchicalIdType extends ValueType 
{
    
    static {
        // Builds one instance when the class is initialised and discards it.
        new HierarchicalIdType();
    }
    
    @Override
	final public boolean isSameType (ValueType other)
    {
        // There are no fields to compare, so the type-name check alone decides.
        if(!super.isSameType(other)) return false;

        return true;
    }
    
    @Override
	final public int typeId() {
        return 18;
    }
    
    @Override
	final public String typeName() {
        return "hierarchical-id";
    }
    
    @Override
	final public boolean accepts (String s) {
        return HierarchicalId.isValid(s);
    }
    
    @Override
	final public String description () {
        return "A hierarchical identifier of the form N.N.N - arbitrary depth";
    }
    
    @Override
	final public Class valueClass() {
        return HierarchicalId.class;
    }
    
    @Override
	final public String format (Object value)
    {
        return value.toString();
    }
    

}
