package app;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Static functions to copy streams.
 */
public final class StreamCopier {
  /**
   * Buffer sizes array, from largest to smallest.
   */
  private static int[] bufferSizes = new int[] {
                                                1024 * 1024,
                                                512 * 1024,
                                                256 * 1024,
                                                128 * 1024,
                                                64 * 1024,
                                                16 * 1024,
                                                8 * 1024,
                                                4 * 1024,
                                                1 * 1024
                                                };

  /** Buffer pool. Entries corresponds to same position in bufferSizes. */
  @SuppressWarnings("unchecked")
  private static List[] pools = new List[bufferSizes.length];

  /**
   * Default buffer size. Defaults to 128K.
   */
  private static volatile long defaultBufferSize = 128L * 1024L;

  /**
   * Copy source input stream to target output stream.
   * 
   * @param in source
   * @param out target
   * @param length number of bytes to copy
   * @exception IOException during I/O
   */
  public static void copy(final InputStream in,
                          final OutputStream out,
                          final long length) throws IOException {
    // A length of -1 would mean unknown, and copying would then run until the source has no more
    // data.
    copyInternal(in, out, length, null);
  }

  /**
   * Copy the remaining data of the source stream to target output stream.
   * 
   * @param in source
   * @param out target
   * @exception IOException during I/O
   */
  public static void copy(final ArchiveEntryStream in, final OutputStream out)
                                                                              throws IOException {
    // Copies exactly what the entry reports as remaining. A report of -1 is passed on as an
    // unknown length.
    copyInternal(in, out, in.remaining(), null);
  }

  /**
   * Copy source input stream to target output stream.
   * 
   * @param in source
   * @param out target
   * @exception IOException during I/O
   */
  public static void copy(final InputStream in, final OutputStream out)
                                                                       throws IOException {
    // Unknown length: copy until the source ends.
    copyInternal(in, out, (-1L), null);
  }

  /**
   * Copy the given number of bytes from the source stream to target output
   * stream.
   * 
   * @param in source
   * @param out target
   * @param length number of bytes to copy
   * @exception IOException during I/O
   */
  public static void copy(final ArchiveEntryStream in,
                          final OutputStream out,
                          final long length) throws IOException {
    copyInternal(in, out, length, null);
  }

  /**
   * Copy source stream to a file. The amount of input data copied is
   * determined by the archive entry stream's remaining() value. The file is
   * deleted if copying fails.
   * 
   * @param in source
   * @param out file to copy to
   * @exception IOException during I/O
   */
  public static void copyToFile(final ArchiveEntryStream in, final File out)
                                                                            throws IOException {
    // The length is taken before any data is read, so it covers everything still left in the
    // entry.
    final long length = in.remaining();
    FileOutputStream fos = new FileOutputStream(out);

    try {
      copyInternal(in, fos, length, null);
    } catch (Throwable t) {
      // The file is closed before it is deleted, since an open file may not be deletable on some
      // platforms. Clearing fos stops the finally block from closing it twice.
      fos.close();
      fos = null;
      FileUtils.deleteFile(out);
      // The original failure is kept as the cause.
      throw new IOException("Copying input stream to file: " + out, t);
    } finally {
      if (fos != null) {
        fos.close();
      }
    }
  }

  /**
   * Copy source input stream to target output stream.
   * 
   * @param in source
   * @param out target
   * @param length number of bytes to copy (-1 if unknown)
   * @param listener copy listener (unused)
   * @exception IOException during I/O
   */
  private static void copyInternal(final InputStream in,
                                   final OutputStream out,
                                   final long length,
                                   final CopyListener listener)
                                                               throws IOException {
    // A zero length returns before the direct-copy hooks, so neither stream is touched.
    if (length == 0L) {
      return;
    }

    // Allow input and output streams to use their own direct copy methods.
    if (in instanceof DirectCopySource) {
      ((DirectCopySource)in).copyTo(out);
      // The direct-copy hooks receive no length, so how much they copy is up to them. The source
      // hook wins when both streams offer one.
      return;
    } else if (out instanceof DirectCopyTarget) {
      ((DirectCopyTarget)out).copyFrom(in);
      return;
    }

    // No cap is applied here. The largest pooled size (1 MiB) bounds the buffer anyway.
    final long maxSizeBufferLimit = Long.MAX_VALUE;

    boolean hintIsPresent;
    long desiredPageSize;

    // Compute buffer size to use:
    //
    if (length == -1L) {
      hintIsPresent = false;
      // 512 is below the smallest pooled size, so an unknown length always gets a 1 KiB buffer.
      desiredPageSize = 512;
    } else {
      hintIsPresent = true;
      // The length selects the largest pooled size not above it. Example: 300,000 bytes gets a 256
      // KiB buffer, and 100 bytes gets 1 KiB.
      desiredPageSize = length;
    }

    byte[] pageBuffer = StreamCopier.borrowBuffer(desiredPageSize,
                                                  maxSizeBufferLimit);
    try {
      if (hintIsPresent) {
        long remainingToCopy = length;

        while (remainingToCopy > 0L) {
          long willRead = remainingToCopy;

          // Clamping to the buffer length also keeps the int cast below within range.
          if (remainingToCopy > pageBuffer.length) {
            willRead = pageBuffer.length;
          }

          int willReadLeft = (int)willRead;

          // Short reads are fine: keep reading until this piece is complete.
          while (willReadLeft > 0) {
            int didRead = in.read(pageBuffer, 0, willReadLeft);

            if (didRead > 0) {
              out.write(pageBuffer, 0, didRead);
              remainingToCopy -= didRead;
              willReadLeft -= didRead;
            } else {
              // A read of 0 or -1 before the length is reached means the source ended early. A
              // result of 0 is treated the same as -1.
              throw new EOFException();
            }
          }
        } // end while (remainingToCopy > 0)
      } // end if hint

      else // length not known
      {
        // Counts bytes across all chunks and is never reset.
        long totalRead = 0L;

        while (true) {
          long willReadHere = pageBuffer.length;
          long willReadLeft = willReadHere;
          // This snapshot tells below whether the current chunk got any data before the source
          // stopped.
          long totalBeforeReadMoreData = totalRead;

          // Read this chunk:
          //
          while (willReadLeft > 0) {
            int didReadHere = in.read(pageBuffer, 0, (int)willReadLeft);
            if (didReadHere > 0) {
              out.write(pageBuffer, 0, didReadHere);
              willReadLeft -= didReadHere;
              totalRead += didReadHere;
            } // end if some bytes read
            else // read error or EOF
            {
              // A failed read alone does not end the copy. available() decides whether the data is
              // finished.
              int numAvailable = in.available();

              if (numAvailable == 0) {
                // Nothing more available: treat as the end of the data.
                return;
              } else if (totalRead != totalBeforeReadMoreData) {
                // Some data was read in this chunk: stop here.
                return;
              } else {
                // Nothing read in this chunk while bytes are still said to be available means the
                // source stopped early.
                throw new EOFException();
              }
            }
          } // end while (willReadLeft > 0)
        } // end while (true) loop
      }

    } // end try
    catch (Throwable t) {
      // Every failure, EOFException included, reaches the caller wrapped in a plain IOException.
      throw new IOException(t);
    } finally {
      // The buffer goes back to the pool on every path, including failure.
      StreamCopier.returnBuffer(pageBuffer);
    }
  }

  /**
   * Borrow buffer. It is the responsibility of the caller to return this
   * buffer. The buffer has the largest pooled size not above the requested
   * size, or the smallest pooled size. Use buffer.length to find out exactly
   * how many bytes are available.
   * 
   * @param desiredSize requested size of read buffer
   * @param maxSizeBufferLimit maximum buffer size to return (values <= 0 mean
   *          no limit)
   */
  private static synchronized byte[] borrowBuffer(long desiredSize,
                                                  long maxSizeBufferLimit) {
    // This method is synchronized because the pools are shared by every thread copying at the same
    // time.
    long bufSizeLimit = desiredSize;

    if (maxSizeBufferLimit > 0L && bufSizeLimit > maxSizeBufferLimit) {
      bufSizeLimit = maxSizeBufferLimit;
    }

    int i = 0;
    for (; i < StreamCopier.bufferSizes.length; ++i) {
      // The first match wins, so bufferSizes must stay in descending order.
      if (bufSizeLimit >= StreamCopier.bufferSizes[i]) {
        break;
      }
    }

    // Fall back to the smallest buffer size:
    if (i == StreamCopier.bufferSizes.length) {
      // Requests below 1 KiB still get the smallest buffer, so a buffer can be larger than asked
      // for.
      i = (StreamCopier.bufferSizes.length - 1);
    }

    int size = StreamCopier.bufferSizes[i];
    List pool = StreamCopier.pools[i];

    if (pool == null) {
      // Pools are created on first use. pools[i] always matches bufferSizes[i].
      pool = new LinkedList();
      StreamCopier.pools[i] = pool;
    }

    if (pool.size() == 0) {
      pool.add(new byte[size]);
    }

    // Removing the buffer means no two callers ever hold the same array.
    return (byte[])pool.remove(0);
  }

  /**
   * Return buffer to pool. The buffer must have been obtained from
   * borrowBuffer().
   */
  private static synchronized void returnBuffer(final byte[] buffer) {
    int i = 0;
    for (; i < StreamCopier.bufferSizes.length; i++) {
      // The buffer length must equal one of bufferSizes. Any other length runs i past the end, and
      // indexing pools then throws.
      if (buffer.length == StreamCopier.bufferSizes[i]) {
        break;
      }
    }

    final List pool = StreamCopier.pools[i];
    // A pool for this size always exists by now, because borrowBuffer created it when the buffer
    // was handed out.
    pool.add(buffer);
  }
}
