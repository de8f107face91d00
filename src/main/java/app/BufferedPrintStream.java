/*
 * Wraps an output stream in a 1024-byte BufferedOutputStream, passes it through OutputAdapter and
 * exposes the result as the PrintStream held in the public out field.
 */
package app;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public final class BufferedPrintStream
extends StreamBase {
	public BufferedPrintStream(final OutputStream wrappedStream)
	{
		this(wrappedStream, 1024);
	}
	private BufferedPrintStream(final OutputStream wrappedStream, final int dummy)
	{
		this.out = new PrintStream
		(
			new OutputAdapter(new BufferedOutputStream(wrappedStream, 1024))
		);
	}
	public PrintStream out;
}
