/*
 * Checks that FendeVexModule, a React Native bridge module, turns a JS call into a started
 * AprilActivity and sends the SDK's error and exit callbacks and its validation refusals back to
 * JS as RCTDeviceEventEmitter events. A BridgeReactContext subclass replaces the JS side with a
 * dynamic proxy that records each emitted (name, map) pair in events. The test flattens each
 * recorded map to a code/httpCode/message list and compares it with an OperationStatus. The
 * context must have its queue threads set up before the module is built, and it is destroyed at
 * the end. await polls for recorded events instead of asserting on them at once.
 */
package com.fendevex

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.jalnobex.sdk.AprilActivity
import com.jalnobex.sdk.AprilTestBase
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reacthost.ShadowNativeArray
import reacthost.ShadowNativeMap
import reacthost.ShadowReactBridge
import reacthost.ShadowReadableNativeArray
import reacthost.ShadowReadableNativeMap
import reacthost.ShadowWritableNativeArray
import reacthost.ShadowWritableNativeMap

/**
 * The reacthost shadows stand in for the native-backed React map, array and bridge classes.
 * instrumentedPackages makes Robolectric instrument com.facebook.react.bridge so that those
 * shadows can apply to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    shadows = [ShadowNativeMap::class, ShadowReadableNativeMap::class, ShadowWritableNativeMap::class,
        ShadowNativeArray::class, ShadowReadableNativeArray::class, ShadowWritableNativeArray::class, ShadowReactBridge::class],
    instrumentedPackages = ["com.facebook.react.bridge"]
)
class FendeVexModuleTest : AprilTestBase() {

    /** The JS side: events emitted through RCTDeviceEventEmitter, as (name, map). */
    private val events = CopyOnWriteArrayList<Pair<String, ReadableMap>>()

    /**
     * getJSModule asserts that only RCTDeviceEventEmitter is ever asked for. For any method called
     * on it, the returned proxy appends args[0] as the event name and args[1] as the map, and
     * returns null.
     */
    private fun reactContext(): BridgeReactContext {
        val context = object : BridgeReactContext(app) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T {
                assertEquals(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java, jsInterface)
                return Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, _, args ->
                    events += (args[0] as String) to (args[1] as ReadableMap); null
                } as T
            }
        }
        // The context's queue threads are created from the default spec. The handler rethrows any
        // exception raised on them, so a failure there is not lost.
        context.initializeMessageQueueThreads(ReactQueueConfigurationImpl.create(ReactQueueConfigurationSpec.createDefault()) { throw it })
        return context
    }

    /**
     * Gives the expected form of an event, for example event("error",
     * OperationStatus(UNAUTHORIZED, 401, "no")) gives "error" to ["UNAUTHORIZED", 401, "no"].
     */
    private fun event(name: String, status: OperationStatus) =
        name to listOf(status.code.name, status.httpCode, status.message)

    /**
     * Reads the code, httpCode and message keys of a recorded map into the same shape as event(),
     * so the two can be compared with plain equality.
     */
    private fun Pair<String, ReadableMap>.plain() =
        first to listOf(second.getString("code"), second.getInt("httpCode"), second.getString("message"))

    @Test
    fun startAprilStartsTheActivityAndSendsItsCallbacksAndRefusalsToJs() {
        // Partner-secret start with a foreground host: the module starts AprilActivity with the
        // serialized context, and later callbacks and refusals reach JS as events.
        val context = reactContext()
        // A real activity is resumed on the context, so the module has a current activity to start
        // from. The last part of the test covers the case without one.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        context.onHostResume(host)
        val module = FendeVexModule(context)

        // taxYear is passed as the string "2024", and the assertion below shows that it arrives as
        // the int 2024.
        val appContext = JavaOnlyMap.of(
            "taxYear", "2024", "applicationIdentifier", "app-1", "applicationType", "PAYCHECK_ESTIMATION",
            "partnerId", "p1", "partnerSecret", "local_x", "userId", "a@b.co", "partnerUserId", "pu-1", "exitOnError", false
        )
        module.startApril(appContext, JavaOnlyMap.of("initColor", "#ff0000"), """{"income":1}""")
        await("the start") { shadowOf(host).peekNextStartedActivity() != null }
        val started = shadowOf(host).nextStartedActivity
        assertEquals(AprilActivity::class.java.name, started.component!!.className)
        // The AprilContext travels as a Serializable under "aprilContext", inside the "initBundle"
        // bundle extra.
        val sent = started.getBundleExtra("initBundle")!!.getSerializable("aprilContext", AprilContext::class.java)!!
        assertEquals(2024, sent.applicationContext.taxYear)
        assertEquals(false, sent.applicationContext.exitOnError)
        assertEquals("#ff0000", sent.brandCustomization.initColor)
        assertEquals("""{"income":1}""", sent.userData)

        val failed = OperationStatus(OperationStatusCode.UNAUTHORIZED, 401, "no")
        val left = OperationStatus(OperationStatusCode.OK, 200, "bye")
        // The callbacks that startApril left on AprilApplication are called directly. They reach
        // JS in call order, "error" then "exit", each carrying its status unchanged.
        AprilApplication.errorCallback!!(failed)
        AprilApplication.exitCallback!!(left)
        await("the events") { events.size == 2 }
        assertEquals(listOf(event("error", failed), event("exit", left)), events.map { it.plain() })

        events.clear()
        // applicationName "other" fails validation. The module reports this as an "error" event
        // with ERROR and 500 and the validation text, and does not throw to the caller.
        module.startApril(JavaOnlyMap.of("applicationName", "other", "partnerId", "p1", "userId", "a@b.co", "sdkEnvironment", "LOCAL"), null, null)
        await("the refusal") { events.size == 1 }
        assertEquals(
            event("error", OperationStatus(OperationStatusCode.ERROR, 500,
                "Invalid applicationName. This initialization method only supports 'filing' as the applicationName.")),
            events.single().plain()
        )
        context.destroy()

        // With no activity in the foreground, JS gets an error event.
        events.clear()
        // This context never gets onHostResume, so there is no current activity.
        val background = reactContext()
        FendeVexModule(background).startApril(appContext, null, null)
        await("the error") { events.size == 1 }
        // Only the code and httpCode are compared; the message of this error is not checked.
        assertEquals(listOf("ERROR", 500), events.single().plain().second.take(2))
        background.destroy()
    }
}
