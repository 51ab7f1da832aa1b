/*
 * An IOException subtype for storage failures, optionally carrying the underlying cause.
 */
package app.persistence;

import java.io.IOException;

public class StorageException extends IOException {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
