/*
 * Pairs a name with an index as a key. Equality needs the same index and null-safely equal names,
 * and hashCode hashes the same two fields.
 */
package app;

import java.util.Objects;

public final class QualifiedKey
{
   private String name;
   int        index;

   public QualifiedKey(String name, int index)
   {
      this.name = name;
      this.index = index;
   }

   public final boolean equals(Object o)
   {
      QualifiedKey g = (QualifiedKey)o;

      if (index != g.index)
         return false;

      return LoggingConsumer.equalsNullSafe(name, g.name);
   }

   public final int hashCode()
   {
      return Objects.hash(name, index);
   }
}
