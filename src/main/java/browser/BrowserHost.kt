/*
 * Builds a browser from a factory; the result may be null.
 */
package browser

interface BrowserHost {
    fun createBrowser(factory: browser.api.Browser.BrowserFactory): browser.api.Browser?
}
