/*
 * Drives one Android WebView as a bridge page and serves the browser operations that bridge
 * commands call. Script results and page loads are awaited through CompletableDeferreds. evaluate
 * keeps one deferred per key in callbacks and waits on it. navigate keeps a single loading
 * deferred, which onPageFinished or resolve completes. WebView work is switched to the main
 * thread, and page coroutines run in a scope that close cancels. HTTP requests go through a client
 * that is built lazily from connection, so the factory must be set before the first request.
 */
package app.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.cookie.Cookie
import app.http.client.HttpExecutor
import app.http.client.HttpResponse
import browser.BridgeName
import browser.api.Browser
import browser.api.Page
import browser.session.BrowserSession
import browser.session.CloseBrowserContinuation
import browser.session.SessionEvent
import core.Connection
import financial.atomic.muppet.PageJsObject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A page over one WebView. Events the page's script sends reach this page's listeners; a link to a
 * scheme other than http(s) is blocked here and handed to the outside.
 */
class WebViewBrowser(private val browser: Browser, private val webView: WebView) : EventDispatcher(), Page, app.browser.Browser {
	/**
	 * SupervisorJob stops one failed coroutine from cancelling the others; the Main dispatcher is
	 * used because WebView calls belong on the main thread.
	 */
	val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

	/**
	 * Pending evaluate results, keyed by the number that the script passes to the page object's
	 * result().
	 */
	val callbacks: MutableMap<Int, CompletableDeferred<String?>> = ConcurrentHashMap()

	/**
	 * Read only when client is first used; a factory set after that does not change the cached
	 * client.
	 */
	var connection: Connection.Factory = Connection.DEFAULT

	private val client by lazy { connection.create(session) }
	/**
	 * Supplies evaluate keys; incrementAndGet makes the first key 1.
	 */
	private val nextKey = AtomicInteger()
	private var name = UUID.randomUUID().toString()
	/**
	 * The deferred of the most recent navigate. A new navigate replaces it, and the next finished
	 * load or resolve completes it.
	 */
	private var loading: CompletableDeferred<String?>? = null

	/**
	 * The cast throws on first use if the browser is not a BrowserSession.
	 */
	private val session
		get() = browser as BrowserSession

	override val view: Any
		get() = webView

	init {
		// Scripts, including the ones evaluate injects, run in the page only with JavaScript
		// enabled.
		webView.settings.javaScriptEnabled = true
		webView.webViewClient = object : WebViewClient() {
			override fun onPageFinished(view: WebView, url: String?) {
				loading?.complete(url)
			}

			override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
				// http and https load in the WebView as usual. For any other scheme, returning
				// true stops the load and the URI goes to OpenUriCoroutine.
				if (request.url.scheme == "http" || request.url.scheme == "https") return false
				scope.launch { OpenUriCoroutine(this@WebViewBrowser, request.url)() }
				return true
			}
		}
		// Added in init, before any load, so the page object is present on the first page.
		addJsInterface(BridgeName.PAGE_OBJECT.value, PageJsObject(this))
	}

	override fun name(): String = name

	override fun close() {
		// Cancelling first stops pending navigations and link launches before the view is
		// destroyed.
		scope.cancel()
		webView.destroy()
	}

	fun addJsInterface(name: String, obj: Any) {
		webView.addJavascriptInterface(obj, name)
	}

	suspend fun sendEvent(type: String, data: String?) {
		emitString(type, data)
	}

	/**
	 * Runs the script in the page; its value comes back as JSON text through the page object's result().
	 */
	suspend fun evaluate(script: String): String? {
		val key = nextKey.incrementAndGet()
		// The deferred is stored before the script runs, so a result that comes back quickly finds
		// it.
		val result = CompletableDeferred<String?>().also { callbacks[key] = it }
		withContext(Dispatchers.Main) {
			// Promise.resolve accepts a plain value or a promise. With key 3, evaluate("1+1") runs
			// Promise.resolve(1+1).then(r => NativePage.result(3, JSON.stringify(r))).
			webView.evaluateJavascript(
				"Promise.resolve($script).then(r => ${BridgeName.PAGE_OBJECT.value}.result($key, JSON.stringify(r)))", null
			)
		}
		return result.await()
	}

	suspend fun openUri(kind: SessionEvent.Kind, uri: Uri) {
		withContext(Dispatchers.Main) {
			try {
				// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the
				// activity; if no app can open the URI, that is only logged.
				webView.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
			} catch (e: ActivityNotFoundException) {
				Log.w("WebViewBrowser", "No activity opens $uri")
			}
		}
	}

	override fun navigate(url: String, headers: Map<String, String>): Deferred<String?> = scope.async {
		val done = CompletableDeferred<String?>()
		// Set before loadUrl, so the finish callback of this load completes this deferred.
		loading = done
		webView.loadUrl(url, headers)
		done.await()
	}

	override fun openAsync(url: String): Deferred<Page> = scope.async {
		// A new page in the same session; the cast expects the session's factory to build
		// WebViewBrowser pages.
		val page = session.openPage() as WebViewBrowser
		// The page is handed back only after its first load finishes.
		page.navigate(url, emptyMap()).await()
		page
	}

	/**
	 * WebView.url must be read on the main thread; it is null before any load.
	 */
	override suspend fun readPage(): String? = withContext(Dispatchers.Main) { webView.url }

	// Completes a navigation still waiting for its page to finish loading.
	override suspend fun resolve(url: String) {
		// Runs on main like onPageFinished; if the deferred is already completed, this second
		// completion is ignored.
		withContext(Dispatchers.Main) { loading?.complete(url) }
	}

	// The page takes the given name, and the browser closes the page of that name.
	override suspend fun register(name: String, page: Page) {
		(page as WebViewBrowser).name = name
		// The new name is set first, so the close continuation receives it as its event key.
		withContext(Dispatchers.Main) { CloseBrowserContinuation(session)(SessionBase.Event(name)) }
	}

	override suspend fun setCookie(cookie: Cookie) {
		session.setCookie(cookie)
	}

	/**
	 * Uses client, which is created from connection on the first request.
	 */
	override suspend fun sendRequest(method: String, url: String, data: String?, headers: Map<String, String>?, redirect: Boolean): HttpResponse =
		HttpExecutor.send(client, method, url, data, headers, redirect)

	override suspend fun clearState() {
		withContext(Dispatchers.Main) {
			// CookieManager is app-wide, so this removes the cookies of every WebView, not only
			// this page's.
			CookieManager.getInstance().removeAllCookies(null)
			// Passing true also clears the disk cache.
			webView.clearCache(true)
			webView.clearHistory()
		}
	}

	override suspend fun dispose() {
		withContext(Dispatchers.Main) { session.closeAll() }
	}
}
