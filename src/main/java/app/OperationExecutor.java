package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

public interface OperationExecutor {
	
	/**
	 * Runs the handler; PingCommand casts the returned value to XmlElement.
	 */
	Object execute(RequestHandler handler) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, IOException;
	
}
