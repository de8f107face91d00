/*
 * Combines help printing with execution so one object can describe and run a shell command.
 * Execute takes the shell, the invoked name, the arguments and an output stream, and returns a
 * string result.
 */
package app;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.ServerClient;
import arc.shell.Shell;

import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

public interface CommandNode extends CommandHelp, Command{
    public abstract String execute(Shell shell,String name,String[] args,PrintStream out) 
        throws 
        ConstructMetadata.ConstructMetadataException,
        FileSystemCompiler.ExTerminated,
        ServerClient.ExServer,
        Shell.ExitHandler.ExExit,
        IOException,
        NoSuchAlgorithmException,
        CertificateEncodingException;
}
