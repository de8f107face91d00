/*
 * Decides, for each construct the compiler yields, whether and how to upload it. Constructs with a
 * consumer service go to an ImportStream. Otherwise the remote asset's checksum is looked up by
 * path, and the file is skipped with a null sink when length and checksum match. For a file to
 * upload, the shared AssetSpec is copied when metadata must be combined, construct metadata is
 * merged or appended into the copy, and merge directives are stripped. An AssetOutputStream then
 * creates the asset when none exists, or updates it otherwise.
 */
package app;

import arc.exception.TransientFailure;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConsumerService;
import arc.xml.XmlDocMaker.ExNoRootNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class AssetStreamFactory implements Consumer
{
    private ServiceExecutor executor;
    private ServerConnection conn;
    private AssetSpec spec;

    public AssetStreamFactory(ServiceExecutor executor, ServerConnection conn, AssetSpec spec){
        this.executor=executor;
        // Works on a duplicate of the connection, which both the checksum lookups and every stream
        // it creates use.
        this.conn=conn.duplicate(true);
        this.spec=spec;
    }

    public final OutputSink consume(Construct construct, String pathname, ConsumeOptions options) throws TransientFailure, ExNoRootNode, IOException {

        ConsumerService service=construct.service;
        if(service!=null){
            // A construct with a service always goes to an ImportStream and is never
            // checksum-checked.
            return new ImportStream(executor,conn,service,pathname,spec,options);
        } else {

            // Check if they asset path exists already...
            //
            boolean doImport=false;
            // null means the server reported no checksum for that path, which also makes the
            // upload a create.
            RemoteChecksum remote=lookupChecksum(conn,pathname,spec);

            // Try to match length and checksum...
            //
            if(
                remote==null
                || remote.length != options.expectedLength
                || options.checksumCalc==null
                || options.checksumCalc.checksum(remote.length)!=remote.checksum
            )
                doImport=true;

            // A null sink tells the caller there is nothing to write for this file.
            if(!doImport) return null;

            // Construct asset spec....
            //
            AssetSpec asset=spec;
            ConstructMetadata meta=construct.metadata;
            // The spec is copied when it has metadata or construct metadata adds something, so the
            // shared spec keeps its merge directives for later files. Otherwise it is used as is.
            if(spec.metadata!=null || meta!=null && ((meta.entries!=null && meta.entries.size()>0) || meta.geoShape!=null)){

                // Make a copy of the spec
                asset=new AssetSpec();

                asset.id=spec.id;
                asset.pid=spec.pid;
                asset.namespace=spec.namespace;
                asset.name=spec.name;

                asset.type=spec.type; 
                asset.model=spec.model;
                asset.description=spec.description;

                asset.extras=spec.extras;
                // Metadata is deep-copied, so appending or merging into the copy leaves the shared
                // spec's tree untouched; extras is assigned by reference, not copied.
                asset.setMetadata(spec.metadata==null?null:spec.metadata.deepCopy(),spec.replaceAll);

                asset.maxChunks=spec.maxChunks;
                asset.threads=spec.threads;

                asset.verify=spec.verify;
                asset.strict=spec.strict;

                asset.allowIncomplete=spec.allowIncomplete;

                // Properties are copied into a new HashMap, so changes to this copy stay local to
                // this file.
                if(spec.properties!=null)
                    asset.properties=new HashMap(spec.properties);

                // Now override the copy with information from the construct metadata.

                if(meta!=null && meta.geoShape!=null) asset.extras=meta.geoShape;
                if(meta!=null && meta.mergeDocuments && meta.entries!=null && meta.entries.size()>0){
                    // Build fresh metadata, honouring each entry's merge mode
                    // (1 merge, 2 add at the end, 3 replace, otherwise keep the existing node).
                    XmlElement specMetadata=asset.metadata;
                    XmlElement merged=new XmlElement("meta");
                    // The merged tree replaces the copied metadata, which is kept in specMetadata
                    // and folded in afterwards; replaceAll still comes from the shared spec.
                    asset.setMetadata(merged, this.spec.replaceAll);

                    Iterator it=meta.entries.iterator();
                    while(it.hasNext()){
                        XmlElement entry=(XmlElement)it.next();
                        int mergeMode;
                        // Mode 2 entries are skipped here and appended by the final loop, after
                        // the spec metadata, so they end up last.
                        if((mergeMode=entry.getMergeMode())==2) continue;
                        String xpath=entry.name;
                        // A null result means no node matches the entry name yet, so the entry is
                        // added whole, whatever its mode.
                        XmlElement parent=merged.resolvePath(xpath,false);
                        if(parent==null){
                            merged.addChild(entry);
                        } else {
                            switch(mergeMode){
                                case 1:
                                    parent.mergeByMode(entry);
                                    break;
                                case 3:
                                    // Replace removes every node matching the name before adding
                                    // the entry, so only the new entry remains.
                                    List conflicts=merged.selectNodes(entry.name);
                                    if(conflicts!=null){
                                        Iterator it2=conflicts.iterator();
                                        while(it2.hasNext()){
                                            merged.removeChild((XmlElement)it2.next());
                                        }
                                    }
                                    merged.addChild(entry);
                                    break;
                                default:
                                    // Keep the existing node.
                                    break;
                            }
                        }
                    }

                    // Then merge in the metadata the spec already had.
                    if(specMetadata!=null && specMetadata.children!=null){
                        // Spec metadata is folded in second. On a name conflict, mode 1 merges it
                        // into what the construct entries put there, and the default mode yields
                        // to them.
                        it=specMetadata.children.iterator();
                        while(it.hasNext()){
                            XmlElement entry=(XmlElement)it.next();

                            String xpath=entry.name;
                            XmlElement parent=merged.resolvePath(xpath,false);
                            if(parent==null){
                                merged.addChild(entry);
                            } else {
                                int mergeMode=entry.getMergeMode();
                                switch(mergeMode){
                                    case 1:
                                        parent.mergeByMode(entry);
                                        break;
                                    // Unlike the construct loop, a spec entry with mode 2 is added
                                    // immediately.
                                    case 2:
                                        merged.addChild(entry);
                                        break;
                                    case 3:
                                        List conflicts=merged.selectNodes(entry.name);
                                        if(conflicts!=null){
                                            Iterator it2=conflicts.iterator();
                                            while(it2.hasNext()){
                                                merged.removeChild((XmlElement)it2.next());
                                            }
                                        }
                                        merged.addChild(entry);
                                        break;
                                    default:
                                        // Keep the existing node.
                                        break;
                                }
                            }
                        }
                    }

                    // Mode 2 construct entries are appended last, after the spec metadata, whether
                    // or not a node with that name already exists.
                    it=meta.entries.iterator();
                    while(it.hasNext()){
                        XmlElement entry=(XmlElement)it.next();
                        if(entry.getMergeMode()==2) merged.addChild(entry);
                    }
                } else {
                    // Otherwise just append the entries.
                    if(meta!=null && meta.entries!=null && meta.entries.size()>0){
                        XmlElement metadata=asset.metadata;
                        // When the spec had no metadata a new meta element is created. Otherwise
                        // the entries go into the deep copy, so the shared spec is unchanged.
                        if(metadata==null) asset.setMetadata(metadata=new XmlElement("meta"), spec.replaceAll);
                        Iterator it=meta.entries.iterator();
                        while(it.hasNext()){
                            metadata.addChild((XmlElement)it.next());
                        }
                    }
                }
            }

            // Strip merge directives from the metadata.
            //
            if(asset!=null && asset.metadata!=null){
                asset.metadata.stripMergeControl();
            }

            // Stream that creates or updates the asset.
            //
            return new AssetOutputStream(executor,conn,remote==null,pathname,asset,options);
        }
    }

    /**
     * Computes the same path AssetOutputStream uses for an update and asks the server for its
     * checksum; returns null when the reply has no csum text.
     */
    private static RemoteChecksum lookupChecksum(ServerConnection conn, String pathname, AssetSpec spec) throws TransientFailure {
        // Local separators become forward slashes, for example a\b becomes a/b on Windows.
        if(File.separatorChar!='/') {
            pathname=pathname.replace(File.separatorChar,'/');
        }
        String assetPath=PathUtils.joinPath(spec.namespace,pathname,"/");
        // A name override replaces the last path component and keeps the parent path.
        if(spec.name!=null){
            PathParts parts=PathUtils.splitPath(assetPath,'/',true);
            assetPath=PathUtils.joinPath(parts.parent,spec.name,"/");
        }
        
        StringXmlWriter p=new StringXmlWriter((byte)0);
        p.writeTextElement("id",null,"path="+assetPath);
        try
        {
            XmlElement node=conn.sendRequest("asset.check.sum.get",p.getResult());
            String text=node.selectText("csum");
            if(text==null) return null;
            // The checksum text is hexadecimal, so ff parses to 255; the length comes from the
            // csum element's length attribute.
            long csum=Long.parseLong(text,16);
            long length=node.selectLong("csum/@length");
            return new RemoteChecksum(csum,length);
        }
        catch(Exception ce){
            // Connection loss, or any other failure of the request, is reported as a transient failure.
            throw new TransientFailure(ce);
        }
    }
}
