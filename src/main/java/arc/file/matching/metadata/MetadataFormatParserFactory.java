package arc.file.matching.metadata;

import app.MetadataParser;
import app.ShellMetadataParser;
import app.XmlMetadataParser;

/**
 * Gives the parser for a metadata text format.
 */
public final class MetadataFormatParserFactory
{
    public enum Format { SHELL, XML }

    public static MetadataParser create(Format format)
    {
        return format == Format.SHELL ? new ShellMetadataParser() : new XmlMetadataParser();
    }
}
