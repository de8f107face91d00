/*
 * Records one logged message: its severity level, an optional location and the message text.
 */
package app;

public final class MessageEntry
{
   static final int LEVEL_WARNING = 1;
   static final int LEVEL_ERROR   = 2;
   static final int LEVEL_FATAL   = 3;

   int    level;
   String location;
   String message;

   public MessageEntry(int level, String location, String message)
   {
      this.level      = level;
      this.location   = location;
      this.message    = message;
   }
}
