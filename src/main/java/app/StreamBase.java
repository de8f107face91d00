/*
 * Empty base class shared by BufferedPrintStream and LineReader; it adds no members.
 */
package app;

public class StreamBase
{
}
