package filter;

import java.util.regex.Pattern;

/**
 * Matches URLs whose traffic is sensitive: authentication, login, password and token endpoints.
 * Captured responses of matching URLs are redacted unless full capture is enabled.
 */
public abstract class UrlFilter {
    private static final Pattern SENSITIVE = Pattern.compile("(?i)(auth|login|logout|signin|signup|password|passwd|token|credential)");

    public static boolean matches(String url) {
        return url != null && SENSITIVE.matcher(url).find();
    }
}
