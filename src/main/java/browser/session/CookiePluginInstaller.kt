/*
 * Plugs a cookie storage into a Ktor HttpCookies config, and that storage reads and writes through
 * a CookieSession on the IO dispatcher. On reads, each cookie's encoding is chosen from its stored
 * value, so quoted values or values with special characters are sent back in a form Ktor can
 * render. On writes, a default domain and path are filled in. The storage keeps no state of its
 * own.
 */
package browser.session

import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.Url
import io.ktor.http.hostWithPort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CookiePluginInstaller(
    private val session: CookieSession,
) {
    /////////////////////
    // Plugin
    /////////////////////

    fun install(builder: HttpCookies.Config) {
        builder.storage = object : CookiesStorage {
            override suspend fun get(
                requestUrl: Url
            ): List<Cookie> {
                return withContext(Dispatchers.IO) {
                    session.getCookies(requestUrl.toString()).map {
                        var value = it.value
                        var encoding = it.encoding
                        // A value wrapped in double quotes is unwrapped. For example, "abc" with
                        // quotes becomes abc with DQUOTES, and "a"b" becomes a"b with URI_ENCODING
                        // because an inner quote remains. A lone quote character becomes empty.
                        if (it.value.startsWith("\"") && it.value.endsWith("\"")) {
                            value = it.value.drop(1)
                            value = value.dropLast(1)
                            encoding = if (value.contains("\"")) {
                                CookieEncoding.URI_ENCODING
                            } else {
                                CookieEncoding.DQUOTES
                            }
                        } else if (Regex(",|;|\"|\\s").find(it.value) != null) {
                            encoding = CookieEncoding.URI_ENCODING
                        }
                        it.copy(
                            value = value,
                            encoding = encoding,
                        )
                    }
                }
            }

            override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
                return withContext(Dispatchers.IO) {
                    // A missing domain is filled from the request URL's host and port, and a missing
                    // path becomes "/".
                    session.setCookie(cookie.copy(
                        domain = cookie.domain ?: requestUrl.hostWithPort,
                        path = cookie.path ?: "/",
                    ))
                }
            }

            // Closing the storage does nothing, so the CookieSession stays untouched.
            override fun close() {}
        }
    }
}
