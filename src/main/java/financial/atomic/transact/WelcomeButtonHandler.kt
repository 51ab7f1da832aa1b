/*
 * Acts on the payload's name field. Starting authentication makes the view not navigable, and
 * continuing from the welcome page reports a finished session state through a
 * WelcomeContinueHandler.
 */
package financial.atomic.transact

import host.WelcomeContinueHandler
import org.json.JSONObject
import session.SessionState
import view.TransactView

class WelcomeButtonHandler(private val owner: Emitter)  {
    suspend fun handle(event: EventDispatcher.Event) {
        val data = event.data as JSONObject?
        val name = data?.optString("name")
        // A null payload matches neither branch, but the event is still logged below.
        if (name == "Clicked Button To Start Authentication") {
            (owner._transact.view as TransactView).setNavigable(false)
        } else if (name == "Clicked Continue From Welcome Page") {
            owner._transact.onSessionState(
                SessionState.Status.finished,
                WelcomeContinueHandler(owner)
            )
        }

        Emitter.log(
            emitter = owner,
            event = event,
        )
    }
}
