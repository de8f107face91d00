package arc;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for passing throwables on.
 */
public final class ExceptionWrapper
{
    /**
     * The printed stack trace of th.
     */
    public static String traceOf(Throwable th)
    {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * th itself when it is unchecked, otherwise a RuntimeException caused by it.
     */
    public static RuntimeException wrap(Throwable th)
    {
        if(th instanceof RuntimeException)
            return (RuntimeException)th;
        return new RuntimeException(th);
    }
}
