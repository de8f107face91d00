package app;

import arc.mf.client.ServiceRequest;

/**
 * A worker sends one request at a time. assign hands over a request and wakes run.
 */
final class Worker implements Runnable {  
	/**
	 * Create a worker node. 
	 */
    public Worker(){	  
    }
    
    /**
     * Assign the worker a job.
     */
    public final synchronized void assign(ServiceExecutor pool,ServiceRequest request){
    	owner   = pool;
    	this.request= request;
    	notify();
    }
        
    /**
     * run keeps the monitor while sending. wait releases it, so assign only gets in while the
     * worker is idle.
     */
    public final synchronized void run(){
       	while(running){
       		// Wait until we receive a service request.
       		if( request == null ){
       			try{
       				wait();
       			}catch(Throwable t){}
       			continue;
       		}
       		// We have a service request. Execute it by simply invoking 'send'.
       		try{
       			request.send();
       			owner.release(this);
       		}catch(Throwable t){
       			owner.fail(this, t);
       		}finally{
       			try{
       				request.close();
       			}catch(Throwable t){}
       		}
       		// Clearing the request sends the loop back to waiting.
       		request = null;
       	}    
    }
    
    // The executor that assigned the current request.
    private ServiceExecutor     owner;
    // Whether the worker keeps waiting for requests.
    private boolean     running = true;
    private ServiceRequest request;
    

}
