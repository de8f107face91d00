/*
 * Single-method callback that runs work against a ServerConnection; PingOperation implements it.
 */
package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

public interface RequestHandler {
	
	Object execute(ServerConnection connection) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, IOException;
	
}
