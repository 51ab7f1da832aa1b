/*
 * Fluent contract for describing one request; capture() ends it and returns the builder for its
 * response.
 */
package network.capture;

/**
 * Builds a URL request
 */
public interface RequestBuilder {
    RequestBuilder addHeader(final String key, final String value);

    RequestBuilder setBody(final String body);

    ResponseBuilder capture();

    RequestBuilder setUrl(final String url);

    RequestBuilder setMethod(final String method);

}
