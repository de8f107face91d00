package app;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The input of a LineReader; reads pass straight through to the wrapped stream.
 */
final class InputBuffer extends FilterInputStream
{
	InputBuffer(InputStream in)
	{
		super(in);
	}
}
