package app;

/**
 * Describes a function.
 */
public interface FunctionDescriptor
{
    String getName();
}
