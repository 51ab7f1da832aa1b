/*
 * Builds a captured request event. Chained setters store the capture name, URL, method, body and
 * raw body. The capture name is stored under the key reqId. putAllHeaders copies every entry of
 * the given map into the headers entry. The body and the raw body are separate fields, and each
 * takes a RequestBody builder rather than a string.
 */
package proto;

import com.bravemex.protobuf.EventProto;

import java.util.Map;

import payload.RequestBody;

/**
 * A captured request (lr.network.RequestEvent).
 */
public class NetworkRequest extends EventProto {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder extends EventProto.Builder {
        public Builder setCaptureName(String captureName) {
            put("reqId", captureName);
            return this;
        }

        public Builder setUrl(String url) {
            put("url", url);
            return this;
        }

        public Builder setMethod(HttpMethod method) {
            put("method", method);
            return this;
        }

        public Builder putAllHeaders(Map headers) {
            map("headers").putAll(headers);
            return this;
        }

        public Builder setBody(RequestBody.Builder body) {
            put("body", body);
            return this;
        }

        public Builder setRawBody(RequestBody.Builder body) {
            put("rawBody", body);
            return this;
        }
    }
}
