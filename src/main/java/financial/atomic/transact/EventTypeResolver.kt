/*
 * Maps a string to the Emitter.Event entry with that value and throws IllegalArgumentException
 * when none matches.
 */
package financial.atomic.transact

object EventTypeResolver {
    fun fromValue(value: String): Emitter.Event {
        return Emitter.Event.entries.find { it.value == value }
            ?: throw IllegalArgumentException()
    }
}
