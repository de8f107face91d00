/*
 * Runs the file-system compiler against a consumer and uploads the resulting requests on a bounded
 * pool of worker threads. execute picks a counting consumer in direct mode or an
 * AssetStreamFactory otherwise, optionally wraps it for logging, runs the compiler and then waits
 * for every dispatched request. dispatch, release and fail share the pending count and the first
 * failure under the executor's lock. Idle workers sit in a static stack shared by every executor.
 */
package app;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.mf.client.ServiceRequest;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Stack;

final public class ServiceExecutor implements RequestHandler
{

    /**
     * Read by each new AssetSpec as its initial thread count.
     */
    public static int defaultThreads=2;

    // Instance variables;
    //
    private FileSystemCompiler compiler;
    private AssetSpec spec;
    /**
     * Dispatched requests not yet released; dispatch keeps it at or below spec.threads.
     */
    private int pending;
    /**
     * First failure reported by any worker; later failures are dropped.
     */
    private Throwable failure;
    private boolean direct;
    private boolean logging;
    private PrintStream logStream;

    // Static variables;
    //
    private static Stack idleWorkers=new Stack();

    public ServiceExecutor(FileSystemCompiler compiler, AssetSpec spec){
        this.compiler=compiler;
        this.spec=spec;
        this.pending=0;
        this.direct=false;
        this.logging=false;
        this.logStream=null;
    }

    public final boolean isDirect(){
        return direct;
    }
    public final void setDirect(boolean direct){
        this.direct=direct;
    }

    public final void setLogging(boolean logging, PrintStream logStream){
        this.logging=logging;
        this.logStream=logStream;
    }

    // Service Executions....
    //

    public final Object execute(ServerConnection conn)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        Consumer consumer;
        CountingConsumer direct=null;
        // The CountingConsumer is kept aside so its result is returned instead of the compiler's.
        if(this.direct){
            consumer=direct=new CountingConsumer();
        } else {
            consumer=new AssetStreamFactory(this,conn,spec);
        }

        if(logging){
            consumer=new LoggingConsumer(logStream,consumer);
        }

        compiler.register(new TransformerLoader(conn));
        compiler.run(consumer,spec.verify,spec.strict);

        // Blocks until every dispatched request has released its worker, then throws the first
        // recorded failure.
        awaitCompletion();

        return direct!=null?direct.count:compiler.getResult();
    }

    // Threaded Dispatch implementation....
    //

    synchronized void dispatch(ServiceRequest req){
        try {
            // A failure recorded earlier stops dispatch at entry. With threads set to 2, a third
            // call waits here until release frees a slot.
            if(failure!=null) throw failure;
            while(pending>=spec.threads) wait();
            pending++;
            Worker w=obtainWorker();
            w.assign(this,req);
        } catch(Throwable t){
            // Rethrows the original throwable unchanged, including checked exceptions and
            // InterruptedException.
            throw rethrow(t);
        }
    }

    synchronized void release(Worker w){
        pending--;
        recycleWorker(w);
        // notify wakes one waiter, either a dispatch waiting for a slot or awaitCompletion.
        notify();
    }

    private synchronized void awaitCompletion(){
        try {
            while(pending>0) wait();
            if(failure!=null) throw failure;
        } catch(Throwable t){
            throw rethrow(t);
        }
    }

    synchronized void fail(Worker w, Throwable t){
        // Only the first failure is kept; the worker is still released so the pending count stays
        // accurate.
        if(failure==null) failure=t;
        release(w);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Pool of idle worker threads.

    private synchronized static Worker obtainWorker(){
        Worker w;
        // A new worker starts its own thread at once; otherwise an idle one is reused from the
        // shared stack.
        if(idleWorkers.isEmpty()){
            // None available, so construct a new one and kick it off.
            w=new Worker();
            Thread t=new Thread(w,"Service Request");
            t.start();
        } else {
            w=(Worker)idleWorkers.pop();
        }
        return w;
    }

    private synchronized static void recycleWorker(Worker w){
        // Workers go back on the shared stack after each request, where any executor can reuse
        // them.
        idleWorkers.push(w);
    }

    // Throws any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so any Throwable, checked or not, propagates from callers
        // that do not declare it.
        throw (T) thrown;
    }
}
