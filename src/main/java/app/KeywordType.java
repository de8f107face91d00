package app;

/**
 * ValueType that describes a keyword. A keyword is simply a text value
 * which is arbitrarily made up.
 */
public final class KeywordType extends ValueType
{

    private ValueSet keywords = null;
  
    static {
        new KeywordType();
    }
    
    @Override
	final public boolean isSameType (ValueType other)
    {
        // There are no fields compared, so every keyword type is the same type.
        if(!super.isSameType(other)) return false;
        return true;
    }
    
    @Override
	final public int typeId()
    {
        return 17;
    }
    
    @Override
	final public String typeName()
    {
        return "keyword";
    }

    
    /** {@inheritDoc}
     */
    @Override
    final public String description ()
    {
        return "a keyword";
    }
   
    
    /**
     * {@inheritDoc} 
     * A keyword is valid provided the string is not null.
     */
    @Override
    final public boolean accepts (String value)
    {
        if (value == null)
            return false;
      
        // Any non-null text is accepted, including the empty string.
        return true;
    }
    
    
    /**
     * Format this parameter as simple text.
     */
    @Override
    final public String format (Object value)
    {
        // Null throws NullPointerException.
        return value.toString();
    }
    
    @Override
	final public Class valueClass ()
    {
        return null;
    }
    
}
