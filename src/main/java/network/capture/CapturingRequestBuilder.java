/*
 * Collects the URL, method, headers and body of one network request, then turns them into a
 * NetworkRequest event on capture() and posts it to the event bus. It returns a
 * CapturingResponseBuilder bound to the same capture name, method and URL, so the response is
 * recorded against this request. Capture happens at most once per builder. A repeated or failed
 * capture returns a NoOpResponseBuilder, so callers can keep chaining without checking for errors.
 */
package network.capture;

import com.bravemex.core.EventAdder;
import com.bravemex.core.EventType;

import payload.RequestBody;
import proto.HttpMethod;
import proto.NetworkRequest;
import payload.BodyFactory;
import util.HttpMethodParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CapturingRequestBuilder implements RequestBuilder {
    private final logging.TaggedLogger logger = new logging.TaggedLogger("request-builder");

    private final String captureName;
    private final EventAdder eventBus;

    private String url;
    private String fallbackBody = "";
    private String body = null;
    /**
     * The method stays GET when setMethod is never called.
     */
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> headers = new HashMap<>();
    private boolean captured = false;

    public CapturingRequestBuilder(final String captureName, final EventAdder eventBus) {
        this.captureName = captureName;
        this.eventBus = eventBus;
    }

    @Override
    public RequestBuilder addHeader(final String key, final String value) {
        // A null key or value throws NullPointerException, and a repeated key replaces the earlier
        // value.
        this.headers.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        return this;
    }

    @Override
    public RequestBuilder setBody(final String body) {
        this.body = body;
        return this;
    }

    @Override
    public ResponseBuilder capture() {
        // The URL checks run before captured is set, so a builder that throws here can still be
        // captured once a URL is supplied.
        Objects.requireNonNull(this.url);
        if (this.url.equals(""))
            throw new IllegalArgumentException("URL must not be empty.");
        if (this.captured) {
            logger.warn("Request has already been captured, ignoring.");
            return new NoOpResponseBuilder();
        } else {
            this.captured = true;
        }

        try {
            final NetworkRequest.Builder builder = NetworkRequest.newBuilder()
                    .setCaptureName(this.captureName)
                    .setUrl(this.url)
                    .setMethod(this.method)
                    .putAllHeaders(this.headers);

            // An explicit body takes priority; otherwise fallbackBody, which starts as an empty
            // string, is attached as a raw body.
            if (this.body != null) {
                builder.setBody(
                        RequestBody.newBuilder().setValue(this.body)
                );
            } else if (this.fallbackBody != null) {
                builder.setRawBody(BodyFactory.ofString(this.fallbackBody));
            }

            this.eventBus.addEvent(EventType.RequestEvent, builder);

            return new CapturingResponseBuilder(
                    this.captureName,
                    this.method,
                    this.url,
                    this.eventBus
            );
        } catch (Throwable e) {
            // Any Throwable from building or posting is logged and swallowed. captured is already
            // true, so a later call will not retry the request.
            logger.error("Failed to capture network request", e);
            return new NoOpResponseBuilder();
        }
    }

    @Override
    public RequestBuilder setUrl(final String url) {
        Objects.requireNonNull(url);
        if (url.equals("")) throw new IllegalArgumentException("URL must not be empty.");

        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setMethod(final String method) {
        Objects.requireNonNull(method);

        // HttpMethodParser converts the string into the HttpMethod enum that capture() sends.
        this.method = HttpMethodParser.parse(method);
        return this;
    }
}
