package app;

/**
 * Value type that contains a boolean value. Boolean values
 * are "true" for values of "yes" and "1", otherwise the value
 * is parsed as a Java boolean.<p>
 * 
 */
public final class BooleanType extends ValueType
{

    /**
     * Set in the static block and shared by every instance through the instance fields below.
     */
    private static String[] TRUE_WORDS;
    private static String[] FALSE_WORDS;

    /**
     * Holds the same array as TRUE_WORDS, not a copy.
     */
    private String[] trueWords = TRUE_WORDS;
    private String[] falseWords = FALSE_WORDS;
    
    static {
        TRUE_WORDS = new String[] {
            "yes",
            "true",
            "1"
        };
        
        FALSE_WORDS = new String[] {
            "no",
            "0",
            "false"
        };
        
        // Must stay after both arrays are assigned. An instance made earlier would copy null into
        // trueWords and falseWords, and accepts() would then throw.
        new BooleanType  ();
    }
    
    
    @Override
	public final int typeId ()
    {
        return 2;
    }
    
    @Override
	public final String typeName ()
    {
        return "boolean";
    }
    
    /**
     * Parse a String as an Boolean, assuming that False is returned in case of
     * error.
     * @param s The string to parse for the boolean value.
     * @return The boolean value represented by the string, or false if the
     * string cannot be parsed.
     */
    public static boolean parseBooleanOrFalse (String s)
    {
        return parseBoolean (s, false);
    }
    
    /**
     * Only null text gives errorReturn. Any other text that is not a true word gives false, so
     * "no", "0" and "maybe" all return false.
     */
    public static boolean parseBoolean (String text, boolean errorReturn)
    {
        if (text == null)
            return errorReturn;

        // "1" must match exactly, while "yes" matches in any case.
        if (text.equals ("1") || text.equalsIgnoreCase ("yes"))
            return true;
        
        // Boolean.valueOf is true only for "true", ignoring case.
        return Boolean.valueOf (text).booleanValue();
    }

    /**
     * Convert a boolean variable to the equivalent text string.
     * @param b The value to convert.
     * @return The boolean as "true" or "false" .
     */
    public static String toText (boolean b)
    {
       
        if (b)
        {
            return "true";
        }
        else
        {
            return "false";
        }
    }
    
    /**
     * Format this parameter as simple text.
     */
    @Override
	public final String format (Object value)
    {
    	// Text passes through unchanged. Anything else must be a Boolean; null throws
    	// NullPointerException.
    	if(value instanceof String) return (String)value;
    	Boolean bv = (Boolean)value;
        return toText (bv.booleanValue());
    }
    
    
    @Override
    final public boolean accepts (String s)
    {
        int i;
        
        // This only checks that the text is a known word, not whether it means true. Null matches
        // no word, so the method returns false.
        for (i = 0; i < trueWords.length; i++)
        {
            if (trueWords[i].equalsIgnoreCase (s))
                return true;
        }
        
        for (i = 0; i < falseWords.length; i++)
        {
            if (falseWords[i].equalsIgnoreCase (s))
                return true;
        }
        
        return false;
    }
    
    
    /**
     * Determine and return a descriptive string for this object. 
     * @return String
     */
    @Override
	public final String description ()
    {
        int i;
        
        // For the default words this builds "Boolean value where true is one of [yes,true,1] and
        // false is one of [no,0,false]".
        String ans = "Boolean value where true is one of [";
        
        for (i = 0; i < trueWords.length; i++)
        {
            if (i > 0)
                ans += ",";
        
            ans += trueWords[i];
        }
        
        ans += "] and false is one of [";
        
        for (i = 0; i < falseWords.length; i++)
        {
            if (i > 0)
                ans += ",";
        
            ans += falseWords[i];
        }
        
        ans += "]";
        
        return ans;
    }

    @Override
	public final Class valueClass ()
    {
        return Boolean.class;
    }
    
}
