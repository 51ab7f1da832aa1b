/*
 * Moves the owning session to its page state, keyed by the given browser's name.
 */
package browser.session

import browser.Browser

class OpenPageContinuation(
    private val owner: BrowserSession,
    private val browser: Browser,
) {
    suspend operator fun invoke() {
        owner.transition(
            to = BrowserSession.Target.page,
            key = browser.name(),
        )
    }
}
