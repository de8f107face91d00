/*
 * Mutable settings shared by every file of a run: target namespace and name, asset type and
 * metadata, chunking, threads and checks.
 */
package app;

import java.util.Map;

final public class AssetSpec
{
    /**
     * -1 means unset: hasId tests id against it, and pid is only written when above zero.
     */
    long id=-1, pid=-1;

    public String namespace=null;

    public String name=null;
    String type=null, model=null, description=null;
    XmlElement extras=null, metadata=null;
    boolean replaceAll=false;

    public Map properties=null;

    public int maxChunks=2;
    /**
     * Copied from the static default at construction, so later changes affect only new specs.
     */
    public int threads=ServiceExecutor.defaultThreads;

    public boolean verify=true;
    boolean strict=true, allowIncomplete=false;

    private boolean pendingFlag=false;

    public AssetSpec(){
    }

    public final boolean hasId(){
        return id==-1?false:true;
    }

    public final void setMetadata(XmlElement meta, boolean replaceAll){
        this.metadata=meta;
        this.replaceAll=replaceAll;
    }

    /**
     * Values are cast to String, so a non-String value throws ClassCastException.
     */
    public final String getProperty(String key){
        if(properties==null) return null;
        return (String)properties.get(key);
    }

}
