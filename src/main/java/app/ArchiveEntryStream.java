package app;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream of one entry's data, as read from a file, the network or an archive. -1 means
 * "unknown" for every length and position. Where the program uses several names for one value,
 * each alias calls its partner, never the reverse, so overriding either name is enough.
 */
public abstract class ArchiveEntryStream extends InputStream {
  /** MIME type of the data, or null if unknown. */
  private String contentType;

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getTypeName() {
    return contentType;
  }

  /** Total length of the data, or -1 if unknown. */
  public long size() {
    return -1L;
  }

  public long length() {
    return size();
  }

  public long getSize() {
    return size();
  }

  public long streamSize() {
    return size();
  }

  public long getLength() {
    return size();
  }

  /** Number of bytes left to read, or -1 if unknown. */
  public long remaining() {
    return -1L;
  }

  public long getAvailable() {
    return remaining();
  }

  /** Name of the data's source, or null. */
  public String streamName() {
    return null;
  }

  public boolean isSeekable() {
    return false;
  }

  public boolean canSeek() {
    return isSeekable();
  }

  /** Current read position, or -1 if unknown. */
  public long getPosition() {
    return -1L;
  }

  public long sourcePosition() throws IOException {
    return getPosition();
  }

  /** Move to the given position and return the position reached. */
  public long seek(long position) throws IOException {
    throw new IOException("Stream cannot seek");
  }

  /** Read and discard the rest of the data. */
  public void skipRemaining() throws IOException {
    byte[] buf = new byte[4096];
    while (read(buf, 0, buf.length) != -1) {
    }
  }

  public void skipToEnd() throws Exception {
    skipRemaining();
  }
}
