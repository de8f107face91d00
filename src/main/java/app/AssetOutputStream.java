/*
 * Builds a single asset.create or asset.set service request from a pathname, an AssetSpec and
 * ConsumeOptions, and exposes the request's upload stream as this OutputStream. The constructor
 * first resolves the namespace's store with a separate synchronous request. It then chooses create
 * or set and writes the request arguments as XML. Bytes written here go straight to the request
 * stream, and dispatch hands the finished request to the ServiceExecutor, which may block until a
 * worker slot is free.
 */
package app;

import arc.exception.TransientFailure;
import arc.mf.client.ServiceRequest;
import arc.xml.XmlDocMaker.ExNoRootNode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * The constructor builds an asset.create or asset.set request. Written bytes go to its stream, and
 * dispatch queues the request on the executor.
 */
final class AssetOutputStream extends OutputStream implements OutputSink
{
    private ServiceExecutor executor;
    private ServiceRequest request;
    /**
     * Upload stream of the request; close sets it to null so that a second close does nothing.
     */
    private OutputStream stream;

    /**
     * The create flag is only a request: it is turned to false when the spec carries a numeric id,
     * so an identified asset is always updated.
     */
    public AssetOutputStream(ServiceExecutor executor, ServerConnection conn, boolean create, String pathname, AssetSpec spec, ConsumeOptions options)
        throws TransientFailure, ExNoRootNode
    {
        this.executor=executor;

        // Commons.. for create or set....
        String namespace=spec.namespace;
        String name=spec.name; // optional name override
        String elementPath;

        // On Windows, back-slashes become forward slashes.
        //
        if(File.separator.equals("\\")){
            // For example, "a\b" becomes "a/b" and "a/b" stays as it is.
            pathname=pathname.replace("\\","/");
        }

        // For create, or when there is no name override, the asset path is the namespace joined
        // with the pathname. Only an update with a name override joins the namespace with that
        // name instead.
        if(create || name==null){
            elementPath=PathUtils.joinPath(namespace,pathname,"/");
        } else {
            elementPath=PathUtils.joinPath(namespace,name,"/");
        }

        // Extension taken from the pathname.
        String cext=FileUtils.getExtension(pathname);

        // A numeric id always selects asset.set, even when the caller asked for create, so the
        // request addresses the asset by that id.
        if(spec.hasId()) create=false;
        StringXmlWriter p;
        // Resolved before either branch because both write it as a store argument and the stream
        // target also depends on it; a lookup failure surfaces here as TransientFailure.
        String store=resolveStore(conn,spec);

        //////////////////////////////////////////////////////////////////////////////////////////////

        if(create){
            // Create new asset...
            //
            PathParts parts=PathUtils.splitPath(elementPath,'/',true);
            p=new StringXmlWriter((byte)0);
            // The parent path is written as a namespace element with create=true. A bare name with
            // no parent writes no namespace element at all.
            if(parts.parent!=null) p.writeTextElement("namespace",new String[]{"create","true"},parts.parent);
            if(name==null) name=parts.name; // (if still null)
            // The spec's name override wins; otherwise the last path component, assigned just
            // above, is used.
            p.writeTextElement("name",null,(spec!=null && spec.name!=null)?spec.name:name);

            if(store!=null) p.writeTextElement("store",null,store);

            // optional types, etc, set at this time...
            if(spec!=null){
                if(spec.type!=null) p.writeTextElement("type",null,spec.type);
                if(spec.model!=null) p.writeTextElement("model",null,spec.model);
                // pid is written only when positive, so the default of -1 leaves it out.
                if(spec.pid>0) p.writeLongElement("pid",spec.pid);
                if(spec.description!=null) p.writeTextElement("description",null,spec.description);
                if(spec.extras!=null) p.write(spec.extras);
                if(spec.metadata!=null){
                    // allow-incomplete-meta is only sent together with metadata; without metadata
                    // the flag has no effect.
                    if(spec.allowIncomplete) p.writeTextElement("allow-incomplete-meta",null,"true");
                    p.write(spec.metadata);
                }
            }

            // Optional to set on creation....
            if(options.logicalType!=null) p.writeTextElement("lctype",null,options.logicalType);
            if(options.encapsulationType!=null) p.writeTextElement("ctype",null,options.encapsulationType);
            if(cext!=null) p.writeTextElement("cext",null,cext);

            // A time of -1 means unset; any other value is taken as milliseconds for
            // java.util.Date.
            if(options.createTime!=-1) p.writeDateElement("castime",new Date(options.createTime));
            if(options.accessTime!=-1) p.writeDateElement("caetime",new Date(options.accessTime));

            this.request=new ServiceRequest(conn,"asset.create",p.getResult(),1);

        } else {
            // Set/or overlay existing asset...
            //
            // pick one...has id
            p=new StringXmlWriter((byte)0);
            // An update targets the numeric id when present, otherwise the resolved elementPath
            // with a path= prefix.
            if(spec!=null && spec.hasId()){
                p.writeLongElement("id",spec.id);
            } else {
                p.writeTextElement("id",null,"path="+elementPath);
            }

            // optional updates
            if(spec!=null){
                if(spec.type!=null)
                    p.writeTextElement("type",null,spec.type);
                if(spec.description!=null)
                    p.writeTextElement("description",null,spec.description);
                if(spec.extras!=null)
                    p.write(spec.extras);
                if(spec.metadata!=null){
                    if(spec.allowIncomplete) p.writeTextElement("allow-incomplete-meta",null,"true");
                    // Unlike create, update writes replace-all-meta but never model, pid or the
                    // two time elements.
                    if(spec.replaceAll) p.writeBooleanElement("replace-all-meta",true);
                    p.write(spec.metadata);
                }
            }

            // Optional to set on existing ones...
            if(options.logicalType!=null) p.writeTextElement("lctype",null,options.logicalType);
            if(options.encapsulationType!=null) p.writeTextElement("ctype",null,options.encapsulationType);
            if(store!=null) p.writeTextElement("store",null,store);
            if(cext!=null) p.writeTextElement("cext",null,cext);

            this.request=new ServiceRequest(conn,"asset.set",p.getResult(),1);
        }

        // The spec's maxChunks, 2 by default, is passed as the request's maximum chunk count.
        request.setMaxChunks(spec.maxChunks);

        // With a store, the stream target is that store prefixed by asset:, for example store db
        // gives asset:db; without one the target is null. The options' encapsulation type is
        // passed as the stream's type.
        stream=request.createStream(options.encapsulationType,null,store==null?null:"asset:"+store,Long.MAX_VALUE);
    }

    public final void write(int i) throws IOException {
        stream.write(i);
    }

    public final void write(byte bytes[], int off, int len) throws IOException {
        stream.write(bytes,off,len);
    }

    public final void close() throws IOException {
        // Guards repeated close: after the first call stream is null, and later calls return at
        // once.
        if(stream==null) return;
        stream.close();
        stream=null;
    }

    // Static helpers...
    //
    private static String resolveStore(ServerConnection conn, AssetSpec spec) throws TransientFailure {
        String namespace;
        // A missing spec or namespace falls back to the root namespace /.
        if(spec!=null && spec.namespace!=null) namespace=spec.namespace; else namespace="/";

        StringXmlWriter p=new StringXmlWriter((byte)0);
        p.writeTextElement("namespace",null,namespace);
        try
        {
            XmlElement result=conn.sendRequest("asset.namespace.store.name",p.getResult());
            // Callers treat a null result as having no store and then omit every store argument.
            return result.selectText("store");
        }
        catch(Exception ce){
            // Every failure, including a malformed reply, is wrapped as TransientFailure, so
            // callers see a single exception type.
            throw new TransientFailure(ce);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OutputSink implementation
    //

    public final void closeRequest(){
        request.close();
    }

    public final void dispatch(){
        // May block in the executor until a slot is free, and throws any failure that an earlier
        // request recorded.
        executor.dispatch(request);
    }

    public final OutputStream openStream(){
        // Returns itself, so writes through the sink reach the request stream, and closing it
        // closes only that stream, not the request.
        return this;
    }

}
