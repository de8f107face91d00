/*
 * Returns the calling thread's override locale, or the JVM default locale when that thread has
 * none set.
 */
package app;

import java.util.Locale;

/**
 * Allows thread-dependent default Locale management.
 */
public final class LocaleHolder {
  private static ThreadLocal localeOverride = new ThreadLocal();

  public static Locale getLocale() {
    Locale locale = (Locale)LocaleHolder.localeOverride.get();

    if (locale == null) {
      locale = Locale.getDefault();
    }
    return locale;
  }
}
