package app;

import java.util.Collection;

/**
 * Structure for passing parameters around for respond/reply methods.
 */
public final class CallParams {

    /**
     * The top result.
     */
    public XmlElement result;

    /**
     * The outputs.
     */
    public Collection outputs;

    /**
     * The reply, if any.
     */
    public ChunkSource reply;

    /**
     * The class is final, so only code in this package can create instances.
     */
    protected CallParams() {}
}
