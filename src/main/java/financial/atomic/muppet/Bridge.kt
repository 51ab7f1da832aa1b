/*
 * Connects a page to a message bridge: it builds a store and a bridge for the page and registers
 * the transact, lifecycle and native-UI handler groups on it. It then exposes a JavaScript object
 * whose postMessage hands each string straight to the bridge and returns its reply.
 */
package financial.atomic.muppet

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.bridge.MessageBridge
import app.bridge.MessageStore
import bridge.NativeUiHandlers
import bridge.PageLifecycleHandlers
import bridge.TransactHandlers
import browser.BridgeName
import app.deeplink.WebViewBrowser
import core.Connection
import core.Muppet
import core.Page
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun inject(muppet: Muppet, page: Page, factory: Connection.Factory) {
    // Throws ClassCastException when the page is not a WebViewBrowser.
    val browser = page as WebViewBrowser
    val store = MessageStore()
    val bridge = MessageBridge(page, store)

    TransactHandlers.register(muppet, bridge, factory)
    PageLifecycleHandlers.register(bridge)
    NativeUiHandlers.register(bridge)

    // The handlers are registered before the interface is added, so the first message from the
    // page already finds them.
    CoroutineScope(Dispatchers.Main).launch {
        browser.addJsInterface(BridgeName.BRIDGE_NAME.value, object {
            @JavascriptInterface
            @Keep
            fun postMessage(message: String): String? = bridge.postMessage(message)
        })
    }
}
