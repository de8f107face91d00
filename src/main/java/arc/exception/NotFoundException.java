package arc.exception;

/**
 * Thrown when a looked-up object does not exist.
 */
public class NotFoundException extends Exception
{
}
