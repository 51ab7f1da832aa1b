/*
 * Groups session event kinds; the only kind here is hostblocked.
 */
package browser.session

class SessionEvent {
    enum class Kind { hostblocked }
}
