package app;

import arc.utils.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * ValueType that describes a value that holds types of <code>Date</code>.
 */
public final class DateType extends ValueType
{
    
    /**
     * Decides whether times are part of the value. It selects the description and format layout,
     * and isSameType compares it.
     */
    private boolean withTime = true;
    
    private static final String LONG_DESCRIPTION;
    
    private static final String DATE_DESCRIPTION;
    
    static {
        // This runs before the description strings below are assigned. Until the static block
        // finishes, description() returns null.
        new DateType();
        
        // epochText() is evaluated once, at class initialization. Later changes to LocaleHolder's
        // locale or to the default time zone do not alter this text.
        LONG_DESCRIPTION =
            "Date in the format 'DD-MMM-YYYY' or 'DD-MMM-YYYY HH:MM:SS' with a 24 hour clock. " + 
            "The time is optional. "  + 
            "Dates use the proleptic Gregorian and Julian calendar. " + 
            "Dates also support the symbolic values: " + 
            "['now' is current time, " + 
            "'today' is current date, " + 
            "'epoch' is the origin of time values (" + epochText() + ")]. " + 
            "Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: " + 
            "[sec,min,hour,day,week,month,year]";
            
        DATE_DESCRIPTION = 
            "Date in the format 'DD-MMM-YYYY'. "  + 
        "Dates use the proleptic Gregorian and Julian calendar. " + 
        "Dates also support the symbolic values: " + 
        "['now' is current time, " + 
        "'today' is current date, " + 
        "'epoch' is the origin of date values (" + formatDate(new Date(0)) + ")]. " + 
        "Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: " + 
        "[sec,min,hour,day,week,month,year]"; 
    
        // Loads the time zone data up front.
        TimeZone.getTimeZone("UTC");
    }
    
    @Override
	final public boolean isSameType (ValueType other)
    {
        // A name match guarantees that other is a DateType, so the cast below cannot fail.
        if(!super.isSameType(other)) return false;
        
        DateType d = (DateType)other;
        if(withTime != d.withTime) return false;
        
        return true;
    }

    /**
     * Convert the specified value to a <code>Date</code>. A value that
     * is already a Date is returned unchanged, otherwise its text is parsed
     * in the default time zone.
     * @param paramValue The value for the date.
     * @return The date for the specified value.
     * @throws ParseException If the text cannot be converted to a Date.
     */
  public final Object toDate (Object paramValue)
          throws ParseException
  {
      // A Date is returned as is. Other values go through toString, so null throws
      // NullPointerException.
      if(paramValue instanceof Date) return paramValue;
      String dateStr = paramValue.toString();
      return DateTime.parse(dateStr, TimeZone.getDefault(), withTime);
  }
    
    
  /** {@inheritDoc}
   */
  @Override
public final boolean accepts (String value)
  {
      // Null is rejected before toDate, which would otherwise throw on it.
      if (value == null) return false;

      Date date = null;
      try {
          date = (Date)toDate (value);
          if(date == null) return false;
          // If we want to constrain the date in some way then put it 
          // here - prior to return true.
          
          return true;
      } catch(Throwable t) {
          return false;
      }
  }
  
    
    /** {@inheritDoc}
     */
    @Override
	public final String parse (String text)
        throws ParseException    
    {
        // Null passes through.
        if (text == null) return text;
        
        // Symbolic words match in any case and resolve at call time. "now" keeps the time and
        // "today" drops it. Both use the default time zone and LocaleHolder's month names.
        if (text.equalsIgnoreCase ("now"))
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",LocaleHolder.getLocale());
            return df.format (new Date ());
        }

        if (text.equalsIgnoreCase ("today"))
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy",LocaleHolder.getLocale());
            return df.format (new Date ());
        }
        
        if (text.equalsIgnoreCase ("epoch"))
        {
            return epochText ();
        }
        
        // A null result means the text is not a relative expression.
        Date date = DateTime.parseRelative(text, null);
        
        if(date != null) {
            // Return this date as a string.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",LocaleHolder.getLocale());
            // The result always carries a time, even when withTime is false.
            return df.format (date);
        }
        
        // Unrecognized text is returned unchanged, so accepts() decides whether it is valid.
        return text;
    }
    
    /**
     * The epoch date value as text.
     * @return The epoch date value as text.
     */
    private static String epochText ()
    {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",LocaleHolder.getLocale());
        return df.format (new Date (0));
    }
    
    /**
     * Parse a string in the default time zone, returning the Date.
     * @param value The string to parse for the date.
     * @return the date value of the string.
     * @throws ParseException If the date cannot be parsed. 
     */
    public static Date parseDateTime (String value)
        throws ParseException
    {
        return DateTime.parse(value, TimeZone.getDefault());
    }
    
    /**
     * Parse a string in the default time zone, returning the Date.
     * @param value The string to parse for the date.
     * @return the date value of the string.
     * @throws ParseException If the date cannot be parsed. 
     */
    public static Date parseDateDefault (String value)
        throws ParseException
    {
        return DateTime.parse(value, TimeZone.getDefault());
    }
    
    
    @Override
	public final String description ()
    {
        if(withTime) {
            return LONG_DESCRIPTION;
        } else {
            return DATE_DESCRIPTION; 
        }
    }
    
    @Override
	public final int typeId ()
    {
        return 4;
    }
    
    /**
     * Return the name of this type "date".
     */
    @Override
	public final String typeName ()
    {
        return "date";
    }
    
    /**
     * Format the specified date as date-time text, for example
     * <code>01-Jan-1970 20:09:08</code>. 
     * If the date argument is null, null is returned. 
     * @param date The date to format.
     * @return The text form of the date argument.
     */
    public static String formatDateTime (Date date)
    {
        // Null in, null out.
        if(date == null) return null;
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss",LocaleHolder.getLocale());
        return fmt.format(date);
    }
    
    
    /**
     * Format the specified Date as date text, for example
     * <code>01-Jan-1970</code>.<p>
     * If the date argument is null, null is returned.
     * @param date The date to format.
     * @return The text form of the date argument.
     */
    public static String formatDate (Date date)
    {
        if(date == null) return null;
        SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.getLocale());
        return formatWith(fmt, date);
    }
    
    
    private static String formatWith(DateFormat fmt, Date date) 
    {
        if(date == null) return null;

        return fmt.format(date);
    }
    
    /**
     * Format this parameter value as text. Strings are returned unchanged,
     * display dates format themselves, and other dates are formatted with
     * or without the time depending on this type.
     */
    @Override
	public final String format (Object value)
    {
    	// Text passes through. Any other value must be a Date.
    	if(value instanceof String) return (String)value;
        Date date = (Date)value;
        // A DisplayDate uses its own withTime flag, not this type's, and uses LocaleHolder's
        // locale.
        if(date instanceof DisplayDate) {
            // Display dates format themselves.
            return date.toString();
        }
        
        if(withTime) {
            // These formatters use the JVM default locale rather than LocaleHolder's, so month
            // abbreviations can differ from parse() output.
            DateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            return fmt.format(date);
        } else {
            DateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy");
            return formatWith(fmt, date);
        }
    }
    
    @Override
	final public Class valueClass ()
    {
        return Date.class;
    }
    
}
