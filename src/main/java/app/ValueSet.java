package app;

/**
 * The set of values an enumeration or keyword type accepts.
 */
final class ValueSet
{
}
