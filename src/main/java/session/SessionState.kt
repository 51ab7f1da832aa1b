/*
 * Holds a Transact session's status: started, authenticated or finished.
 */
package session

class SessionState(val status: Status) {
    enum class Status { started, authenticated, finished }
}
