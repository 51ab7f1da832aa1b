/*
 * Handles a session event by closing the first managed browser whose name equals the event key;
 * keys that match nothing are ignored.
 */
package browser.session

import app.deeplink.SessionBase

class CloseBrowserContinuation(
    private val owner: BrowserSession,
) {
    suspend operator fun invoke(event: SessionBase.Event) {
        owner.managedBrowsers.firstOrNull {
            it.name() == event.key()
        }?.let {
            owner.closeBrowser(it)
        }
    }
}
