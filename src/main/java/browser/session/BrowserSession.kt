/*
 * A base browser that owns its pages, announces them through continuations, and reads and writes
 * cookies in the app-wide WebView CookieManager. openPage builds a page with the given factory, by
 * default the one passed to the constructor, adds it to pages and then runs the open continuation.
 * closeBrowser detaches a page and then closes it. Every page shares cookies because they all live
 * in the one CookieManager.
 */
package browser.session

import android.webkit.CookieManager
import app.deeplink.SessionBase
import browser.api.Browser
import browser.api.Page
import io.ktor.http.Cookie
import io.ktor.http.CookieEncoding
import io.ktor.http.toHttpDate
import java.util.UUID

typealias BaseBrowser = BrowserSession

/**
 * A browser: the pages it manages, its closed/page states and the cookies its pages share.
 */
abstract class BrowserSession(private val pageFactory: Page.PageFactory) : SessionBase(), Browser, CookieSession {
    enum class Target { closed, page }

    private val name = UUID.randomUUID().toString()

    /**
     * managedBrowsers returns this same list, not a copy.
     */
    val pages: MutableList<Page> = ArrayList()

    val managedBrowsers: MutableList<Page>
        get() = pages

    override fun name(): String = name

    fun key(): String = name()

    open fun detachPage(page: Page, isActive: Boolean) {
        // An active page stays in pages; only an inactive page is removed.
        if (!isActive) {
            pages.remove(page)
        }
    }

    fun detach(page: Page, isActive: Boolean) = detachPage(page, isActive)

    open suspend fun openPage(pageFactory: Page.PageFactory = this.pageFactory): Page {
        val page = pageFactory.create(this)
        pages.add(page)
        OpenPageContinuation(this, page)()
        return page
    }

    suspend fun closeBrowser(page: Page) {
        // Passing false always removes the page before it is closed.
        detach(page, false)
        page.close()
    }

    fun closeAll() = CloseAllBrowsersContinuation(this)()

    /**
     * Splits the Cookie header text at ';' and each pair at its first '='. "a=1; b=x=y" gives a=1
     * and b=x=y, a pair with no '=' gets an empty value, and no cookies gives an empty list.
     */
    override suspend fun getCookies(url: String): List<Cookie> =
        (CookieManager.getInstance().getCookie(url) ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.map {
            Cookie(it.substringBefore('='), it.substringAfter('=', ""), CookieEncoding.RAW)
        }

    /**
     * A domain with a leading dot makes a domain cookie; any other domain names the host the cookie belongs to.
     */
    override suspend fun setCookie(cookie: Cookie) {
        val host = cookie.domain.orEmpty().removePrefix(".")
        val header = buildString {
            append(cookie.name).append('=').append(cookie.value)
            append("; Path=").append(cookie.path ?: "/")
            if (cookie.domain.orEmpty().startsWith(".")) append("; Domain=").append(cookie.domain)
            cookie.expires?.let { append("; Expires=").append(it.toHttpDate()) }
            // Max-Age is written only when positive; zero leaves it out.
            if (cookie.maxAge > 0) append("; Max-Age=").append(cookie.maxAge)
            if (cookie.secure) append("; Secure")
            if (cookie.httpOnly) append("; HttpOnly")
        }
        CookieManager.getInstance().setCookie("${if (cookie.secure) "https" else "http"}://$host${cookie.path ?: "/"}", header)
    }
}
