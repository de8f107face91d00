package arc.mf.aterm;

/**
 * Thrown when a command is given the wrong number or form of arguments.
 */
public class ExInvalidArgument extends RuntimeException {

    public ExInvalidArgument(String message) {
        super(message);
    }
}
