package app;

/** Parse "shell" formatted metadata.  Not implemented. */
public final class ShellMetadataParser implements MetadataParser {

    /* =======================================================================
     *
     * MetadataParser Interface
     *
     * ======================================================================= */

    /** Parse the metadata argument and return an XML * Element representing
     *  the metadata.
     * @param md The MD in "shell string" form.
     * @return never returns; always throws an exception.  */
    public final XmlElement parse(String md) {
        // Every call throws a checked Exception that the signature does not declare. Callers get
        // no element back and must choose another parser.
        throw sneakyThrow(new Exception(
            "Shell Formatted Metadata Parser Not Implemented"));
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
