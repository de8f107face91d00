package app;

import arc.exception.TransientFailure;
import arc.xml.XmlDocMaker.ExNoRootNode;

import java.io.IOException;

/**
 * Receives each file or group the compiler matched. A null sink means the item is skipped.
 */
public interface Consumer
{
    OutputSink consume(Construct construct, String filename, ConsumeOptions options)
        throws TransientFailure, ExNoRootNode, IOException;
}
