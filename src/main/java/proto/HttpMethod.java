/*
 * The HTTP request methods, plus UNRECOGNIZED for any other method name.
 */
package proto;

public enum HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    CONNECT,
    OPTIONS,
    TRACE,
    PATCH,
    UNRECOGNIZED
}
