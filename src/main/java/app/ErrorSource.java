package app;

/**
 * Something whose errors are passed to an error listener (see {@link ErrorReporter}).
 */
public class ErrorSource {

    /**
     * Receives the reported errors; null when nobody listens.
     */
    public Listener errorListener;

    public interface Listener {
        void onError(Throwable e);
    }
}
