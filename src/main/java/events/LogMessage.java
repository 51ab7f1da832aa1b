/*
 * Builds exception and message events by storing each field under a fixed key through
 * EventProto.Builder, with each setter returning the builder so calls can be chained.
 * LogMessageType lists the sources an event can name.
 */
package events;

import com.bravemex.protobuf.EventProto;

import java.util.Map;

import payload.RequestBody;

/**
 * An exception or message event (lr.core.Exception).
 */
public class LogMessage extends EventProto {

    public static LogMessageBuilder newBuilder() {
        return new LogMessageBuilder();
    }

    public enum LogMessageType {
        WINDOW,
        UNHANDLED_REJECTION,
        ANDROID,
        CONSOLE,
        MESSAGE,
        UNRECOGNIZED
    }

    public static class LogMessageBuilder extends EventProto.Builder {
        public LogMessageBuilder setType(LogMessageType type) {
            // The type is stored under the key "exceptionType", not "type".
            put("exceptionType", type);
            return this;
        }

        public LogMessageBuilder setErrorType(String errorType) {
            put("errorType", errorType);
            return this;
        }

        public LogMessageBuilder setErrorHash(String errorHash) {
            put("errorHash", errorHash);
            return this;
        }

        public LogMessageBuilder setCount(int count) {
            put("count", count);
            return this;
        }

        /**
         * The given map is stored as one value under "context", unlike tags and properties below,
         * whose entries are copied in.
         */
        public LogMessageBuilder setContext(Map context) {
            put("context", context);
            return this;
        }

        /**
         * Like arguments below, the builder itself is stored rather than a value built from it.
         */
        public LogMessageBuilder setMessage(RequestBody.Builder message) {
            put("message", message);
            return this;
        }

        public LogMessageBuilder setArguments(RequestBody.Builder arguments) {
            put("arguments", arguments);
            return this;
        }

        public LogMessageBuilder putAllTags(Map tags) {
            // putAll adds the entries to the map returned by map("tags"); a key given again
            // replaces that key's value.
            map("tags").putAll(tags);
            return this;
        }

        public LogMessageBuilder putAllProperties(Map properties) {
            map("properties").putAll(properties);
            return this;
        }
    }
}
