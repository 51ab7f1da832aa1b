/*
 * Parses HTTP method names into HttpMethod values.
 */
package util;

import java.util.Locale;

import proto.HttpMethod;

public abstract class HttpMethodParser {
    /**
     * Case-insensitive; a method outside the enum gives UNRECOGNIZED.
     */
    public static HttpMethod parse(String method) {
        try {
            // Trimming and upper-casing turn " post " into POST. Locale.ROOT stops a Turkish
            // locale from changing the i in options.
            return HttpMethod.valueOf(method.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return HttpMethod.UNRECOGNIZED;
        }
    }
}
