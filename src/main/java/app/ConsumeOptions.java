package app;

/**
 * What the compiler knows about one consumed item.
 */
public final class ConsumeOptions
{
    public boolean logical;
    public boolean encapsulation;

    public String logicalType;
    public String encapsulationType;

    public long expectedLength;

    /**
     * Set when verifying, so that an unchanged asset can be skipped.
     */
    public FileChecksum checksumCalc;

    /**
     * Milliseconds since the epoch, -1 when unknown.
     */
    public long createTime = -1;
    public long accessTime = -1;
}
