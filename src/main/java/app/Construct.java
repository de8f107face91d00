package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.ConsumerService;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;

/**
 * One rule of a profile: what it matches, and how a match is consumed.
 */
public abstract class Construct
{
    public String label;

    /**
     * The name the profile gives the construct; null for the parts of a match.
     */
    public String name;

    /**
     * Profile.match skips a construct whose include is null. FALSE marks the trailing
     * DirectoryMatch of a profile, through which the compiler walks into a folder.
     */
    public Boolean include = Boolean.TRUE;

    /**
     * False for a group member marked "optional".
     */
    public boolean required = true;

    public String logicalType;
    public String encapsulationType;
    public Boolean consume;
    public ConsumerService service;
    public ConstructMetadata metadata;

    /**
     * The archive level of "encapsulate as archive"; -1 when not encapsulated.
     */
    public int archiveLevel = -1;

    public Construct(String label)
    {
        this.label = label;
    }

    public abstract boolean matches(FileSystemCompiler compiler, FileSource source) throws IOException;

    public boolean consume(FileSystemCompiler compiler, FileSource source, Consumer consumer, boolean logical, boolean encapsulation)
        throws ConstructMetadataException, ExTerminated, IOException
    {
        return compiler.consume(source, consumer, logical, encapsulation, false);
    }

    public boolean isGroup()
    {
        return false;
    }

    /**
     * Only "consume no" makes a construct not consumable.
     */
    public boolean isConsumable()
    {
        return !Boolean.FALSE.equals(consume);
    }
}
