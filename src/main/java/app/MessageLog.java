/*
 * Collects warning, error and fatal messages in the order they arrive, keeping a separate count
 * for each level. format joins every entry into one string, each shaped like "[1, ERROR]: at a/b:
 * bad value ". It builds the string in a buffer borrowed from BufferFactory. The entry list is
 * created lazily on the first add.
 */
package app;

import java.util.Vector;

public final class MessageLog
{
   int    warningCount = 0;
   int    errorCount   = 0;
   int    fatalCount   = 0;
   Vector entries      = null;

   public final void addWarning(String location, String message)
   {
      addEntry(new MessageEntry(MessageEntry.LEVEL_WARNING, location, message));
      warningCount++;
   }

   public final void addError(String location, String message)
   {
      addEntry(new MessageEntry(MessageEntry.LEVEL_ERROR, location, message));
      errorCount++;
   }

   public final void addFatal(String location, String message)
   {
      addEntry(new MessageEntry(MessageEntry.LEVEL_FATAL, location, message));
      fatalCount++;
   }

   public final String format()
   {
      // The three counters decide emptiness, so format returns null until some add method has run.
      // Numbering in the output is 1-based by position.
      int wc = this.warningCount;
      int ec = this.errorCount;
      int fc = this.fatalCount;

      // display nothing if everything is empty
      if ((wc == 0 && ec == 0 && fc == 0))
         return null;

      // The buffer is borrowed and handed back in finally even if appending throws. toString is
      // taken before release, so the returned string does not depend on the pooled buffer.
      CharBuffer buffer = BufferFactory.acquire();

      try
      {
         // add messages
         for (int i = 0; i < entries.size(); i++)
         {
            MessageEntry entry = (MessageEntry)entries.get(i);

            buffer.append("[");
            buffer.append(String.valueOf(i + 1));
            buffer.append(", ");

            switch(entry.level)
            {
               case MessageEntry.LEVEL_WARNING:
                  buffer.append("WARNING");
                  break;

               case MessageEntry.LEVEL_ERROR:
                  buffer.append("ERROR");
                  break;

               case MessageEntry.LEVEL_FATAL:
                  buffer.append("FATAL");
                  break;
            }

            buffer.append("]: ");

            // location
            if (entry.location != null)
            {
               buffer.append("at ");
               buffer.append(entry.location);
               buffer.append(": ");
            }

            // text
            buffer.append(entry.message);

            // Each entry ends with one space, so the result has a trailing space.
            buffer.append(" ");
         }

         return buffer.toString();
      }
      finally
      {
         BufferFactory.release(buffer);
      }
   }

   private void addEntry(MessageEntry entry)
   {
      // Created on first use; format only reads entries after a counter shows something was added.
      if (entries == null)
         entries = new Vector();

      entries.add(entry);
   }
}
