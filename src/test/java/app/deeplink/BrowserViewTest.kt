/*
 * Uses Robolectric to test a WebEngine browser. It checks how the browser stacks WebView pages in
 * its container, detaches and closes them, and how the page views handle back and forward keys. It
 * also checks how a page's JavaScript interface delivers events and evaluate results once each,
 * and how a URI the web view does not load is handed to an activity.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import browser.BridgeName
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserViewTest {
	private val app = RuntimeEnvironment.getApplication()
	private val engine = WebEngine(app, "test", false)
	private val browser = engine.newBrowser()

	/**
	 * openPage suspends, so runBlocking waits for it. The cast expects the engine to produce
	 * WebView-backed pages.
	 */
	private fun open() = runBlocking { browser.openPage() as WebViewBrowser }

	private fun webView(page: WebViewBrowser) = page.view as WebView

	/**
	 * Pumps the main looper until the condition holds or five seconds pass. On timeout it returns
	 * quietly, so the assertion after it reports the failure.
	 */
	private fun idleUntil(condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 5000
		while (!condition() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			Thread.sleep(5)
		}
	}

	@Test
	fun pagesStackDetachAndCloseWithTheirBrowser() {
		assertEquals(listOf(browser), engine.browsers)
		val first = open()
		val second = open()
		// Each opened page adds its view to the container, and the latest page sits on top at
		// index 1.
		assertEquals(2, browser.container.childCount)
		assertSame(second.view, browser.container.getChildAt(1))

		// With true, only the view leaves the container and the page stays in pages. Detaching
		// first with false below removes it from pages.
		browser.detachPage(second, true)
		assertEquals(listOf(first, second), browser.pages)
		assertEquals(1, browser.container.childCount)
		browser.detachPage(first, false)
		assertEquals(listOf(second), browser.pages)

		// Hands the existing first page back to openPage, so closeAll has its web view to destroy.
		runBlocking { browser.openPage { first } }
		browser.closeAll()
		assertTrue(browser.pages.isEmpty())
		assertEquals(0, browser.container.childCount)
		assertTrue(shadowOf(webView(first)).wasDestroyCalled())
		// The engine drops the closed browser only after main-looper work runs, hence the wait.
		idleUntil { engine.browsers.isEmpty() }
		assertTrue(engine.browsers.isEmpty())
	}

	@Test
	fun backAndForwardKeysWalkThePageHistory() {
		val view = webView(open())
		// Two history entries give the view somewhere to go back to.
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/a")
		shadowOf(view).pushEntryToHistory("http://127.0.0.1/b")
		// The key handler consumes back and calls goBack once, and forward does the same with
		// goForward.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
		assertEquals(1, shadowOf(view).goBackInvocations)
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_FORWARD, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD)))
		assertEquals(1, shadowOf(view).goForwardInvocations)
	}

	@Test
	fun pageObjectDeliversEventsAndResultsOnce() {
		val page = open()
		val jsObject = shadowOf(webView(page)).getJavascriptInterface(BridgeName.PAGE_OBJECT.value) as financial.atomic.muppet.PageJsObject
		val events = mutableListOf<Any?>()
		page.on("ready") { events += it.payload }
		// The handler gets the raw JSON string, not a parsed object, and only after the main
		// looper runs.
		jsObject.event("ready", "{}")
		idleUntil { events.isNotEmpty() }
		assertEquals(listOf<Any?>("{}"), events)

		val value = page.scope.async { page.evaluate("document.title") }
		// evaluate registers a callback key and injects script that answers through .result(key,
		// ...). The test reads that key back to reply as the page would.
		idleUntil { page.callbacks.isNotEmpty() }
		val key = page.callbacks.keys.single()
		assertTrue(shadowOf(webView(page)).lastEvaluatedJavascript.contains(".result($key, "))
		jsObject.result(key, "\"first\"")
		// A second result for the same key is ignored: the awaited value is still the first one.
		jsObject.result(key, "\"second\"")
		idleUntil { value.isCompleted }
		assertEquals("\"first\"", runBlocking { value.await() })
	}

	@Test
	fun aBlockedUriIsHandedToAnActivity() {
		val view = webView(open())
		val uri = Uri.parse("bankapp://login?x=1")
		val request = object : WebResourceRequest {
			override fun getUrl() = uri
			override fun isForMainFrame() = true
			override fun isRedirect() = false
			override fun hasGesture() = true
			override fun getMethod() = "GET"
			override fun getRequestHeaders() = emptyMap<String, String>()
		}
		// Returning true tells the web view not to load the URI. The client instead starts an
		// ACTION_VIEW activity with it, which shows up after the looper runs.
		assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request))
		idleUntil { shadowOf(app).peekNextStartedActivity() != null }
		val started = shadowOf(app).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW to uri, started.action to started.data)
	}
}
