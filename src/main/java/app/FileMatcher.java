package app;

import arc.file.matching.FileSystemCompiler;

import java.io.IOException;

/**
 * A construct that tests the first file of the source.
 */
public abstract class FileMatcher extends Construct
{
    public FileMatcher(String label)
    {
        super(label);
    }

    public abstract boolean match(FileSystemCompiler compiler, FileSource source) throws IOException;

    @Override
    public boolean matches(FileSystemCompiler compiler, FileSource source) throws IOException
    {
        return match(compiler, source);
    }
}
