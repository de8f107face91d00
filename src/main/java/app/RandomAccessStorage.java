/*
 * Buffered storage backed by a read-write random access file that supports seeking. The file is
 * truncated when opened and closed together with the storage.
 */
package app;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
 * A storage represents an output stream that permits random access.
 */
public final class RandomAccessStorage extends BufferedStorage {
    /**
     * Create a random access storage
     */
    public RandomAccessStorage(File file,int bufferSizeBytes) throws IOException {
        this(new RandomAccessFile(file,"rw"),bufferSizeBytes);
    }

    private RandomAccessStorage(RandomAccessFile file,int bufferSizeBytes) throws IOException {
        super(new RandomAccessFileStream(file),bufferSizeBytes,null,true);
        this.file   = file;
        // Any existing file content is discarded, so the storage always starts empty.
        this.file.setLength(0);
    }
    
    /**
     * Close the file.
     */
    public final void close() throws IOException {
        // The parent storage is closed before the file it writes to.
        super.close();
        file.close();        
    }
    
    public final boolean isSeekable(){
        return true;
    }
    
    protected final void seek(long offset) throws IOException {
        file.seek(offset);
    }

    private RandomAccessFile file;
}
