/*
 * Suspending action that, when invoked, opens its URI through the browser handler tagged with the
 * hostblocked event kind.
 */
package app.deeplink

import android.net.Uri
import browser.session.SessionEvent

class OpenUriCoroutine(
    private val handler: WebViewBrowser,
    private val uri: Uri,
) {
    suspend operator fun invoke() {
        handler.openUri(SessionEvent.Kind.hostblocked, uri)
    }
}
