package utils;

/**
 * An action run with a context object (the core or the current session).
 */
public interface ContextAction {
    void accept(Object context);
}
