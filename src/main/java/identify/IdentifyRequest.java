/*
 * Builds a user identification event. newBuilder returns a builder whose setters each store one
 * field under a fixed key and return the builder, so calls can be chained. Some keys are spelled
 * differently from their setters: setUserId writes userID. Traits go into their own nested traits
 * entry rather than the top level.
 */
package identify;

import com.bravemex.protobuf.EventProto;

/**
 * A user identification (lr.Identify).
 */
public class IdentifyRequest extends EventProto {

    public static IdentifyRequestBuilder newBuilder() {
        return new IdentifyRequestBuilder();
    }

    public static class IdentifyRequestBuilder extends EventProto.Builder {
        public IdentifyRequestBuilder setUserId(String userId) {
            put("userID", userId);
            return this;
        }

        /**
         * This takes a boxed Boolean, so a caller may pass null here, while alreadyIdentified
         * takes a primitive and always has a value.
         */
        public IdentifyRequestBuilder setIsAnonymous(Boolean isAnonymous) {
            put("isAnonymous", isAnonymous);
            return this;
        }

        public IdentifyRequestBuilder setAlreadyIdentified(boolean alreadyIdentified) {
            put("alreadyIdentified", alreadyIdentified);
            return this;
        }

        public IdentifyRequestBuilder setName(String name) {
            put("name", name);
            return this;
        }

        public IdentifyRequestBuilder setEmail(String email) {
            put("email", email);
            return this;
        }

        public IdentifyRequestBuilder putTrait(String key, String value) {
            map("traits").put(key, value);
            return this;
        }
    }
}
