/*
 * Output sink that streams content to the server as a service request. The constructor builds the
 * service arguments, fills each listed addition from the asset spec, options and destination path,
 * resolves the service name, and opens the request's output stream. Bytes written are forwarded to
 * that stream. close ends the content stream, dispatch hands the request to the owning executor,
 * and closeRequest closes the request itself.
 */
package app;

import arc.file.matching.ConsumerService;
import arc.mf.client.ServiceRequest;
import arc.xml.XmlDoc;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Represents an output stream for exporting content into the MF system as an asset. It creates
 * and sends the appropriate service to commit the content to the server.
 */
final class ImportStream extends OutputStream implements OutputSink {
    @SneakyThrows
    public ImportStream(ServiceExecutor executor, ServerConnection session, ConsumerService service, String dstPath, AssetSpec spec, ConsumeOptions options) {
    	// Create the request service and open a stream to which the content can be sent.
    	owner = executor;
    	String serviceArgs = service.arguments;
    	// Arguments are only rebuilt when the service lists additions; otherwise service.arguments is
    	// sent unchanged.
    	if( hasAdditions(service)){
    		if( serviceArgs == null )serviceArgs = ""; 
    		String namespace = spec.namespace;
    		String name      = spec.name;
    		// With a backslash separator, the destination path is rewritten to use '/' so joining
    		// and splitting below work on one separator; for example 'a\b.txt' becomes 'a/b.txt'.
    		if( File.separator.equals("\\")){
    			dstPath = dstPath.replace("\\", "/");
    		}
    		String fullPath = PathUtils.joinPath(namespace, dstPath, "/");
    		String ext = FileUtils.getExtension(dstPath);
    		// The namespace-joined path is split into its parent and last element. The last
    		// element becomes the asset name only when the spec gives no name.
    		PathParts parts = PathUtils.splitPath(fullPath, '/', true);
    		String path = parts.parent;
    		if( name == null )name = parts.name;
    		
    		// The existing arguments are wrapped in an args root so they parse as one XML document
    		// that additions can be applied to.
    		String xml = "<args>" + serviceArgs + "</args>";
    		XmlDoc doc = new XmlDoc();
    		doc.parseString(xml);
    		XmlElement args = doc.getDocument();
    		
    		for(ConsumerService.Addition addition:service.additions){
    			String label = addition.label;
    			switch( label ){
	    			case "root.namespace":
	    				addition.apply(args,"namespace", namespace);
	    				break;
	    			case "namespace":
	    				addition.apply(args,"namespace", namespace);
	    				break;
	    			case "name":
	    				addition.apply(args,"name", name);    				
	    				break;
	    			case "description":
	    				addition.apply(args,"description", spec.description);
	    				break;
	    			case "type":
	    				addition.apply(args,"type", spec.type);
	    				break;
	    			case "logical.type":
	    				addition.apply(args,"lctype", options.logicalType);
	    				break;
	    			case "encapsulation.type":
	    				addition.apply(args,"ctype", options.encapsulationType);
	    				break;
	    			case "extension":
	    				addition.apply(args,"cext", ext);
	    				break;
	    			case "model":
	    				addition.apply(args,"model", spec.model);
	    				break;
	    			case "geoshape":
	    				addition.apply(args,"geoshape", spec.extras);
	    				break;
	    			case "meta":
	    				addition.apply(args,null, spec.metadata);
	    				break;
	    			default:
	    				// A label of the form variable:X takes its value from spec property X
	    				// under the element name X. Other unmatched labels are ignored.
	    				if( label.startsWith("variable:")){
	    					label = label.substring("variable:".length());
	    					addition.apply(args,label, spec.getProperty(label));
	    				}
	    				break;
    			}
    		}
    		// The edited element is serialised back into the argument string that is sent with the
    		// request.
    		serviceArgs = args.serialize(null, false);
    	}
    	String serviceName = service.name;
    	// A service name of the form variable:X is replaced by spec property X, and an unset
    	// property stops construction with an exception.
    	if( serviceName.startsWith("variable:")){
			String variable = serviceName.substring("variable:".length());
			serviceName = spec.getProperty(variable);
			if( serviceName==null){
				throw(new Exception("FCP: variable "+variable+" has not been set. It is required for the service name."));
			}
    	}
    	request = new ServiceRequest(session, serviceName, serviceArgs, 1);
    	// The chunk limit from the spec is set before the stream is created.
    	request.setMaxChunks(spec.maxChunks);
    	output = request.createStream(options.encapsulationType, null, null, Long.MAX_VALUE);
    }	    
    
    public final OutputStream openStream(){
    	return this;
    }
    
    public final void write(int b) throws IOException{    	
    	output.write(b);
    }
    
    public final void write(byte[] chunk, int offset, int length)throws IOException{
    	output.write(chunk, offset, length);
    }
    
	public final void close()throws IOException{
		// Nulling output after closing makes a second close do nothing.
		if( output==null)return;
		output.close();
		output = null;
	}
	
	public final void closeRequest(){
		request.close();		
	}
	
	public final void dispatch(){
		owner.dispatch(request);
	}
	
	private boolean hasAdditions(ConsumerService service){
		return (service.additions!=null && !service.additions.isEmpty());
	}
    
	private OutputStream output;
	private ServiceRequest request;
	private ServiceExecutor owner;
}
