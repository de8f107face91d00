/*
 * Wraps a Date with two precision flags and parses date text into Date values. compareTo lets an
 * earlier, partially known value compare equal to any later value inside a one-day or one-second
 * window. Parsing runs parse, then parseWith, which handles keywords, then relative 'origin
 * ±amount unit' text via parseRelative, and finally a dd-MMM-yyyy[ HH:mm:ss] pattern in the
 * LocaleHolder locale.
 */
package arc.utils;

import app.DateComparator;
import app.LocaleHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * <p>Represents a timestamp that's either precisely known (to the second),
 * or only partially known: just the date is known to be correct (and you
 * can assume it starts/ends at 00:00:00).
 * 
 */
public final class DateTime implements Comparable {
  
  private Date     date;
  /**
   * When false, compareTo widens this value into a one-day window, whatever secondKnown holds.
   */
  private boolean  dayKnown;
  /**
   * Only consulted when dayKnown is true; false widens the value by one second.
   */
  private boolean  secondKnown;
   
  public DateTime(Date date, boolean dayKnown, boolean secondKnown) {
    this.date = date;
    this.dayKnown = dayKnown;
    this.secondKnown = secondKnown;
  }

  /**
   * Equal or later dates return the plain Date result; only an earlier date is widened. With
   * dayKnown false, this 10-Jan 00:00 against 10-Jan 15:00 gives 0, since 11-Jan 00:00 is not
   * before it; exactly 11-Jan 00:00 still gives 0, and a second later gives -1.
   */
  public final int compareTo(Object o) {
    int cmp;
    
    // A partially known timestamp is treated as equal to a later one that still falls within its range.

    DateTime that = (DateTime) o;
    if ((cmp = date.compareTo(that.date)) >= 0)   { return cmp;  }
 
    if (! this.dayKnown) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.add(Calendar.DAY_OF_YEAR, 1);
      Date plusDay = cal.getTime();
      if (plusDay.compareTo(that.date) < 0) { return -1; } 
      else { return 0; }
    } else if (! this.secondKnown) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.add(Calendar.SECOND, 1);
      Date plusSecond = cal.getTime();
      if (plusSecond.compareTo(that.date) < 0) { return -1; } 
      else { return 0; }
    }

    return -1;
  }
  
  /**
   * Returns the held instance itself, so changing it changes this object.
   */
  public final Date getDate() {
    return date;
  }
  
  
  
  static {
    Pattern.compile("[0-9]{2}:[0-9]{2}:[0-9]{2}");
    new DateComparator();
  }


  public static Date parse(String dateString, TimeZone timezone) throws ParseException {
    return parse(dateString, timezone, true);
  }
  
  public static Date parse(String dateString, TimeZone timezone, boolean includeTime) throws ParseException {
    SimpleDateFormat sdf = includeTime ? 
                 new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.getLocale())
               : new SimpleDateFormat("dd-MMM-yyyy", LocaleHolder.getLocale());            
    
    // Make sure we pass the timezone to the formatter.
    if (timezone != null) sdf.setTimeZone(timezone);

    // Allow lenient parsing.
    sdf.setLenient(true);

    // The zone goes along as well, since the keyword and relative branches build their own
    // calendars and formats.
    return parseWith(sdf, dateString, timezone, includeTime);
  }
  
  public static Date parseWith(SimpleDateFormat sdf, String dateString, TimeZone timezone, boolean includeTime) 
          throws ParseException 
  {
    // Keywords match case-insensitively before any pattern parsing; epoch is new Date(0).
    if (dateString.equalsIgnoreCase("now")) return new Date();

    if (dateString.equalsIgnoreCase("today")) {
      // Midnight starting the current day in the given zone, else in the default zone.
      if (timezone == null) timezone = TimeZone.getDefault();
      Calendar c = Calendar.getInstance(timezone);
      c.setTime(new Date());
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MILLISECOND, 0);

      return c.getTime();
    }

    if (dateString.equalsIgnoreCase("epoch")) return new Date(0);

    // Support for relative dates, e.g. "01-Jan-2005 +10day"
    Date relative = parseRelative(dateString, timezone);
    // Null means the text is not a relative form: '01-Jan-2005' splits at its last '-' into period
    // '2005', which has no unit.
    if (relative != null) return relative;

    String fullString = dateString;

    // If we get just a datestring without a time, we'll set the time to 00:00:00.
    if (dateString.indexOf(' ') == -1) {
      // '01-Jan-2005' becomes '01-Jan-2005 00:00:00'; with includeTime false a space means a time
      // was given, and it is rejected at the space's offset.
      if (includeTime) fullString += " 00:00:00";
    } else if (! includeTime) throw new ParseException(
            "Unparseable date: '" + dateString + "': date only - unpexpected time specified.", 
            dateString.indexOf(' ')
            );

    // Now parse as a date.
    try {
      Date date = sdf.parse(fullString);
      if (date != null) return date;
    } catch (ParseException px) {
      // Quotes the caller's text, but the offset is from the padded string that was parsed.
      throw new ParseException("Unparseable date: '" + dateString + "'", px.getErrorOffset());
    }

    return null;
  }
  
  public static Date parseRelative(String dateString, TimeZone timezone) throws ParseException {
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleHolder.getLocale());            
    
    // Make sure we pass the timezone to the formatter.
    if (timezone != null) sdf.setTimeZone(timezone);

    // Allow lenient parsing.
    sdf.setLenient(true);

    return parseRelativeWith(sdf, dateString, timezone, true);
  }

  private static Date parseRelativeWith(SimpleDateFormat sdf, String dateString, TimeZone timezone, boolean includeTime) 
          throws ParseException {
    // The last '+' or '-' separates the origin date from the period.
    int plusIndex  = dateString.lastIndexOf('+');
    int minusIndex = dateString.lastIndexOf('-');

    if (plusIndex == -1 && minusIndex == -1) return null;
    
    String period;
    String date;
    
    boolean positive = true;
    int atIndex;
    
    // The rightmost sign wins: '01-Jan-2005 +10day' has '+' at 12 and its last '-' at 6, giving
    // date '01-Jan-2005' and period '10day'.
    if (plusIndex > minusIndex) {
      atIndex = plusIndex;
    } else {
      positive = false;
      atIndex = minusIndex;
    }
    
    date   = dateString.substring(0, atIndex).trim();
    period = dateString.substring(atIndex + 1).trim().toLowerCase();

    int calendarField = -1;
    int amount;

    // Units match by suffix on the lower-cased text and are cut off, '10day' leaving '10'; an
    // unknown unit or a non-integer amount returns null so plain parsing follows.
    if (period.endsWith("sec")) {
      calendarField = Calendar.SECOND;
      period = period.substring(0, period.length() - 3);
    } else if (period.endsWith("min")) {
      calendarField = Calendar.MINUTE;
      period = period.substring(0, period.length() - 3);
    } else if (period.endsWith("hour")) {
      calendarField = Calendar.HOUR;
      period = period.substring(0, period.length() - 4);
    } else if (period.endsWith("day")) {
      calendarField = Calendar.DAY_OF_YEAR;
      period = period.substring(0, period.length() - 3);
    } else if (period.endsWith("week")) {
      calendarField = Calendar.WEEK_OF_YEAR;
      period = period.substring(0, period.length() - 4);
    } else if (period.endsWith("month")) {
      calendarField = Calendar.MONTH;
      period = period.substring(0, period.length() - 5);
    } else if (period.endsWith("year")) {
      calendarField = Calendar.YEAR;
      period = period.substring(0, period.length() - 4);
    } else {
      return null;
    }

    try {
      amount = Integer.parseInt(period.trim());
    } catch (Throwable t) {
      return null;
    }
    
    // Going through parseWith lets the origin be a keyword ('today +1day') or another relative
    // form, each pass removing the last sign; a date-only origin starts at 00:00:00.
    Date origin = parseWith(sdf, date, timezone, true);
    if (origin == null) return null;

    Calendar cal = Calendar.getInstance();
    cal.setTime(origin);
    
    // Calendar.add clamps the day, so 31-Jan-2005 +1month gives 28-Feb-2005.
    if (positive) cal.add(calendarField, amount);
    else          cal.add(calendarField, -amount);

    return new Date(cal.getTimeInMillis());
  }
    
  

}
