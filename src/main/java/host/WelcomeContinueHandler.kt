package host

import financial.atomic.transact.Emitter
import org.json.JSONObject
import session.SessionState

/** Tells the app that embeds the session which state the welcome page's continue led to. */
class WelcomeContinueHandler(private val owner: Emitter) : (SessionState) -> Unit {
    override fun invoke(state: SessionState) {
        owner.send(SESSION_STATE, JSONObject().put("status", state.status.name))
    }

    companion object {
        const val SESSION_STATE = "sessionState"
    }
}
