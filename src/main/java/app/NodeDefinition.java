/*
 * Holds what every node definition shares: name, value type, occurrence bounds and flags. The
 * value helpers delegate to ValueType, and a null type means the node carries no value. getPath is
 * left to subclasses, and equals compares those paths, so two definitions are equal exactly when
 * their paths match. equalsStructure compares the shape field by field.
 */
package app;

import java.text.ParseException;

public abstract class NodeDefinition
{
   NodeDefinition parent = null;
   String         name;
   ValueType      valueType;

   private String uri;
   private boolean  nillable;
   private boolean  abstractFlag;
   private String   defaultValue;
   
   int     minOccurs;
   int     maxOccurs;
   private boolean  unique;

   boolean  required;
   boolean  checkValue;

   private QualifiedKey qualifiedKey;

   public NodeDefinition(
      String    name,
      ValueType valueType,
      String    uri,
      int       minOccurs,
      int       maxOccurs)
   {
      this.name        = name;
      this.valueType   = valueType;
      this.uri         = uri;
      this.nillable    = false;
      this.abstractFlag    = false;
      this.defaultValue    = null;
      this.minOccurs   = minOccurs;
      this.maxOccurs   = maxOccurs;
      this.unique      = true;
      this.required    = true;
      this.checkValue  = true;
      this.qualifiedKey = null;
   }

   //=--------------------------------------------------------------------------=
   // CHECK STRUCTURE
   //
   public boolean equalsStructure(NodeDefinition f)
   {
      // Requires the same concrete class first, so definitions of different kinds never compare
      // structurally equal.
      if (getClass().equals(f.getClass()) == false)
         return false;

      if (name.equals(f.name) == false)
         return false;

      // Also compares uri null-safely, the occurrence bounds, unique and required. nillable,
      // abstractFlag and defaultValue take no part.
      if (valueType.isSameType(f.valueType) == false)
         return false;

      if (LoggingConsumer.equalsNullSafe(uri, f.uri) == false)
         return false;

      if (LoggingConsumer.equalsNullSafe(null, null) == false)
         return false;

      if (minOccurs != f.minOccurs)
         return false;

      if (maxOccurs != f.maxOccurs)
         return false;

      if (unique != f.unique)
         return false;

      if (required != f.required)
         return false;

      return true;
   }

   public boolean matchesName(NodeDefinition f)
   {
      // The comparison here is case-sensitive, while the lookups in ElementDefinition ignore case.
      if (name.equals(f.name) == false)
         return false;

      return true;
   }

   public abstract String getPath();

   //=--------------------------------------------------------------------------=
   // PRIMITIVE TYPE ASSIGNMENT/VALIDATION
   //

   public final String parseValue(String s)
      throws ParseException
   {
      // Without a value type the text is returned unchanged; otherwise the type produces the
      // parsed form.
      return valueType == null ? s : valueType.parse(s);
   }

   public String toString()
   {
      return name;
   }

   public boolean acceptsValue(String valueToCheck)
   {
      // With checkValue false every string passes without consulting the type.
      if (checkValue)
      {
         if (valueType.accepts(valueToCheck) == false)
            return false;
      }

      return true;
   }

   public final String describeValue()
   {
      // Yields "no value" for untyped definitions, and this text appears in validation messages.
      if (valueType == null)
         return "no value";

      return valueType.description();
   }

   public boolean equals(Object o)
   {
      // Equality is by getPath, so definitions are equal when their paths match.
      NodeDefinition f = (NodeDefinition)o;
      return getPath().equals(f.getPath());
   }
}
