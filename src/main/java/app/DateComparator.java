package app;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator that compares Date objects. Dates that are within 24 hours of
 * each other and fall on the same day of the year compare as equal.
 */
public final class DateComparator implements Comparator {
  /**
   * {@inheritDoc}
   */
  @Override
  public final int compare(final Object o1, final Object o2) {
    final Date date1 = (Date)o1;
    final Date date2 = (Date)o2;

    // Positive when date1 is later.
    long dateDelta = date1.getTime() - date2.getTime();

    // 86,400,000 milliseconds per day:
    if (Math.abs(dateDelta) <= 86400000L) {
      // Calendar.getInstance uses the default time zone, so day boundaries depend on it.
      final Calendar date1Calendar = Calendar.getInstance();
      date1Calendar.setTime(date1);

      final Calendar date2Calendar = Calendar.getInstance();
      date2Calendar.setTime(date2);

      while (true) {
        // Example: 10:00 and 23:00 on the same day compare equal. 23:00 and 01:00 the next day are
        // only 2 hours apart, yet they are still ordered by time.
        if (date1Calendar.get(Calendar.DAY_OF_YEAR) == date2Calendar.get(Calendar.DAY_OF_YEAR)) {
          return 0;
        }
        break;
      }
    }

    // Outside the 24-hour window, or on different days, the time difference decides the order.
    return Long.signum(dateDelta);
  }
}
