/*
 * Plays the page side of the Muppet bridge. Each test posts JSON messages to the JavaScript
 * interface that inject registers on a WebView. The bridge answers with CustomEvent scripts
 * through evaluateJavascript, which the WebView subclass records so answer can find the reply by
 * message id. Handlers run asynchronously, so idleUntil pumps the main looper for up to ten
 * seconds until a condition holds. The tests cover reading and navigating pages, popups, dispose,
 * cookies and HTTP requests sent with the browser's cookies.
 */
package financial.atomic.muppet

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import app.deeplink.WebEngine
import app.deeplink.WebViewBrowser
import app.http.client.LoopbackServer
import browser.BridgeName
import core.Connection
import core.Muppet
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The test plays the page: it calls the bridge object the way page script would and reads the
 * answer events the bridge evaluates in the page.
 */
@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    private val engine = WebEngine(RuntimeEnvironment.getApplication(), null, false)
    private val browser = engine.newBrowser()
    private val scripts = mutableListOf<String>()
    private val webView = object : WebView(RuntimeEnvironment.getApplication()) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, resultCallback)
        }
    }
    /**
     * runBlocking waits for openPage, so the page exists before any test runs.
     */
    private val page = runBlocking { browser.openPage { WebViewBrowser(it, webView) } as WebViewBrowser }
    private var nextId = 0

    @Before
    fun inject() {
        inject(Muppet(), page, Connection.DEFAULT)
        // Injection completes asynchronously; tests start only once the interface is registered
        // under the bridge name.
        idleUntil { shadowOf(webView).getJavascriptInterface(BridgeName.BRIDGE_NAME.value) != null }
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Gives up quietly after ten seconds, leaving the assertion that follows to fail.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Posts a message as page script would; returns its id and what postMessage gave back. */
    private fun post(method: String, params: String = "[]"): Pair<Int, String?> {
        val bridge = shadowOf(webView).getJavascriptInterface(BridgeName.BRIDGE_NAME.value)
        // The interface object is called by reflection, as page script would call it; isAccessible
        // permits a non-public class.
        val postMessage = bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
        // Ids start at 1 and grow with each post, so every answer can be matched to its message.
        val id = ++nextId
        return id to postMessage.invoke(bridge, """{"id":$id,"method":"$method","params":$params}""") as String?
    }

    /** Waits for the page's answer event to the message of this id and returns its detail. */
    private fun answer(id: Int): JsonObject {
        // Replies are matched by the JSON prefix holding this id, and the first matching script is
        // taken.
        idleUntil { scripts.any { it.contains("{\"id\":$id,") } }
        val script = scripts.first { it.contains("{\"id\":$id,") }
        assertTrue(script, script.startsWith("window.dispatchEvent(new CustomEvent(\"${BridgeName.BRIDGE_NAME.value}\""))
        // The detail object is cut from the dispatch script between the detail key and the closing
        // parentheses.
        return Json.parseToJsonElement(script.substringAfter("{detail: ").removeSuffix("}))")).jsonObject
    }

    /**
     * Gives the primitive's text, or null for a JSON null result.
     */
    private fun result(id: Int) = answer(id)["result"]!!.jsonPrimitive.contentOrNull

    @Test
    fun postMessageRunsTheNamedHandlerAndAnswersTheJobId() {
        webView.loadUrl("http://127.0.0.1/start")
        val (id, job) = post("readPage")
        // postMessage returns the job id as a string; an unknown method returns null.
        assertNotNull(job!!.toIntOrNull())
        // readPage's result holds the URL JSON-encoded, quotes included, unlike navigatePage's
        // plain URL.
        assertEquals("\"http://127.0.0.1/start\"", result(id))
        assertNull(post("noSuchCommand").second)
    }

    @Test
    fun pageCommandsNavigateResolveOpenCloseAndDispose() {
        val (navigated, _) = post("navigatePage", """["http://127.0.0.1/n",{"X-H":"v"}]""")
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("http://127.0.0.1/n", shadowOf(webView).lastLoadedUrl)
        assertEquals(mapOf("X-H" to "v"), shadowOf(webView).lastAdditionalHttpHeaders)
        // The navigation answers only after the client reports the page finished.
        shadowOf(webView).webViewClient.onPageFinished(webView, "http://127.0.0.1/n")
        assertEquals("http://127.0.0.1/n", result(navigated))

        val (pending, _) = post("navigatePage", """["http://127.0.0.1/m"]""")
        idleUntil { shadowOf(webView).lastLoadedUrl == "http://127.0.0.1/m" }
        // resolvePage settles the pending navigation to that URL without a finished event.
        val (resolved, _) = post("resolvePage", """["http://127.0.0.1/m"]""")
        assertEquals("\"http://127.0.0.1/m\"", result(resolved))
        assertEquals("http://127.0.0.1/m", result(pending))

        val (opened, _) = post("openPage", """["http://127.0.0.1/o"]""")
        idleUntil { browser.pages.size == 2 }
        val popup = browser.pages[1].view as WebView
        assertEquals("http://127.0.0.1/o", shadowOf(popup).lastLoadedUrl)
        shadowOf(popup).webViewClient.onPageFinished(popup, "http://127.0.0.1/o")
        val pageId = result(opened)!!
        assertEquals(2, browser.container.childCount)
        // Closing the popup by the id openPage returned answers true and removes it from pages and
        // container; a second close answers false.
        val (closed, _) = post("closePage", """["popup",$pageId]""")
        assertEquals("true", result(closed))
        assertEquals(listOf<Any>(page), browser.pages)
        assertEquals(1, browser.container.childCount)
        val (closedAgain, _) = post("closePage", """["popup",$pageId]""")
        assertEquals("false", result(closedAgain))

        val (disposed, _) = post("dispose")
        answer(disposed)
        assertTrue(browser.pages.isEmpty())
        // dispose empties the pages at once, but the browser leaves the engine later, hence the
        // wait.
        idleUntil { engine.browsers.isEmpty() }
        assertTrue(engine.browsers.isEmpty())
    }

    @Test
    fun setCookiesSkipsABadCookieAndClearStateRemovesThem() {
        // Cookie b has no value and is skipped, so only a and c are set and the answer is null.
        val (set, _) = post(
            "setCookies",
            """[{"name":"a","value":"1","domain":"127.0.0.1","path":"/"},{"name":"b","domain":"127.0.0.1"},{"name":"c","value":"3","domain":"127.0.0.1"}]""",
        )
        assertNull(result(set))
        assertEquals("a=1; c=3", CookieManager.getInstance().getCookie("http://127.0.0.1/"))
        val (cleared, _) = post("clearState")
        answer(cleared)
        assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1/").isNullOrEmpty())
    }

    @Test
    fun httpRequestGoesThroughTheExecutorWithTheBrowsersCookies() {
        LoopbackServer().use { server ->
            val (sent, _) = post("httpRequest", """[{"url":"${server.base}/echo","method":"post","headers":{"X-A":"1"},"data":"d"}]""")
            val response = Json.parseToJsonElement(result(sent)!!).jsonObject
            assertEquals(200, response["status"]!!.jsonPrimitive.int)
            assertEquals("ok", response["data"]!!.jsonPrimitive.content)
            val seen = server.seen.single()
            assertEquals(listOf("POST", "d", "1"), listOf(seen.method, seen.body, seen.header("X-A")))
            assertTrue(CookieManager.getInstance().getCookie(server.base + "/").contains("n=v"))
        }
    }
}
