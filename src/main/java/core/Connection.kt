package core

import browser.session.CookiePluginInstaller
import browser.session.CookieSession
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.cookies.HttpCookies

/**
 * Where a page's HTTP requests go out: a client that shares the cookies of the page's browser.
 */
object Connection {
    fun interface Factory {
        fun create(session: CookieSession): HttpClient
    }

    val DEFAULT = Factory { session ->
        HttpClient(OkHttp) {
            install(HttpCookies) { CookiePluginInstaller(session).install(this) }
        }
    }
}
