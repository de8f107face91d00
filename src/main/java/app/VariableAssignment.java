package app;

/*
 * Represents the left hand side of a variable assignment. Typically, this is of the form
 *      variable       - the name of the variable and no index.
 *      variable[..]   - the name of the variable and an index.
 */
public final class VariableAssignment {
    public String name;
    public String index;
    public String value;
    
    /**
     * Return a string representation of the variable for debugging etc.
     */
    public final String toString(){
        // For example, name "a", index "2" and value "x" give "a[2]=x". A null value prints as
        // "null".
        String code = name;
        if( index != null )code += "["+index+"]";
        code += "="+value;
        return(code);
    }
}
