package app;

import java.text.NumberFormat;

/**
 * Elapsed time split into days, hours, minutes, seconds and milliseconds.
 */
public final class ElapsedTime {
  /** Days elapsed. */
  public int days;

  /** Hours elapsed. */
  public int hours;

  /** Minutes elapsed. */
  public int minutes;

  /** Seconds elapsed. */
  public int seconds;

  /** Milliseconds elapsed. */
  private int millis;

  /**
   * Construct.
   * 
   * @param days days elapsed
   * @param hours hours elapsed
   * @param minutes minutes elapsed
   * @param seconds seconds elapsed
   * @param millis milliseconds elapsed
   */
  private ElapsedTime(final int days, final int hours, final int minutes,
      final int seconds, final int millis) {
    this.days= days;
    this.hours= hours;
    this.minutes= minutes;
    this.seconds= seconds;
    this.millis= millis;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String toString() {
    String s= "";

    // Days are shown only when nonzero.
    if (days > 0) {
      s+= this.days + " ";
    }

    NumberFormat nf= NumberFormat.getIntegerInstance();
    // Pads to two digits, so 5 becomes 05.
    nf.setMinimumIntegerDigits(2);
    s+= nf.format(hours);

    s+= ":";
    s+= nf.format(minutes);

    s+= ":";
    s+= nf.format(seconds);

    s+= ".";

    // Milliseconds pad to three digits, so 1 becomes 001.
    nf.setMinimumIntegerDigits(3);
    s+= nf.format(millis);

    return s;
  }

  /**
   * Construct an elapsed time from milliseconds.
   * 
   * @param totalMillis milliseconds elapsed
   * @return Elapsed time object
   */
  public final static ElapsedTime fromMillis(final long totalMillis) {
    // Example: 90,061,001 ms splits into 1 day, 1 h, 1 min, 1 s and 1 ms, shown as "1
    // 01:01:01.001".
    long totalRemaining= totalMillis;

    final int days= (int)(totalRemaining / (60L * 60L * 24L * 1000L));
    // The long constant makes this multiplication long, so large day counts do not overflow int.
    totalRemaining-= (days * (60L * 60L * 24L * 1000L));

    final int hours= (int)(totalRemaining / (60L * 60L * 1000L));
    totalRemaining-= (hours * (60L * 60L * 1000));

    final int minutes= (int)(totalRemaining / (60L * 1000L));
    totalRemaining-= (minutes * 60L * 1000L);

    final int seconds= (int)(totalRemaining / 1000L);
    totalRemaining-= (seconds * 1000L);

    // Java division truncates toward zero, so a negative input yields zero or negative fields.
    final int millis= (int)totalRemaining;

    return new ElapsedTime(days, hours, minutes, seconds, millis);
  }
}
