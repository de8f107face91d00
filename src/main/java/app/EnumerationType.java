/*
 * Value type whose legal texts are a list of enumeration entries, matched against each entry's
 * toString either exactly or ignoring case. The no-argument constructor gives an empty,
 * case-insensitive list. Two such types are the same only when both the case mode and the entry
 * arrays agree.
 */
package app;

import java.util.Arrays;

public final class EnumerationType extends ValueType
{
    private EnumValue[] values = null;
    private boolean caseSensitive = true;
    private ValueSet valueMatcher = null;
    
    
    /**
     * Construct an EnumerationType without values that matches
     * case-insensitively.
     */
    public EnumerationType ()
    {
        // No values: description() lists none and accepts() refuses every value.
        values = new EnumValue[0];
        caseSensitive = false;
    }
    
    @Override
	final public boolean isSameType (ValueType other)
    {
        // The base check compares type names ignoring case, and the cast below relies on it having
        // matched "enumeration".
        if(!super.isSameType(other)) return false;
        
        EnumerationType e = (EnumerationType)other;
        if(caseSensitive != e.caseSensitive) return false;
        
        // Arrays.equals pairs entries by position and uses equals. EnumValue does not override
        // equals, so entries match only when they are the same objects in the same order.
        if(!Arrays.equals(values, e.values)) return false;
        
        return true;
    }

    
    
    @Override
	public final int typeId ()
    {
        return 5;
    }
    
    @Override
	public final String typeName ()
    {
        return "enumeration";
    }

    @Override
	final public String description ()
    {
        String desc = "one of [";
        // The separator goes before every entry but the first. Entries a and b give "one of [a,
        // b]".
        for(int i=0; i < values.length; i++) {
            if(i != 0) desc += ", ";
            desc += values[i];
        }
        desc+="]";
            
        return desc;
    }
    
    @Override
	final public boolean accepts (String value)
    {
        if (value == null)
            return false;
        
        String key;
        for(int i=0; i < values.length; i++) {
            key = values[i].toString();
            if(caseSensitive) {
                if(key.equals(value)) {
                    return true;
                }
            } else {
                if(key.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    
    /**
     * Format this parameter as simple text.
     */
    @Override
	final public String format (Object value)
    {
        return value.toString();
    }
        
    @Override
	final public Class valueClass ()
    {
        return null;
    }

}
