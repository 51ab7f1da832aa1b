package payload;

import com.bravemex.protobuf.EventProto;

/**
 * A text body, as sent in messages, request and response events.
 */
public class RequestBody extends EventProto {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends EventProto.Builder {
        public Builder setValue(String value) {
            put("value", value);
            return this;
        }

        public String getValue() {
            return (String) get("value");
        }
    }
}
