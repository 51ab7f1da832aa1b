/*
 * Collects the status code, duration, headers and body of the response that pairs with a captured
 * request, then posts a NetworkResponse event to the event bus on capture(). The request builder
 * supplies the capture name, method and URL through the package-private constructor. Capture runs
 * at most once. The event is marked redacted unless capturing is enabled on the bus or the URL
 * does not match UrlFilter. A content length is looked up from the bus only for unset or error
 * status codes. Failures are logged rather than thrown.
 */
package network.capture;

import com.bravemex.core.EventAdder;
import com.bravemex.core.EventType;

import payload.RequestBody;
import filter.UrlFilter;
import proto.HttpMethod;
import proto.NetworkResponse;
import payload.BodyFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CapturingResponseBuilder implements ResponseBuilder {
    private final logging.TaggedLogger logger = new logging.TaggedLogger("response-builder");

    private final HttpMethod method;
    private final String url;
    private final EventAdder eventBus;
    private final String captureName;

    private String fallbackBody;
    /**
     * Zero means no status code was set, and getContentLength handles it the same as an error
     * status.
     */
    private int statusCode = 0;
    private double duration = 0;
    private String body = null;
    private Map<String, String> headers = new HashMap<>();
    private boolean captured = false;

    CapturingResponseBuilder(final String captureName, final HttpMethod method, final String url, final EventAdder eventBus) {
        this.captureName = captureName;
        this.method = method;
        this.url = url;
        this.eventBus = eventBus;
    }

    @Override
    public ResponseBuilder addHeader(final String key, final String value) {
        this.headers.put(Objects.requireNonNull(key), Objects.requireNonNull(value));
        return this;
    }

    @Override
    public ResponseBuilder setBody(final String body) {
        this.body = body;
        return this;
    }

    @Override
    public void capture() {
        // A second call logs a warning and posts nothing.
        if (this.captured) {
            logger.warn("Response has already been captured, ignoring.");
            return;
        } else {
            this.captured = true;
        }
        // Redacted unless capturing is enabled or the URL does not match the filter
        boolean redacted = true;
        // For example, an enabled bus gives false whatever the URL; a disabled bus with a URL that
        // matches the filter leaves redacted true.
        if (this.eventBus.enabled || !UrlFilter.matches(this.url)) {
            try {
                redacted = false;
            } catch (Throwable e) {
                logger.error("Failed to capture network response", e);
                return;
            }
        }

        try {
            final NetworkResponse.Builder builder = NetworkResponse.newBuilder()
                    .setCaptureName(this.captureName)
                    .setMethod(this.method)
                    .setUrl(this.url)
                    .setStatusCode(this.statusCode)
                    .setDuration(this.duration)
                    .putAllHeaders(this.headers)
                    .setRedacted(redacted);

            // An explicit body takes priority; the raw fallback is attached only when fallbackBody
            // is non-null, and otherwise no body is sent.
            if (this.body != null) {
                builder.setBody(RequestBody.newBuilder().setValue(this.body));
            } else if (fallbackBody != null) {
                builder.setRawBody(BodyFactory.ofString(this.fallbackBody));
            }

            final int contentLength = getContentLength();
            // The field is set only for positive lengths, so a 200 status, which yields 0, leaves
            // it unset.
            if (contentLength > 0) {
                builder.setContentLength(contentLength);
            }

            this.eventBus.addEvent(EventType.ResponseEvent, builder);
        } catch (Throwable e) {
            logger.error("Failed to capture network response", e);
        }
    }

    @Override
    public ResponseBuilder setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @Override
    public ResponseBuilder setDuration(final double duration) {
        // Zero is accepted and is also the default.
        if (duration < 0)
            throw new IllegalArgumentException("Duration cannot be negative.");

        this.duration = duration;
        return this;
    }

    /**
     * The content length recorded for this URL. It is only looked up when the status code
     * is unset or an error (400 and above).
     *
     * @return the looked-up content length, or 0 for other status codes
     */
    public int getContentLength() {
        // For example, status 404 or an unset status of 0 asks the bus for countHash(url), while
        // 201 returns 0.
        if (this.statusCode == 0 || this.statusCode >= 400) {
            return this.eventBus.countHash(this.url);
        }
        return 0;
    }
}
