package app;

/**
 * ConstantType defines types that are fixed and non-null. Such types can
 * only hold a single value.
 */
public final class ConstantType extends ValueType
{
    /**
     * The value associated with this type. This value is the
     * text used for both the text format of the value and the internal format.
     */
    private String constantValue = null;
    
    public ConstantType (String value)
    {
    }

    /**
     * Determine if a Type is considered "fixed" where "fixed" is defined as
     * a type where all instances have an identical non-null value.
     * @return always true.
     */
    @Override
	final public boolean isFixed ()
    {
        return true;
    }
    
    
    @Override
	final public boolean isSameType (ValueType other)
    {
        // A name match guarantees that other is a ConstantType, so the cast below cannot fail.
        if(!super.isSameType(other)) return false;
        
        ConstantType c = (ConstantType)other;
        // Constant values compare case-sensitively.
        if(!constantValue.equals(c.constantValue)) return false;
        
        return true;
    }

    
    @Override
	final public int typeId ()
    {
        return 3;
    }
    
    @Override
	final public String typeName ()
    {
        return "constant";
    }
    
    @Override
	final public String description ()
    {
        return "constant value: " + constantValue;
    }
    
    @Override
	final public boolean accepts (String value)
    {
        if (value == null)
            return false;
        
        // Only an exact, case-sensitive match with the constant is accepted.
        return value.equals(constantValue);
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
        // Values are held as text only.
        return null;
    }

}
