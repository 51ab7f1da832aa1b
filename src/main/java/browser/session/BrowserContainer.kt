/*
 * Keeps a public list of browser windows and drops each window once a closed-state event arrives
 * whose key equals its name.
 */
package browser.session

import app.deeplink.SessionBase
import browser.BrowserHost
import browser.BrowserWindow

abstract class BrowserContainer : SessionBase(), BrowserHost {
    ////////////////
    // Public
    ////////////////

    @JvmField
    val browsers: ArrayList<BrowserWindow> = ArrayList()

    fun addBrowser(
        browser: BrowserWindow,
    ) {
        browsers.add(browser)
        // The listener looks the window up by name instead of keeping this instance, so it removes
        // the first window whose name matches the event key.
        browser.onState(
            BrowserSession.Target.closed,
            false,
        ) { event ->
            browsers.firstOrNull {
                it.name() == event.key()
            }?.also {
                removeBrowser(it)
            }
        }
    }

    fun removeBrowser(browser: BrowserWindow) {
        browsers.remove(browser)
    }
}
