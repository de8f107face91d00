package app;

/**
 * A function that can be named in an expression.
 */
public interface Function
{
}
