/*
 * Fluent contract for describing one response; the setters return the builder and capture()
 * records the result.
 */
package network.capture;

public interface ResponseBuilder {
    ResponseBuilder addHeader(final String key, final String value);

    ResponseBuilder setBody(final String body);

    void capture();

    ResponseBuilder setStatusCode(final int statusCode);

    ResponseBuilder setDuration(final double duration);
}
