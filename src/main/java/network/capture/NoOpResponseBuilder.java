/*
 * ResponseBuilder that discards every value and returns itself from each setter, so callers handed
 * it after a skipped or failed request capture can chain calls that record nothing.
 */
package network.capture;

public class NoOpResponseBuilder implements ResponseBuilder {
    @Override
    public ResponseBuilder addHeader(final String key, final String value) {
        return this;
    }

    @Override
    public ResponseBuilder setBody(final String body) {
        return this;
    }

    @Override
    public void capture() {
        // Intentionally empty
    }

    @Override
    public ResponseBuilder setStatusCode(final int statusCode) {
        return this;
    }

    @Override
    public ResponseBuilder setDuration(final double duration) {
        return this;
    }
}
