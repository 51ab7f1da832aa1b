package browser.api

import app.deeplink.SessionBase
import browser.session.BrowserContainer

/**
 * A browser held by a container; the container follows its states through onState.
 */
interface Browser {
    fun name(): String

    fun onState(target: Enum<*>, removable: Boolean, handler: suspend (SessionBase.Event) -> Unit)

    fun interface BrowserFactory {
        fun create(host: BrowserContainer): Browser
    }
}
