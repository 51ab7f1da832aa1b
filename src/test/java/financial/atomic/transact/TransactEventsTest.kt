/*
 * Robolectric tests that push events through TransactEventSender into a TransactHost whose two
 * callbacks only record what they receive, then check which side each event reached and how the
 * session state changed. Each test builds its host with host() and sends events with send().
 * Assertions compare whole recorded lists in order. The process lifecycle owner is shared across
 * tests, so @Before returns it to CREATED before each one. The last two tests cover
 * EventDispatcher's on/once handlers and SilentErrorReporter on their own.
 */
package financial.atomic.transact

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.errors.ErrorReporter
import app.errors.SilentErrorReporter
import financial.atomic.transact.EventBridge.BridgeEvent
import host.TransactHost
import host.WelcomeContinueHandler
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import references.ObjectReference
import session.SessionState
import view.TransactView

@RunWith(RobolectricTestRunner::class)
class TransactEventsTest {
    /**
     * Records each (type, data) pair that the host's first callback receives, in call order;
     * assertions compare the full list, so an extra or reordered event fails them.
     */
    private val toHost = mutableListOf<Pair<String, JSONObject?>>()
    /**
     * Records each (key, data) pair that the host's second callback receives, also in order; every
     * test expecting no page traffic asserts this stays empty.
     */
    private val toPage = mutableListOf<Pair<String, JSONObject?>>()

    /** The process lifecycle is one per process: every test starts with the app in the background. */
    @Before
    fun processInBackground() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
    }

    /**
     * The view defaults to null; only the welcome-button test needs a real TransactView, to check
     * its navigable flag.
     */
    private fun host(view: TransactView? = null) =
        TransactHost(view, { type, data -> toHost += type to data }, { key, data -> toPage += key to data })

    /**
     * runBlocking waits for send() to finish, so the assertions that follow see every callback it
     * triggered.
     */
    private fun send(host: TransactHost, type: String, data: JSONObject?) =
        runBlocking { TransactEventSender(host, type, data).send() }

    @Test
    fun knownTypeReachesTheEmitterAndUnknownTypeIsLoggedAndDropped() {
        val host = host()
        val data = JSONObject().put("line", "hello")
        send(host, Emitter.Event.LOG.value, data)
        send(host, "noSuchType", data)

        assertEquals(listOf(Emitter.Event.LOG.value to data), toHost)
        assertTrue(toPage.isEmpty())
        // An unknown type reaches neither list; it only leaves this exact line in the
        // "TransactEvents" log tag.
        assertTrue(ShadowLog.getLogsForTag("TransactEvents").any { it.msg == "Invalid Event Type: noSuchType" })
    }

    @Test
    fun forwardersSendTheirEventOnwardAndNullDataSendsNothing() {
        val host = host()
        val forwarded = listOf(
            Emitter.Event.INTERCEPTED_REQUEST, Emitter.Event.LOG, Emitter.Event.NATIVE_HIDE,
            Emitter.Event.RR_WEB_RESPONSE, Emitter.Event.SDK_ERROR, Emitter.Event.STORAGE_RESPONSE,
            Emitter.Event.UPDATE_DOM_STATE,
        )
        for (event in forwarded) {
            send(host, event.value, JSONObject().put("from", event.name))
            // Null data must produce nothing, so each event adds exactly one host entry; for
            // example, the 7 events here give 7 entries, not 14.
            send(host, event.value, null)
        }

        assertEquals(forwarded.map { it.value }, toHost.map { it.first })
        // Each "from" payload names its own event, which proves the data arrives unchanged and in
        // the order sent.
        assertEquals(forwarded.map { it.name }, toHost.map { it.second!!.getString("from") })
        assertTrue(toPage.isEmpty())
        assertEquals(SessionState.Status.started, host.state?.status)
    }

    @Test
    fun bridgeHandlersEmitRespondAuthenticateAndBroadcast() {
        val host = host()
        val data = JSONObject().put("id", 7)
        val emitted = listOf(
            Emitter.Event.EVALUATE_RESPONSE to BridgeEvent.EVALUATE_RESPONSE,
            Emitter.Event.NATIVE_NAVIGATE_FINISHED to BridgeEvent.NATIVE_NAVIGATE_FINISHED,
            Emitter.Event.NATIVE_NETWORK_RESPONSE to BridgeEvent.NATIVE_NETWORK_RESPONSE,
            Emitter.Event.NATIVE_SHOW to BridgeEvent.NATIVE_SHOW,
            Emitter.Event.NETWORK_RESPONSE to BridgeEvent.NETWORK_RESPONSE,
            Emitter.Event.UPDATE_URL to BridgeEvent.UPDATE_URL,
        )
        // Each incoming Emitter event must come out under its paired BridgeEvent key on the page
        // side, not the host side; the null sends again add nothing, so toPage ends with 6
        // entries.
        for ((incoming, _) in emitted) {
            send(host, incoming.value, data)
            send(host, incoming.value, null)
        }
        assertEquals(emitted.map { it.second.key to data }, toPage)
        assertTrue(toHost.isEmpty())
        // Clearing between steps makes each following assertion see only the events of that step.
        toPage.clear()

        send(host, Emitter.Event.RESPONSE.value, data)
        assertEquals(listOf(Emitter.Event.RESPONSE.value to data), toHost)
        toHost.clear()

        // AUTHENTICATED acts even with null data: the status becomes authenticated and
        // USER_AUTHENTICATED goes to the page with null.
        send(host, Emitter.Event.AUTHENTICATED.value, null)
        assertEquals(SessionState.Status.authenticated, host.state?.status)
        assertEquals(listOf(BridgeEvent.USER_AUTHENTICATED.key to null), toPage)
        toPage.clear()

        val refs = listOf(
            Emitter.Event.BROADCAST_REF_ONE, Emitter.Event.BROADCAST_REF_TWO,
            Emitter.Event.BROADCAST_REF_THREE, Emitter.Event.BROADCAST_REF_FOUR,
        )
        // Broadcast refs go to both sides, keeping the same type string and data on each.
        refs.forEach { send(host, it.value, data) }
        assertEquals(refs.map { it.value to data }, toHost)
        assertEquals(refs.map { it.value to data }, toPage)
    }

    @Test
    fun welcomeButtonBlocksNavigationOrFinishesTheSessionAndLogsEveryEvent() {
        val view = TransactView(RuntimeEnvironment.getApplication())
        val host = host(view)
        val welcome = Emitter.Event.WELCOME_BUTTON.value

        // The start-authentication click must stop navigation and must not create a session state.
        send(host, welcome, JSONObject().put("name", "Clicked Button To Start Authentication"))
        assertFalse(view.isNavigable())
        assertNull(host.state)

        // The continue click is the one that moves the session to finished.
        send(host, welcome, JSONObject().put("name", "Clicked Continue From Welcome Page"))
        assertEquals(SessionState.Status.finished, host.state?.status)

        send(host, welcome, JSONObject().put("name", "Something Else"))
        // Three sends give four host entries: every click is logged, and the continue click also
        // emits SESSION_STATE, which arrives ahead of its own LOG entry.
        assertEquals(
            listOf(Emitter.Event.LOG.value, WelcomeContinueHandler.SESSION_STATE, Emitter.Event.LOG.value, Emitter.Event.LOG.value),
            toHost.map { it.first },
        )
        assertEquals("finished", toHost[1].second!!.getString("status"))
        // The log entry carries the event's enum name under "type", not its wire value.
        assertEquals(Emitter.Event.WELCOME_BUTTON.name, toHost[0].second!!.getString("type"))
        assertTrue(toPage.isEmpty())
    }

    @Test
    fun processLifecycleEmitsForegroundOnStartAndBackgroundOnStop() {
        // Only creating the host is needed. From CREATED, ON_START must send FOREGROUND and
        // ON_STOP must send BACKGROUND, both with null data.
        host()
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

        assertEquals(listOf(BridgeEvent.FOREGROUND.key to null, BridgeEvent.BACKGROUND.key to null), toPage)
    }

    @Test
    fun dispatcherRunsOnHandlersOnEveryEmitAndOnceHandlersOnlyOnce() = runBlocking {
        val dispatcher = object : EventDispatcher() {}
        val seen = mutableListOf<String>()
        dispatcher.on(Emitter.Event.LOG) { seen += "on ${it.data}" }
        dispatcher.once(Emitter.Event.LOG, true) { seen += "once ${it.data}" }

        val first = dispatcher.emit(Emitter.Event.LOG, 1)
        dispatcher.emit(Emitter.Event.LOG, 2)
        // SDK_ERROR has no handler, so this emit adds nothing to seen.
        dispatcher.emit(Emitter.Event.SDK_ERROR, 3)

        assertEquals(Emitter.Event.LOG.name, first.type)
        // The first emit must run both handlers; the two entries are compared as a set because
        // their relative order is not asserted.
        assertEquals(setOf("on 1", "once 1"), seen.take(2).toSet())
        // The second emit runs only the on handler, so the once handler has been removed after one
        // call.
        assertEquals(listOf("on 2"), seen.drop(2))
    }

    @Test
    fun silentErrorReporterIsNeverEnabledAndDropsReports() {
        val reporter: ErrorReporter = SilentErrorReporter()
        reporter.report(object : ObjectReference {}, IllegalStateException())
        reporter.report(object : ObjectReference {}, null)
        // Reporting with or without a throwable must not throw, and the reporter still reports
        // itself as disabled.
        assertFalse(reporter.isEnabled())
    }
}
