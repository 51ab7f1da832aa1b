package app.deeplink

import android.content.Context
import browser.session.BrowserContainer
import browser.api.Browser

class WebEngine(private val context: Context, dataDirectorySuffix:String?, debuggingEnabled:Boolean):BrowserContainer(){
	init {
		// Process-wide setting; the last engine created decides it for every WebView.
		android.webkit.WebView.setWebContentsDebuggingEnabled(debuggingEnabled)
		// The suffix API exists from Android P and throws once a directory is fixed, so later
		// engines keep the first suffix.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && dataDirectorySuffix != null) {
			try {
				android.webkit.WebView.setDataDirectorySuffix(dataDirectorySuffix)
			} catch (e: IllegalStateException) {
				// WebView data directory already set, ignore
			}
		}
	}
	/**
	 * The cast holds because this factory always builds a BrowserView.
	 */
	fun newBrowser(): BrowserView = createBrowser { BrowserView(context) } as BrowserView

	// Builds a browser with the given factory and registers it with this container
	override fun createBrowser(factory: Browser.BrowserFactory): Browser? {
		val browser = factory.create(this)
		addBrowser(browser)
		return browser
	}
}
