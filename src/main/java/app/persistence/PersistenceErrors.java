/*
 * Holds PersistenceError, a checked exception that carries only a message.
 */
package app.persistence;

public abstract class PersistenceErrors {

    public static class PersistenceError extends Exception {
        public PersistenceError(String message) {
            super(message);
        }
    }
}
