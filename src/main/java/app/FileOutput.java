package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writer of a single archive to the file specified by the caller.
 */
public final class FileOutput implements ArchiveOutput {

	// Private Section ////////////////////////////////////////////////////////

	/**
	 * The stream being written.
	 */
	private FileInputStream is;

	/**
	 * The output file.
	 */
	private File outputFile;

	/**
	 * The number of written streams.
	 */
	private int streamCount;

	//////////////////////////////////////////////////////////////////////////
	// Construction
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Initialize the writer for the given file.
	 *
	 * @param outputFile the file to create
	 */
	public FileOutput(File outputFile) {
		// The output file need not exist, but its parent directory must.
		if (outputFile.isDirectory()) {
			throw rethrow(new Exception("Expected output file, but given a directory: "
					+ outputFile.getAbsolutePath()));
		}

		File parentDir = outputFile.getParentFile();

		if (parentDir != null && !parentDir.exists()) {
			throw rethrow(new Exception("The parent directory not accessible for the file: "
					+ outputFile.getAbsolutePath()));
		}

		this.outputFile = outputFile;
		this.is = null;
		// This output always reports one entry and a capacity of one.
		this.streamCount = 1;
	}

	//////////////////////////////////////////////////////////////////////////
	// ArchiveOutput Implementation
	//////////////////////////////////////////////////////////////////////////

	public int getEntryCount() {
		return this.streamCount;
	}

	public int getCapacity() {
		return 1;
	}

	public boolean writeTo(ArchiveEntryStream source, String mimeType)
			throws IOException {
		// Each call creates or truncates the file, so a second stream replaces the first.
		FileOutputStream output = new FileOutputStream(outputFile);
		try {
			StreamCopier.copy(source, output);
		} 
		finally {
			// The file is closed even if the copy fails; the source stream is not closed here.
			output.close();
		} // end try
		return true;
	}

	public void close() {
		// No implementation
	}

	/**
	 * Rethrows the given throwable without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
