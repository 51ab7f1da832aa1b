/*
 * Handles one named page message for a bridge and may return a reply.
 */
package app.bridge

import kotlinx.serialization.json.JsonArray

fun interface MessageHandler {
    fun handle(bridge: MessageBridge, id: Int, name: String, params: JsonArray): String?
}
