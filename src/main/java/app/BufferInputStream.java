/*
 * Reads the bytes from offset to offset+length of an array without copying them. Position is an
 * absolute index into data, so size, remaining, getPosition and seek all work relative to start.
 */
package app;

/**
 * Seekable entry stream over a slice of a byte array.
 */
public class BufferInputStream extends ArchiveEntryStream {
  private byte[] data;
  private int start;
  private int end;
  private int position;

  public BufferInputStream(byte[] data) {
    this(data, 0, data.length);
  }

  public BufferInputStream(byte[] data, int offset, int length) {
    this.data = data;
    this.start = offset;
    this.end = offset + length;
    this.position = offset;
  }

  @Override
  public int read() {
    // Masking turns the signed byte into 0 to 255, which keeps -1 free to mean the end.
    return (position < end) ? data[position++] & 0xFF : -1;
  }

  @Override
  public int read(byte[] b, int offset, int length) {
    if (length == 0) {
      return 0;
    }
    if (position >= end) {
      return -1;
    }
    int n = Math.min(length, end - position);
    System.arraycopy(data, position, b, offset, n);
    position += n;
    return n;
  }

  @Override
  public int available() {
    return end - position;
  }

  @Override
  public long size() {
    return end - start;
  }

  @Override
  public long remaining() {
    return end - position;
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getPosition() {
    return position - start;
  }

  @Override
  public long seek(long offset) {
    // Clamps to the slice: with offset 2 and length 5, seek(9) stops at relative 5 and seek(-3) at
    // 0.
    position = start + (int) Math.max(0, Math.min(offset, end - start));
    return position - start;
  }
}
