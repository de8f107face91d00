package app;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/*
 * Represents a print stream which broadcasts messages to multiple output streams. This output
 * stream has no associated storage.
 */
public final class MultiPrintStream extends PrintStream {
	/** Constructs a new instance of a MultiPrintStream. */
    public MultiPrintStream(PrintStream ... streams){
        // System.out only satisfies the PrintStream constructor. Only the overridden methods
        // broadcast to the managed streams.
        super(System.out);
        this.streams = new ArrayList<PrintStream>();
        for(PrintStream pstream:streams){
        	if( pstream == null ){
        		throw(new IllegalArgumentException("Cannot add a null stream to a MultiPrintStream."));
        	}
        	this.streams.add(pstream);
        }
    }
    
    /** Add a stream to the managed stream collection. */
    public final void add(PrintStream stream){
    	// Nulls are rejected, so the broadcast loops never hit a null stream.
    	if( stream == null ){
    		throw(new IllegalArgumentException("Cannot add a null stream to a MultiPrintStream."));
    	}    	
    	streams.add(stream);
    }
    
    /**
     * Removes the managed streams whose class is the given class or one of its super-classes.
     */
    public final void removeByType(Class klass){
    	synchronized(streams){
	    	List<PrintStream> remove = null;
	    	// Need to avoid mutating the list while iterating. Put in remove list.
	    	for(PrintStream stream:streams){
	    		// This is true when the stream's class is klass itself or a superclass of klass,
	    		// not a subclass.
	    		if( stream.getClass().isAssignableFrom(klass)){
	    			if( remove == null )remove = new ArrayList<PrintStream>();
	    			remove.add(stream);
	    		}
	    	}
	    	if( remove!=null ){
	    		// Now, remove each.
	    		for(PrintStream stream:remove){
	    			streams.remove(stream);
	    		}
	    	}
    	}
    }
    
    /**
     * The char overloads go through the String versions so they broadcast too.
     */
    public final void print(char c){
    	print(String.valueOf(c));
    }
    
    public final void println(char c){
    	println(String.valueOf(c));
    }
    
    public final void print(String msg){
    	for(PrintStream stream:streams){
    		stream.print(msg);
    	}
    }
    
    public final void println(){
    	for(PrintStream stream:streams){
    		stream.println();
    	}
    }
    
    public final void println(String msg){
    	for(PrintStream stream:streams){
    		stream.println(msg);
    	}
    }
    
    /**
     * Every managed stream is closed, whichever code opened it.
     */
    public final void close(){
    	for(PrintStream stream:streams){
    		stream.close();
    	}
    }
    
    public final void flush(){
    	for(PrintStream stream:streams){
    		stream.flush();
    	}
    }
    
    private List<PrintStream> streams = null;
}
