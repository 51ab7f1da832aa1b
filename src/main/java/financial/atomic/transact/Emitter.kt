package financial.atomic.transact

import androidx.lifecycle.ProcessLifecycleOwner
import host.TransactHost
import org.json.JSONObject
import session.SessionState

/**
 * The event hub of one Transact session. Incoming events (see [Event]) are dispatched to the
 * handlers subscribed here and in [EventBridge]; [send] hands an event to the app that hosts the
 * session, [emit] hands a bridge event to the Transact page. Neither dispatches back into itself.
 */
class Emitter(val _transact: TransactHost) : EventBridge() {

    enum class Event(val value: String) {
        INTERCEPTED_REQUEST("interceptedRequest"),
        LOG("log"),
        NATIVE_HIDE("nativeHide"),
        RR_WEB_RESPONSE("rrWebResponse"),
        SDK_ERROR("sdkError"),
        STORAGE_RESPONSE("storageResponse"),
        UPDATE_DOM_STATE("updateDomState"),
        WELCOME_BUTTON("welcomeButton"),
        AUTHENTICATED("authenticated"),
        BROADCAST_REF_ONE("broadcastRefOne"),
        BROADCAST_REF_TWO("broadcastRefTwo"),
        BROADCAST_REF_THREE("broadcastRefThree"),
        BROADCAST_REF_FOUR("broadcastRefFour"),
        EVALUATE_RESPONSE("evaluateResponse"),
        NATIVE_NAVIGATE_FINISHED("nativeNavigateFinished"),
        NATIVE_NETWORK_RESPONSE("nativeNetworkResponse"),
        NATIVE_SHOW("nativeShow"),
        NETWORK_RESPONSE("networkResponse"),
        RESPONSE("response"),
        UPDATE_URL("updateUrl"),
    }

    init {
        on(Event.INTERCEPTED_REQUEST, InterceptedRequestHandler(this)::handle)
        on(Event.LOG, LogHandler(this)::handle)
        on(Event.NATIVE_HIDE, NativeHideHandler(this)::handle)
        on(Event.RR_WEB_RESPONSE, RrWebResponseHandler(this)::handle)
        on(Event.SDK_ERROR, SdkErrorHandler(this)::handle)
        on(Event.STORAGE_RESPONSE, StorageResponseHandler(this)::handle)
        on(Event.UPDATE_DOM_STATE, UpdateDomStateHandler(this)::handle)
        on(Event.WELCOME_BUTTON, WelcomeButtonHandler(this)::handle)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }

    fun send(type: String, data: JSONObject?) {
        _transact.toHost(type, data)
    }

    override fun emit(key: String, data: JSONObject?) {
        _transact.toPage(key, data)
    }

    override fun authenticate() {
        _transact.state = SessionState(SessionState.Status.authenticated)
    }

    /** Hands the event under its own value to both the host and the page. */
    override fun broadcast(event: EventDispatcher.Event) {
        val value = Event.valueOf(event.type).value
        send(value, event.data as JSONObject?)
        emit(value, event.data as JSONObject?)
    }

    override fun handleResponse(data: JSONObject) {
        send(Event.RESPONSE.value, data)
    }

    companion object {
        /** The first event handled for a session marks it started. */
        fun prepare(owner: Emitter) {
            if (owner._transact.state == null) {
                owner._transact.state = SessionState(SessionState.Status.started)
            }
        }

        /** Reports the event to the host as a log entry. */
        fun log(emitter: Emitter, event: EventDispatcher.Event) {
            emitter.send(
                Event.LOG.value,
                JSONObject().put("type", event.type).put("data", event.data),
            )
        }
    }
}
