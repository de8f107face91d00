package arc.exception;

/**
 * A failure that may pass if the same work is tried again, such as a lost connection.
 */
public class TransientFailure extends Exception
{
    public TransientFailure(Throwable cause)
    {
        super(cause);
    }
}
