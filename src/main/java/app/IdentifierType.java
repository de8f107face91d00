package app;

/**
 * ValueType that describes an identifier. An identifier starts with a letter
 * or '_' followed by letters, digits, '_', '-' or '.', optionally with a
 * namespace separated by ':'.
 */
public final class IdentifierType extends ValueType 
{
    
    private boolean allowNamespace;
    private int minLength;
    private int maxLength;
    /**
     * Characters listed here are allowed at any position, including the first.
     */
    private char[] extraChars;
        
    static {
        new IdentifierType();
        // This chains to (true, 1, Integer.MAX_VALUE): a namespace is allowed and there is no
        // length limit.
        new IdentifierType(true, Integer.MAX_VALUE);
    }
    
    
    /**
     * Create an IdentifierType with the specified constraints. No extra
     * characters are kept.
     * @param allowNamespace Set to true to allow a namespace component of the value. In this
     *        case, ':' must be used to separate the namespace from the name (mandatory).
     * @param minLength The minimum length (number of characters) for any value.
     * @param maxLength The maximum length (number of characters) for any value.
     * @param extraChars An array of characters
     */
    private IdentifierType (boolean allowNamespace, int minLength, int maxLength, char[] extraChars)
    {   
        this.allowNamespace = allowNamespace;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.extraChars = null;
    }
    
    /**
     * Identifier without namespace, minimum length 1, unlimited maximum
     * length and no extra characters.
     */
    public IdentifierType ()
    {    
        // allowNamespace keeps its default of false.
        minLength = 1;
        maxLength = Integer.MAX_VALUE;
        extraChars = null;
    }
    
    /**
     * Identifier with namespace, minimum length 1 and unlimited maximum length.
     */
    private IdentifierType(boolean allowNamespace, int maxLength) {
        this(true, 1, Integer.MAX_VALUE);
    }

    /**
     * Create an IdentifierType with a minimum length of 1. No extra characters
     * are allowed in this variation.
     * @param allowNamespace Set to true to allow a namespace component of the value. In this
     *        case, ':' must be used to separate the namespace from the name (mandatory).
     * @param minLength Not used.
     * @param maxLength The maximum length (number of characters) for any value.
     */
    private IdentifierType(boolean allowNamespace, int minLength, int maxLength) {
        this(allowNamespace, 1, maxLength, null);
    }
    
  
    /** {@inheritDoc}
     */
    @Override
    final public boolean isSameType (ValueType other)
    {
        if(!super.isSameType(other)) return false;
        
        IdentifierType d = (IdentifierType)other;
        // Every constraint must match for two identifier types to be the same.
        if(allowNamespace != d.allowNamespace) return false;
        if(minLength != d.minLength) return false;
        if(maxLength != d.maxLength) return false;
        if(!LoggingConsumer.equalsNullSafe(extraChars, d.extraChars)) return false;
        return true;
    }
    
    /**
     * Format this parameter as simple text.
     */
    @Override
    final public String format (Object value)
    {
        return value.toString();
    }
    
   
    @Override
    final public int typeId ()
    {
        return 9;
    }

    @Override
    final public String typeName ()
    {
        return "identifier";
    }
    
  
    /** {@inheritDoc}
     */
    @Override
    final public boolean accepts (String text)
    {
        // Empty text has no first character to check, so it is accepted. Length limits are not
        // checked here.
        if (text == null)
            return false;
     
        boolean namespaceFound = false;
        
        for (int i = 0; i < text.length (); i++)
        {
            char c = text.charAt (i);
            
            // Always constrain the first character in the identifier.
            if (i == 0)
            {          
                // Character.isLetter accepts any Unicode letter, so "é1" passes this check.
                if (!Character.isLetter (c)
                    && c != '_' 
                    && (extraChars == null || !inList (extraChars, c)))
                    return false;

            }
            else if (c == ':')
            {
                               
                if(!allowNamespace) {
                    // That character is only allowed if a namespace is allowed.
                    return false;
                }
                
                if(namespaceFound) {
                    // More than one namespace delimiter indicates that the value is illegal.
                    return false;
                }
                
                // A character right after ':' uses the general rule below, so "ns:1x" is accepted.
                namespaceFound = true;
            }
            else {
                char d = text.charAt(i);
                // Letters and digits are taken from all of Unicode, not only ASCII.
                if(!Character.isLetterOrDigit (d)
                    && d != '_'
                    && d != '-'
                    && d != '.'
                    && (extraChars == null || !inList (extraChars, d)))
                    return false;
            }
        }
        
        return true;
    }
    
    
    /**
     * A linear scan; a null list contains nothing.
     */
    private boolean inList (char[] list, char c)
    {
        if(list != null) {
            int n = list.length;
            for(int i=0; i < n; i++) {
                if(list[i] == c) return true;
            }
        }
        
        return false;
    }
    
    
    /** {@inheritDoc}
     */
    @Override
    final public String description ()
    {
        String ans;
        if (allowNamespace) {
            ans = "a namespace qualfied identifier - namespace separated by ':' is optional (e.g. ns:id)";
        } else {
            ans = "an identifier";
        }
        
        // Integer.MAX_VALUE means unlimited, and no length is shown. Otherwise the limit appears,
        // for example "(up to 64 characters)".
        if(maxLength == Integer.MAX_VALUE) {
            ans = ans + 
                " that can include the following characters: " + 
                    "[a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
                    
        } else {
            ans = ans + 
                " (up to "+maxLength+" characters) that can include the following characters: " + 
                    "[a-z,A-Z,_] followed by any number of [a-z,A-Z,0-9,_,-,.]";
        }
              
        return ans;
    }
        
    @Override
    final public Class valueClass ()
    {
        return null;
    }
    
}
