package financial.atomic.transact

import org.json.JSONObject

/**
 * The page side of the Transact events: [emit] hands a bridge event to the Transact page. Every
 * handler that answers with a bridge event is subscribed here to the incoming event its name names.
 */
abstract class EventBridge : EventDispatcher() {

    enum class BridgeEvent(val key: String) {
        FOREGROUND("foreground"),
        BACKGROUND("background"),
        USER_AUTHENTICATED("userAuthenticated"),
        EVALUATE_RESPONSE("evaluateResponse"),
        NATIVE_NAVIGATE_FINISHED("nativeNavigateFinished"),
        NATIVE_NETWORK_RESPONSE("nativeNetworkResponse"),
        NATIVE_SHOW("nativeShow"),
        NETWORK_RESPONSE("networkResponse"),
        UPDATE_URL("updateUrl"),
    }

    init {
        on(Emitter.Event.AUTHENTICATED, AuthenticatedHandler(this))
        on(Emitter.Event.BROADCAST_REF_ONE, BroadcastRefOneHandler(this))
        on(Emitter.Event.BROADCAST_REF_TWO, BroadcastRefTwoHandler(this))
        on(Emitter.Event.BROADCAST_REF_THREE, BroadcastRefThreeHandler(this))
        on(Emitter.Event.BROADCAST_REF_FOUR, BroadcastRefFourHandler(this))
        on(Emitter.Event.EVALUATE_RESPONSE, EvaluateResponseHandler(this))
        on(Emitter.Event.NATIVE_NAVIGATE_FINISHED, NativeNavigateFinishedHandler(this))
        on(Emitter.Event.NATIVE_NETWORK_RESPONSE, NativeNetworkResponseHandler(this))
        on(Emitter.Event.NATIVE_SHOW, NativeShowHandler(this))
        on(Emitter.Event.NETWORK_RESPONSE, NetworkResponseHandler(this))
        on(Emitter.Event.RESPONSE, ResponseHandler(this))
        on(Emitter.Event.UPDATE_URL, UpdateUrlHandler(this))
    }

    abstract fun emit(key: String, data: JSONObject? = null)

    abstract fun authenticate()

    abstract fun broadcast(event: EventDispatcher.Event)

    abstract fun handleResponse(data: JSONObject)
}
