/*
 * Reads a file through a RandomAccessFile opened read-only, so it can seek to any byte. Size comes
 * from the file's current length, position from the file pointer, and remaining from their
 * difference; closing releases the underlying file.
 */
package app;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Seekable entry stream over a file.
 */
public final class FileByteSource extends ArchiveEntryStream {
  private File file;
  private RandomAccessFile in;

  public FileByteSource(File file) throws IOException {
    this.file = file;
    this.in = new RandomAccessFile(file, "r");
  }

  @Override
  public int read() throws IOException {
    return in.read();
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    return in.read(b, offset, length);
  }

  @Override
  public int available() throws IOException {
    // Clamped to the int range: a 3 GiB file read from position 0 reports Integer.MAX_VALUE
    // instead of overflowing.
    return (int) Math.min(Integer.MAX_VALUE, remaining());
  }

  @Override
  public long size() {
    return file.length();
  }

  @Override
  public long remaining() {
    return size() - getPosition();
  }

  @Override
  public String streamName() {
    return file.getName();
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getPosition() {
    try {
      return in.getFilePointer();
    } catch (IOException e) {
      // A failed pointer lookup is reported as -1, not thrown.
      return -1L;
    }
  }

  @Override
  public long seek(long position) throws IOException {
    in.seek(position);
    // Returns the requested position as passed.
    return position;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
