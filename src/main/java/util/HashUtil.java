package util;

import java.util.Arrays;

import events.LogMessage.LogMessageType;

/**
 * Stable hashes that group repeated errors and messages.
 */
public abstract class HashUtil {
    /**
     * Same message and type, same hash.
     */
    public static int hash(String message, LogMessageType type) {
        return (type.name() + ":" + message).hashCode();
    }

    /**
     * Same exception class thrown from the same stack, same hash, whatever the message.
     */
    public static int hash(Throwable throwable) {
        return 31 * throwable.getClass().getName().hashCode() + Arrays.hashCode(throwable.getStackTrace());
    }
}
