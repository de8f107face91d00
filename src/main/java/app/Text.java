/*
 * Holds a static helper that returns its argument unchanged.
 */
package app;

public final class Text
{
   private static ConnectionListener logger = null;

   public static String identity(String s)
   {
      return s;
   }
}
