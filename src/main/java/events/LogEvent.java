/*
 * Builds log events by storing each field under a fixed key through EventProto.Builder, with each
 * setter returning the builder for chaining. Level lists the severities a log event can carry.
 */
package events;

import com.bravemex.protobuf.EventProto;

import payload.RequestBody;

/**
 * A log line (lr.core.LogEvent).
 */
public class LogEvent extends EventProto {

    public static Builder newBuilder() {
        return new Builder();
    }

    public enum Level {
        LOG,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        UNRECOGNIZED
    }

    public static class Builder extends EventProto.Builder {
        public Builder setLevel(Level level) {
            put("level", level);
            return this;
        }

        public Builder setMessage(String message) {
            put("message", message);
            return this;
        }

        /**
         * The body builder itself is stored, not a value built from it.
         */
        public Builder setBody(RequestBody.Builder body) {
            put("body", body);
            return this;
        }
    }
}
