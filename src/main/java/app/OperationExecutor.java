package app;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;

import java.io.IOException;

public interface OperationExecutor {
	
	/**
	 * Runs the handler; PingCommand casts the returned value to XmlNode.
	 */
	Object execute(RequestHandler handler) throws ConstructMetadata$ConstructMetadataException, FileSystemCompiler$ExTerminated, IOException;
	
}
