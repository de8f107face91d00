package app;

import lombok.SneakyThrows;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A double precision floating point type (64 bits).
 * This type has a specified min and max possible value (infinity included).
 * Constants for infinity are "infinity" and "-infinity".<p>
 * 
 * A floating point format uses the equivalent java type.
 * See the <code>Double</code> Javadoc for a definition of the valid
 * String representations of this number type.<p>
 * 
 */
public final class DoubleType extends ValueType
{
    /**
     * Both bounds are inclusive, and either may be infinite.
     */
    private double minimum;
    private double maximum;
    private Constraint extraConstraint = null;
    
    private static DecimalFormat formatter;  
    
    static {
        // Creates an unbounded instance and a non-negative one with range [0, +infinity].
        new DoubleType();
        new DoubleType(0, Double.POSITIVE_INFINITY);
        // Assigned after the instances above; constructing them does not use it. The output has no
        // exponent, no grouping and no trailing zeros: 2.50 gives "2.5", 3.0 gives "3" and 1e20
        // gives "100000000000000000000". The decimal separator is always '.', as parseDouble reads.
        formatter = new DecimalFormat("0.##################################################################", DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
    
    
    /**
     * Default is that the minimum value is negative infinity and the
     * maximum is positive infinity.
     */
    public DoubleType ()
    {
        minimum = Double.NEGATIVE_INFINITY;
        maximum = Double.POSITIVE_INFINITY;
    }
    
    
    @Override
	final public Class valueClass ()
    {
        // Returns the primitive class, while format casts values to Double.
        return double.class;
    }
    
    
    private DoubleType (double min, double max)
    {
        minimum = 0;
        maximum = Double.POSITIVE_INFINITY;
    }
    

    /** {@inheritDoc}
     */
    @Override
	final public boolean isSameType (ValueType other)
    {
        if(!super.isSameType(other)) return false;
        
        DoubleType d = (DoubleType)other;
        // Infinite bounds compare equal to themselves here.
        if(minimum != d.minimum) return false;
        if(maximum != d.maximum) return false;
        // Two null constraints match, and a null constraint never matches a non-null one.
        // Otherwise isSame decides.
        if(extraConstraint == null ? (d.extraConstraint != null) : !(d.extraConstraint != null && extraConstraint.isSame(d.extraConstraint))) return false;
        return true;
    }

    
    @Override
	final public int typeId ()
    {
        return 8;
    }
    @Override
	final public String typeName ()
    {
        return "double";
    }
    
    /**
     * A real value is allowed if it is within the range of the property 
     * type. A null value is not allowed.
     */
    @Override
	final public boolean accepts (String value)
    {
        if (value == null)
            return false;

        double d;
        
        try {
            // parseDouble throws a checked Exception without declaring it, so Throwable is caught.
            d = parseDouble (value);
        } catch(Throwable e) {
            return false;
        }
        
        // "NaN" parses, and every comparison with NaN is false, so NaN passes this range check.
        if (d < minimum || d > maximum)
        {
            return false;
        }
                
        return true;
    }

    
    @Override
	final public String description ()
    {
        String ans = "A double-precision 64-bit IEEE 754 floating point number in the range [";
        // String.valueOf spells the bounds "Infinity" and "-Infinity", so the unbounded type reads
        // "[-Infinity,Infinity]".
        ans += String.valueOf(minimum);
        ans += ",";
        ans += String.valueOf(maximum);
        ans += "]";
    
        return ans;
    }
    
    
    /**
     * Format this parameter value as a double precision value
     */
    @Override
	final public String format (Object value)
    {
    	if(value instanceof String) return (String)value;
    	
    	// A Range formats itself.
    	if(value instanceof Range) return value.toString();
    	
    	Double rv = (Double)value;
        double d = rv.doubleValue();
        // Lowercase words are used so the text parses back through parseDouble.
        if(d == Double.NEGATIVE_INFINITY) {
            return "-infinity";
        } else if(d == Double.POSITIVE_INFINITY) {
            return "infinity";
        } else {
            return formatter.format(d);
        }
    }
    
    
    /**
     * Parse the specified string to a Double precision floating point number.
     * Where infinity is to be parsed, the strings "infinity" and "-infinity"
     * must be used.
     * @param value The string to parse.
     * @return the numeric value of the String.
     * @throws Exception If the string is null or is not a valid double value.
     */
    @SneakyThrows
    public static double parseDouble (String value)
    {
        // @SneakyThrows lets these checked Exceptions escape without a throws clause.
        if (value == null)
            throw new Exception ("Null value cannot be converted to a floating point number.");
        
        // Surrounding blanks are ignored, so " 1.5 " parses as 1.5.
        value = value.trim();
        
        if(value.equalsIgnoreCase("-infinity")) {
            return Double.NEGATIVE_INFINITY;
        } else if(value.equalsIgnoreCase("infinity")) {
            return Double.POSITIVE_INFINITY;
        }
        try {
            return Double.parseDouble (value);
        } catch(Throwable e) {
            // The original cause is dropped. The message quotes the trimmed text.
            throw new Exception("Cannot convert \""+value+"\" to double precision floating point number");
        }
    }
        
}
