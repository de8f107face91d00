package app;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;

import java.io.IOException;

public interface RequestHandler {
	
	/**
	 * Runs one request against the given connection and returns its result.
	 */
	Object execute(ServerConnection connection) throws ConstructMetadata$ConstructMetadataException, FileSystemCompiler$ExTerminated, IOException;
	
}
