/*
 * Gives page scripts two callable methods. event relays a type and payload to the browser's
 * sendEvent inside the browser's scope. result completes the pending callback stored under a key
 * and removes it.
 */
package financial.atomic.muppet

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.deeplink.WebViewBrowser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PageJsObject(private val browser: WebViewBrowser) {
    @JavascriptInterface
    @Keep
    fun event(type: String, data: String?): Job =
        browser.scope.launch {
            browser.sendEvent(type, data)
        }

    @JavascriptInterface
    @Keep
    fun result(key: Int, result: String?) {
        // An unknown key, or one already used, does nothing.
        browser.callbacks.remove(key)?.complete(result)
    }
}
