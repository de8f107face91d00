package app;

import java.text.ParseException;

/**
 * ValueType is the base class for extended <em>Data Types</em>. For example a
 * <code>DateType</code> is a value type that is used to define the 
 * characteristics of a <code>Date</code> value.<p>
 * 
 * A ValueType defines the contents and characteristics of a value. For
 * example, a data type could be used to describe a <code>String</code> 
 * consisting of 10 characters where each character must be a lower case
 * letter. 
 * 
 */
public abstract class ValueType 
{
    static
    {
        // Runs once, when ValueType is first initialized; a superclass initializes before its
        // subclasses, so this runs before any subclass static block.
        new ConfigRegistry();
    }

    
    /**
     * Determine whether a value type is the same as another value type.
     * Subclasses override this method to compare their fields.
     * @param other the other value type to compare with.
     * @return true if the other value type is the same as this one
     */
    public boolean isSameType (ValueType other)
    {
        // Type names match ignoring case, so "Date" equals "date". Subclasses call this first and
        // then cast other to their own class, so a name must belong to one class only; a null
        // other throws NullPointerException.
        if(!typeName().equalsIgnoreCase(other.typeName())) return false;
        
        return true;
    }
    
    
    /**
     * Identifier of the basic value.
     * @return the identifier of the basic value of this value.
     */
    public abstract int typeId ();
    /**
     * Compared ignoring case by isSameType, and used there to decide whether a cast is possible.
     */
    public abstract String typeName ();
    
    /**
     * Get the description of this ValueType - a short description.
     * The description is for display to end users.
     * @return A short description this ValueType. 
     */
    public abstract String description ();
    
    /**
     * Determine if this type accepts the specified text as a value of this type.
     * @param text The text to check.
     * @return true if the text is a legal value of this type and false otherwise.
     */
    public abstract boolean accepts (String text);
    
    /**
     * Return the value of this type from the specified text.
     * The default implementation returns the specified text unchanged.
     * @param text The text string from which to extract the value.
     * @return The specified argument.
     * @throws ParseException If the value is not valid for this type
     */
    public String parse (String text)
        throws ParseException    
    {
        // Null text is returned as null.
        return text;
    }
    
    /**
     * Turns a value into text. Implementations take an Object and cast it, so a value of the wrong
     * class throws ClassCastException.
     */
    public abstract String format (Object value);
    
    /**
     * Determine if a Type is considered "fixed" where "fixed" is defined as
     * a type where all instances have an identical non-null value.<p>
     * The default implementation of this method returns false.
     * @return true if all instances of this type have the identical non-NULL value.
     */
    public boolean isFixed ()
    {
        return false;
    }

    /**
     * Determine if this ValueType allows a NULL (missing) value.
     * The default method returns true.
     * @return false iff this ValueType does not allow the NULL value.
     */
    public boolean isNullable ()
    {
        // Subclasses that never hold a missing value override this.
        return true;
    }
    
    /**
     * Return the java class of objects of this type.
     * For example, the date value type returns <code>java.util.Date</code>.
     * If none of the java native classes fits the structure of this type's 
     * values, null must be returned.
     * @return Class the java class for this type. 
     */
    public abstract Class valueClass ();
    
}
