package financial.atomic.transact

import org.json.JSONObject

class ResponseHandler(private val emitter: EventBridge) : suspend (Emitter.Event) -> Unit {
    override suspend fun invoke(response: Emitter.Event) {
        // Only a JSONObject payload reaches handleResponse; null data is ignored.
        val data = response.data as JSONObject?
        data ?: return
        emitter.handleResponse(data)
    }
}
