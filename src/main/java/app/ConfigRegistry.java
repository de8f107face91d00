package app;

/**
 * The registry of configuration types; ValueType creates one when it is loaded.
 */
final class ConfigRegistry
{
}
