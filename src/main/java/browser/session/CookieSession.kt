/*
 * Suspending contract to read a URL's cookies and store one.
 */
package browser.session

import io.ktor.http.Cookie

interface CookieSession {
    suspend fun getCookies(url: String): List<Cookie>

    suspend fun setCookie(cookie: Cookie)
}
