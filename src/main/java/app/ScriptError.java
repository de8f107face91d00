package app;

/**
 * An error that carries its own message for a script's user (Shell.evaluateStream reports only
 * that message).
 */
public interface ScriptError {
    public String getScriptMessage();
}
