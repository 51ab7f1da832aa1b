/*
 * Hosts each opened page's view in one full-size FrameLayout. openPage lets the base class build
 * the page, then stacks its view in the container; detachPage removes the view and, for inactive
 * pages, also drops the page from pages. By default pages come from createPage, which wraps a new
 * KeyAwareWebView in WebViewBrowser.
 */
package app.deeplink

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import browser.session.BaseBrowser
import browser.api.Browser
import browser.api.Page

/**
 * The default factory builds every page through createPage with this view's context.
 */
class BrowserView(private val context: Context, pageFactory: Page.PageFactory = Page.PageFactory { aBrowser -> BrowserView.createPage(context, aBrowser) }) :
	BaseBrowser(pageFactory) {
	val container by lazy {
		FrameLayout(context).apply {
			layoutParams = FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		}
	}

	// Touching container forces the lazy FrameLayout to be built during construction instead of on
	// first use.
	init {
		container
	}

	val cookieManager: CookieManager
		get() = CookieManager.getInstance()

	val layout
		get() = container


	override fun detachPage(page: Page, isActive: Boolean) {
		// Remove the page's view from the widget
		container.removeView(page.view as View)

		// An active page keeps its entry in pages; only its view leaves the container.
		if (!isActive) {
			pages.remove(page)
		}
	}

	override suspend fun openPage(pageFactory: Page.PageFactory): Page {
		val page = super.openPage(pageFactory)
		// Views are added in open order, so the newest page draws on top of earlier ones.
		container.addView(
			page.view as View, FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT,
			)
		)
		return page

	}


	companion object {
		fun createPage(context: Context, aBrowser: Browser): Page {
			val webView: KeyAwareWebView = KeyAwareWebView(context)

			return WebViewBrowser(aBrowser, webView)
		}
	}

	class KeyAwareWebView(context: Context) : WebView(context) {
		/**
		 * If there is no history in that direction, for example back on the first page, the key
		 * falls through to WebView's default handling.
		 */
		override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
			when (keyCode) {        // Check canGoBack() and if so call goBack() and return true.
				KeyEvent.KEYCODE_BACK -> {
					if (canGoBack()) {
						goBack()
						return true
					}
				}    // Check canGoForward() and if so call goForward() and return true.
				KeyEvent.KEYCODE_FORWARD -> {
					if (canGoForward()) {
						goForward()
						return true
					}
				}
			}
			return super.onKeyDown(keyCode, event)
		}
	}
}
