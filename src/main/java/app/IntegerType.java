package app;

import lombok.SneakyThrows;

public final class IntegerType extends ValueType
{
    private int minimum;
    private int maximum;
    private int radix;
    
    
    static {
        // Creates instances for the full, non-negative, positive and negative ranges.
        new IntegerType();
        new IntegerType(0, Integer.MAX_VALUE);
        new IntegerType(1, Integer.MAX_VALUE);
        new IntegerType(Integer.MIN_VALUE, -1);
    }
    
    
    /**
     * Create a Default IntegerType with the full range of int 
     * (Integer.MIN_VALUE..Integer.MAX_VALUE).
     */
    public IntegerType ()
    {
        minimum = Integer.MIN_VALUE;
        maximum = Integer.MAX_VALUE;
        // radix only affects description and format. parseInteger always reads base 10.
        radix = 10;
    }
    

    /**
     * Create an IntegerType with the range 0..9 in base 10.
     * The arguments are not used.
     */
    public IntegerType (int first, int second, int third)
    {
        minimum = 0;
        maximum = 9;
        radix = 10;
    }   
    
    private IntegerType (int minimum, int maximum)
    {
        this.minimum = minimum;
        this.maximum = maximum;
        radix = 10;
    }

    @Override
	final public boolean isSameType (ValueType other)
    {
        if(!super.isSameType(other)) return false;
        IntegerType i = (IntegerType)other;
        if(minimum != i.minimum) return false;
        if(maximum != i.maximum) return false;
        if(radix != i.radix) return false;
        return true;
    }
    
    
    @Override
	final public int typeId ()
    {
        return 10;
    }
    
    @Override
	final public String typeName ()
    {
        return "integer";
    }
    
    
    /**
     * An integer value is allowed if it is within the range of the integer 
     * type. A null value is not allowed.
     */
    @Override
	final public boolean accepts (String value)
    {
        if (value == null)
            return false;

        int intValue;
        
        try {
            // parseInteger throws a checked Exception without declaring it, so Throwable is
            // caught.
            intValue = parseInteger (value);
        } catch(Throwable t) {
            return false;
        }
        
        // Both bounds are inclusive.
        if (intValue < minimum || intValue > maximum)
        {
            return false;
        }
        
        return true;
    }

   
    /** {@inheritDoc}
     */
    @Override
	final public String description ()
    {
        String ans = "Integer number (base " + radix + ") in the range [";
        ans += formatInteger(minimum, radix);
        ans += ",";
        ans += formatInteger(maximum, radix);
        ans += "]";
        
        return ans;
    }
    
    
    /**
     * Parse a String as an integer. The value may be a positive
     * or negative int value. 
     * @param s The string to parse for the int value.
     * @return The int value represented by the string.
     * @throws Exception If the String does not exist or is not a valid
     *            Integer value.
     */
    @SneakyThrows
    public static int parseInteger (String s)
    {
        if (s == null)
            throw new Exception ("Null value cannot be converted to an integer.");
        
        s = s.trim();
        // The words map to the int limits, and formatInteger maps those limits back. So
        // "2147483647" parses to Integer.MAX_VALUE and prints as "infinity".
        if(s.equalsIgnoreCase("-infinity")) {
            return Integer.MIN_VALUE;
        } else  if(s.equalsIgnoreCase("infinity")) {
            return Integer.MAX_VALUE;
        } else {
             // Integer.parseInt rejects overflow such as "2147483648", empty text and decimals,
             // and allows a leading "+".
             return Integer.parseInt (s);
        }
    }
   
    
 
    @Override
	final public String format (Object value)
    {
    	if(value instanceof String) return (String)value;

		// Any non-text value must be an Integer; null throws NullPointerException.
		Integer v = (Integer)value;
        int i = v.intValue();
        return formatInteger(i, radix);
    }
    
    
    /**
     * Format the specified integer for the specified radix. 
     * @param i The integer to format.
     * @param radix The radix of the int string.
     * @return The resulting formatted String.
     */
    private static String formatInteger (int i, int radix)
    {
        // The full-range type therefore describes itself as "[-infinity,infinity]".
        if(i == Integer.MIN_VALUE) {
            return "-infinity";
        } else if(i == Integer.MAX_VALUE) {
            return "infinity";
        } else {
            // Non-decimal digits are upper case.
            String ans = Integer.toString(i, radix);
            if(radix != 10) {
                // For example, 255 in radix 16 gives "FF".
                ans = ans.toUpperCase();
            }

            return ans.toString();
        }
    }
    
    @Override
	final public Class valueClass ()
    {
        return Integer.class;
    }
    
}
