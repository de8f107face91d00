/*
 * Holds a date and time as public fields and turns it into a Date through the default Calendar, so
 * the result follows the default time zone.
 */
package arc.platform;

import java.util.Calendar;
import java.util.Date;

public class DateTime
{
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;
	public int milliseconds;
	
	/*************************************************************************
	 * Converts the DateTime structure into a Java common, cross-platform java
	 * Date object.
	 */
	public Date date()
	{
		// The Calendar is lenient by default, so out-of-range fields roll over, e.g. day 32 of
		// January becomes February 1.
		final Calendar calendar = Calendar.getInstance();
		
		calendar.set(Calendar.YEAR        ,this.year        );
		// Calendar.MONTH is zero-based, so this field must hold 0 for January and 11 for December.
		calendar.set(Calendar.MONTH       ,this.month       );
		calendar.set(Calendar.DAY_OF_MONTH,this.day         );
		calendar.set(Calendar.HOUR_OF_DAY ,this.hour        );
		calendar.set(Calendar.MINUTE      ,this.minute      );
		calendar.set(Calendar.SECOND      ,this.second      );
		calendar.set(Calendar.MILLISECOND ,this.milliseconds);
		
		return calendar.getTime();
	}
	
}
