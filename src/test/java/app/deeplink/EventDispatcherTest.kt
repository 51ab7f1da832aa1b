/*
 * Drives an EventDispatcher subclass through string- and enum-keyed subscriptions. It checks that
 * handlers fire in subscription order and that a once-handler fires a single time. It also checks
 * that off removes one handler or a whole key, and that a handler added during dispatch does not
 * run in that same dispatch.
 */
package app.deeplink

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class EventDispatcherTest {
	private enum class State { ready }

	@Test
	fun subscribersRunInOrderUntilTakenOff() = runBlocking {
		val dispatcher = object : EventDispatcher() {}
		val seen = mutableListOf<String>()
		val first = dispatcher.on("t") { seen += "on:${it.payload}" }
		dispatcher.once("t") { seen += "once:${it.payload}" }
		// The enum key fires together with the "ready" string subscription. This subscription,
		// made with false, is still expected to fire after off("ready", null) clears the other
		// one.
		dispatcher.on(State.ready, false) { seen += "fixed:${it.payload}" }
		dispatcher.on("ready") { seen += "removable:${it.payload}" }

		dispatcher.emitString("t", 1)
		dispatcher.emitString("t", 2)
		dispatcher.emitEnum(State.ready, 3)
		assertEquals(listOf("on:1", "once:1", "on:2", "fixed:3", "removable:3"), seen)

		seen.clear()
		dispatcher.off("t", first)
		dispatcher.off("ready", null)
		dispatcher.emitString("t", 4)
		dispatcher.emitEnum(State.ready, 5)
		assertEquals(listOf("fixed:5"), seen)

		// A handler that subscribes while its type is dispatched leaves the rest to run.
		seen.clear()
		dispatcher.on("c") { dispatcher.on("c") { seen += "added" } }
		dispatcher.on("c") { seen += "next" }
		dispatcher.emitString("c", 6)
		assertEquals(listOf("next"), seen)
	}
}
