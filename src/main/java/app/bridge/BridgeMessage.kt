package app.bridge

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

/**
 * A page's message: {"id": n, "method": "<handler name>", "params": [...]}.
 */
@Serializable
data class BridgeMessage(
    val id: Int,
    @SerialName("method") val handlerName: String,
    val params: JsonArray = JsonArray(emptyList()),
)
