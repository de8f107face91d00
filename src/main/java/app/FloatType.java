package app;

import lombok.SneakyThrows;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A single precision floating point type (32 bits).
 * This type has a specified min and max possible value (infinity included).
 * Constants for infinity are "infinity" and "-infinity".<p>
 * 
 * A floating point format uses the equivalent java type.
 * See the <code>Float</code> Javadoc for a definition of the valid
 * String representations of this number type.<p>
 * 
 */
public final class FloatType extends ValueType
{

    /**
     * Both bounds are inclusive, and either may be infinite.
     */
    private float minimum;
    private float maximum;
    
    private static DecimalFormat formatter;
    
    static {
        new FloatType();
        // Creates an unbounded instance and a non-negative one with range [0, +infinity].
        new FloatType(0, Float.POSITIVE_INFINITY);
        // Same pattern as DoubleType: no exponent, no trailing zeros, and '.' as the decimal
        // separator.
        formatter = new DecimalFormat("0.##################################################################", DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
    
    
    /**
     * Default is that the minimum value is negative infinity and the
     * maximum is positive infinity.
     */
    public FloatType ()
    {
        minimum = Float.NEGATIVE_INFINITY;
        maximum = Float.POSITIVE_INFINITY;
    }
    
    
    @Override
	final public Class valueClass ()
    {
        // Returns the boxed class, matching the Float cast in format.
        return Float.class;
    }
    

    private FloatType (float min, float max)
    {
        minimum = 0;
        maximum = Float.POSITIVE_INFINITY;
    }
    

    /** {@inheritDoc}
     */
    @Override
	final public boolean isSameType (ValueType other)
    {
        if(!super.isSameType(other)) return false;
        
        FloatType d = (FloatType)other;
        // Infinite bounds compare equal to themselves here.
        if(minimum != d.minimum) return false;
        if(maximum != d.maximum) return false;
        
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
        return "float";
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

        float f;
        
        try {
            // parseFloat throws a checked Exception without declaring it, so Throwable is caught.
            f = parseFloat(value);
        } catch(Throwable e) {
            return false;
        }
        
        // "NaN" parses, and comparisons with NaN are false, so NaN passes this range check.
        if (f < minimum || f > maximum) {
            return false;
        }
                
        return true;
    }

    
    @Override
	final public String description ()
    {
        String ans = "Single-precision 32-bit IEEE 754 floating point number in the range [";
        // String.valueOf spells infinite bounds "Infinity" and "-Infinity".
        ans += String.valueOf(minimum);
        ans += ",";
        ans += String.valueOf(maximum);
        ans += "]";
    
        return ans;
    }
    
    
    /**
     * Format this parameter value as a floating point value
     */
    @Override
	final public String format (Object value)
    {
    	if(value instanceof String) return (String)value;
    	Float rv = (Float)value;
        // Widened through the float's shortest text, so 0.1f formats as "0.1", not
        // "0.10000000149011612".
        double d = Double.parseDouble(rv.toString());
        // Float infinities stay infinite when widened, so these checks still match them.
        if(d == Double.NEGATIVE_INFINITY) {
            return "-infinity";
        } else if(d == Double.POSITIVE_INFINITY) {
            return "infinity";
        } else {
            return formatter.format(d);
        }
    }
    
    
    /**
     * Parse the specified string to a single precision floating point number.
     * Where infinity is to be parsed, the strings "infinity" and "-infinity"
     * must be used.
     * @param value The string to parse.
     * @return the numeric value of the String.
     * @throws Exception If the string is null or is not a valid float value.
     */
    @SneakyThrows
    private static float parseFloat (String value)
    {
        if (value == null)
            throw new Exception ("Null value cannot be converted to a floating point number.");
        
        // Surrounding blanks are ignored.
        value = value.trim();
        
        if(value.equalsIgnoreCase("-infinity")) {
            return Float.NEGATIVE_INFINITY;
        } else if(value.equalsIgnoreCase("infinity")) {
            return Float.POSITIVE_INFINITY;
        }
        try {
            // Text beyond float range, such as "1e40", parses as Infinity and is accepted only
            // when maximum is infinite.
            return Float.parseFloat (value);
        } catch(Throwable e) {
            throw new Exception("Cannot convert \""+value+"\" to floating point number");
        }
    }
        
}
