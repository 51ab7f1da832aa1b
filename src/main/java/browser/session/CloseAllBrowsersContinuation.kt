/*
 * Closes every browser that a session manages, then moves the session to its closed state on an IO
 * coroutine.
 */
package browser.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CloseAllBrowsersContinuation(
    private val owner: BrowserSession,
) {
    operator fun invoke() {
        owner.managedBrowsers.iterator().apply {
            while (hasNext()) {
                val browser = next()
                owner.detach(browser, true)
                // Removing through the iterator lets the loop drop entries while it walks the
                // collection.
                remove()
                browser.close()
            }
        }
        // The transition is launched and not awaited, so invoke returns before the session reaches
        // closed.
        CoroutineScope(Dispatchers.IO).launch {
            owner.transition(to = BrowserSession.Target.closed, key = owner.key())
        }
    }
}
