/*
 * Runs request handlers against one fixed server session given at construction, passing the
 * handler's result and exceptions straight through.
 */
package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

public final class SessionBoundAction implements OperationExecutor {

    private final ServerConnection session;

    public SessionBoundAction(final ServerConnection session) {
        this.session = session;
    }

    @Override
    public final Object execute(final RequestHandler handler) throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, IOException {
        return handler.execute(this.session);
    }
}
