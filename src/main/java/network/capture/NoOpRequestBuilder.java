/*
 * RequestBuilder that ignores every input. Its capture() posts nothing and returns a fresh
 * NoOpResponseBuilder, so chained response calls are discarded too.
 */
package network.capture;

public class NoOpRequestBuilder implements RequestBuilder {
    @Override
    public RequestBuilder setBody(final String body) {
        return this;
    }

    @Override
    public ResponseBuilder capture() {
        return new NoOpResponseBuilder();
    }

    /**
     * The return type narrows to NoOpRequestBuilder.
     */
    @Override
    public NoOpRequestBuilder addHeader(final String key, final String value) {
        return this;
    }

    @Override
    public NoOpRequestBuilder setMethod(final String method) {
        return this;
    }

    @Override
    public NoOpRequestBuilder setUrl(final String url) {
        return this;
    }
}
