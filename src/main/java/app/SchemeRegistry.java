package app;

import java.util.Collection;
import java.util.Vector;

/**
 * Holds the installed URI schemes.
 */
public final class SchemeRegistry {
    /**
     * Return true iff the given URL starts with an installed scheme followed by ':'.
     */
    public static boolean hasScheme(String url){
        // The colon is part of the match, so an installed "http" does not match "https:x".
        for(int i=0;  i<schemes.size(); i++){
            String scheme = (String)schemes.get(i);
            if( url.startsWith(scheme+":") ){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Return the set of installed schemes.
     */
    public static Collection schemes(){
        // The registry's own vector is returned, not a copy.
        return schemes;
    }
    
    // The vector of schemes.
    static private Vector schemes   = new Vector();
}
