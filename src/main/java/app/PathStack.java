package app;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

/**
 * A per-thread stack of script paths. A nested script's relative name resolves against the
 * directory of the script that sourced it.
 */
public final class PathStack {
    /**
     * Return the thread specific instance of the path stack.
     */
    public static PathStack instance(){
        // Each thread lazily gets its own stack, so threads never share one.
        PathStack holder = (PathStack)current.get();
        if( holder == null){
            holder = new PathStack();
            current.set(holder);
        }
        return(holder);
    }
    
    /**
     * Private constructor for thread local context holder.
     */
    private PathStack(){
        this.stack = new Stack();
    }
    
    /**
     * Push the current system path relative to which source and resource file names are resolved.
     */
    public final void push(String path){
        // Backslashes become '/' so that resolution only deals with '/'.
        path = path.replace('\\','/');
        stack.push(path);
    }
    
    /**
     * Return the current reference path.
     */
    public final String currentPath(){
        if( stack.isEmpty() )return(null);
        int index = stack.size()-1;
        String result = (String)stack.elementAt(index);                                            
        // An absolute top entry, or the only entry, is returned as pushed.
        if( isAbsolute(result) || index==0 )return(result);
        String root = resolvePath(index-1);
        // The directory is cut from the resolved entry below. For example, "/s/main" then "lib/a"
        // gives "/s/lib/a", and "../a" gives "/a" after normalizing.
        int pos = root.lastIndexOf('/');
        // If the entry below has no '/', the top entry is returned unresolved.
        if( pos == -1)return(result);
        root = root.substring(0,pos);
        result = PathUtils.joinPath(root,(String)stack.elementAt(index),"/"); 
        result = PathUtils.normalizePath(result,"/",".","..");
        return(result);
    }
    
    /**
     * Open the current path, either as a URL or as a file.
     */
    public final ArchiveEntryStream open(boolean url) throws IOException {
        String path = currentPath();
        ArchiveEntryStream bs = null;
        if( url ){
            bs = StylesheetMetadataTransformer.openStylesheet(path);
        }else{
            bs = new FileByteSource(new File(path));
        }
        return(bs);
    }
    
    /**
     * Pop the current system path relative to which source and resource file names are resolved.
     */
    public final void pop(){
        // Every push must be matched by a pop. Popping an empty Stack throws EmptyStackException.
        stack.pop();
    }
    
    /**
     * Return true iff the given path is absolute.
     */
    private static boolean isAbsolute(String path){
        // Any ':' counts as absolute, which covers drive letters and URL schemes.
        if( path.indexOf(':') != -1 )return(true);
        if( path.startsWith("/"))return(true);
        return(false);
    }
 
    /**
     * Resolve the path up to the given level.
     */
    private String resolvePath(int level){
        String result = (String)stack.elementAt(level);                                            
        if( isAbsolute(result) )return(result);
        if( level==0 )return(result);
        String root = resolvePath(level-1);
        int pos = root.lastIndexOf('/');
        if( pos == -1)return(result);
        root = root.substring(0,pos);
        result = PathUtils.joinPath(root,(String)stack.elementAt(level),"/");
        result = PathUtils.normalizePath(result,"/",".","..");
        return(result);
    }

    // Thread local reference.
    static private ThreadLocal current = new ThreadLocal();
    
    private Stack stack;
}
