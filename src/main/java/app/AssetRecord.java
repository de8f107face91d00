package app;

/** This class encapsulates the record of an item in an archive.  This
  * info includes the name, the content type, the RO flag, the size and the
  * content. */
public class AssetRecord implements ArchiveItem {

    /* =======================================================================
     * Property Getter Methods
     * ======================================================================= */

    /** @return the RO flag -- set once during construction */
    public final boolean isReadOnly() {
	return readOnly;
    }

    /** @return the name of the item.  */
    public final String getName() {
	return name;
    }

    /** @return the content type  */
    public final String getContentType() {
	return contentType;
    }

    /** @return the size  */
    public final long getSize() {
	return size;
    }

    /** @return the packaged content. */
    public final ArchiveEntryStream getContent() {
	// The stored stream object itself is returned, not a copy.
	return content;
    }

    /** @return true for a directory item, whose name ends with "/" */
    public final boolean isDirectory() {
	return name != null && name.endsWith("/");
    }

    /** @return the packaged content, as getContent() */
    public final ArchiveEntryStream getStream() {
	return getContent();
    }

    /* =======================================================================
     * Members -- all are set in the constructor.
     * ======================================================================= */

    /** content type */
    private String contentType;

    /** RO (asset protection) flag */
    private boolean readOnly;

    /** name of the item */
    private String name;

    /** content ready to go to the archive layer */
    ArchiveEntryStream content;

    /** content size */
    private long size;

    /* =======================================================================
     *
     * Constructors
     *
     * ======================================================================= */

    /** Constructor */
    public AssetRecord() {
    }

    /** Constructor */
    public AssetRecord(String name, String contentType, boolean roFlag, ArchiveEntryStream content, long size) {
        // Values are stored as given. size is not derived from content, so the two can disagree.
        // The no-arg constructor leaves all fields null, false or 0.
        this.name = name;
        this.contentType = contentType;
        this.readOnly = roFlag;
        // content is package-visible, so other code in this package can replace it after
        // construction.
        this.content = content;
        this.size = size;
    }
}
