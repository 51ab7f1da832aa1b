/*
 * Exercises the app's native modules through a JsContext that records JS calls, with TestPromise
 * capturing each resolve or reject. Module names are gathered from every package the React host
 * registers. Storage, monitoring, the lifecycle emitter, info, biometrics and ReactLog are then
 * driven one by one. Many checks read state back through NimbusStorage on the application context
 * or through the last log line under a tag, so they depend on those side effects. Biometric calls
 * idle the main looper so the prompt exists before PromptDriver answers it.
 */
package com.obvodex

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import androidx.biometric.BiometricPrompt
import androidx.biometric.PromptDriver
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import app.reactnative.log.ReactLog
import com.facebook.react.BaseReactPackage
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.obvodex.biometrics.NimbusBiometrics
import com.obvodex.info.NimbusInfo
import crashreporting.CrashReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import resources.AppSettings

/** The native modules as JS reaches them through the app's packages. */
@RunWith(RobolectricTestRunner::class)
class NativeModulesTest {
  private val app = RuntimeEnvironment.getApplication() as RainApplication
  private val js = JsContext(app)

  /**
   * last() throws when the tag has no entries yet.
   */
  private fun lastLog(tag: String) = ShadowLog.getLogsForTag(tag).last().msg

  @Test
  fun everyModuleIsReachableByItsJsNameOnce() {
    // BaseReactPackage lists module info without creating modules; other packages have to create
    // their modules to give names.
    val names = app.reactNativeHost.reactInstanceManager.packages.flatMap { p ->
      if (p is BaseReactPackage) p.reactModuleInfoProvider.getReactModuleInfos().values.map { it.name() }
      else p.createNativeModules(js).map { it.name }
    }
    for (name in listOf("NimbusStorage", "NimbusMonitoring", "NimbusBiometrics", "NimbusInfo",
        "ApplicationLifecycleEventEmitter", "ZendeskModule", "ZendeskEventEmitter", "BrazeModule",
        "FendeVex", "TransactReactNative")) {
      assertEquals(name, 1, names.count { it == name })
    }
    // No name may appear twice across all packages.
    assertEquals(names.size, names.toSet().size)
  }

  @Test
  fun storageKeepsValuesAcrossInstances() {
    val set = TestPromise()
    // Each call uses a new NimbusStorage, so the value must outlive the instance; the app-context
    // indexer reads the same store.
    NimbusStorage(js).set("token", "abc", set.promise)
    assertEquals(1, set.settled)
    val get = TestPromise()
    NimbusStorage(js).get("token", get.promise)
    assertEquals("abc", get.value)
    assertEquals("abc", NimbusStorage(app)["token"])

    NimbusStorage(js).delete("token", TestPromise().promise)
    // After delete, the indexer returns null rather than an empty string.
    assertNull(NimbusStorage(app)["token"])
  }

  @Test
  fun monitoringIdentifiesReplaysResetsAndReportsCrashes() {
    // Taken from the registry built by modules, so it has been initialized as when JS runs.
    val monitoring = js.modules(app).getModule("NimbusMonitoring") as NimbusMonitoring
    monitoring.identify("u1", JavaOnlyMap.of("email", "a@b.c"), TestPromise().promise)
    assertEquals("identify u1", lastLog("NimbusMonitoring"))
    assertEquals("a@b.c", JSONObject(NimbusStorage(app)["identity"]!!).getString("email"))
    app.monitoring!!.addSessionExtra("screen", "home")
    // Clearing the host and reading it again makes the app log the host's creation, and that line
    // must carry the identity from identify and the session extra.
    app.clearReactNativeHost()
    app.reactNativeHost // as a headless task does: the app logs the host's creation
    assertTrue(lastLog("NimbusMonitoring"), lastLog("NimbusMonitoring").contains("\"id\":\"u1\""))
    assertTrue(lastLog("NimbusMonitoring").contains("Creating react native host") && lastLog("NimbusMonitoring").contains("screen=home"))

    monitoring.reset(TestPromise().promise)
    // reset stores an empty string for identity, and later logs report an anonymous user with no
    // extras.
    assertEquals("", NimbusStorage(app)["identity"])
    monitoring.logMessage("after reset")
    assertTrue(lastLog("NimbusMonitoring").contains("user=anonymous extras={}"))

    NimbusStorage(app)["identity"] = JSONObject(mapOf("id" to "u2")).toString()
    // Loading identity on a new instance is enough for the registry module's next log to carry u2.
    NimbusMonitoring(app).identity() // as the next launch does
    monitoring.logException(IllegalStateException("boom"))
    assertTrue(lastLog("NimbusMonitoring").contains("\"id\":\"u2\""))

    val handed = mutableListOf<Throwable>()
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    // Collects what reaches the default handler after CrashReporter.start; finally puts the
    // earlier handler back.
    Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) }
    try {
      CrashReporter.start(Robolectric.buildActivity(Activity::class.java).get(), AppSettings.DEFAULT)
      // Running simulateCrash on its own thread lets the uncaught exception end that thread, not
      // the test; join waits for it.
      Thread { monitoring.simulateCrash() }.apply { start(); join() }
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous)
    }
    assertEquals("Simulated Crash", handed.single().message)
    assertTrue(lastLog("NimbusMonitoring").contains("Simulated Crash"))
  }

  @Test
  fun launchEventIsEmittedOncePerProcessOnceJsRuns() {
    // eventSent is static, so it is reset to let this test see the process's first emission.
    ReflectionHelpers.setStaticField(ApplicationLifecycleEventEmitter::class.java, "eventSent", false)
    val emitter = ApplicationLifecycleEventEmitter(js)
    assertEquals("LaunchEvent", emitter.constants["LAUNCH_EVENT"])
    // While JS is inactive, adding a listener emits nothing. Once JS is active it emits once, and
    // later listeners, even on a new emitter, get nothing more.
    js.active = false
    emitter.addListener("LaunchEvent")
    assertTrue(js.calls.isEmpty())
    js.active = true
    emitter.addListener("LaunchEvent")
    ApplicationLifecycleEventEmitter(js).addListener("LaunchEvent")
    assertEquals(listOf("emit" to listOf("LaunchEvent", null)), js.calls)
  }

  @Test
  fun infoIsReleaseFollowsTheDebuggableFlag() {
    val info = NimbusInfo(js)
    // The flag is toggled on the live applicationInfo, and isRelease reflects each change.
    app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    assertFalse(info.isRelease())
    app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
    assertTrue(info.isRelease())
  }

  @Test
  fun biometricsEncryptValidateAndReportErrors() {
    // Robolectric's BiometricManager shadow now reports that authentication is possible.
    Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    val bio = js.modules(app).getModule("NimbusBiometrics") as NimbusBiometrics
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    js.onHostResume(activity)
    // Runs the call, idles so the prompt is shown, then lets prompt answer it; the promise must
    // resolve with a map even for errors.
    fun call(run: (TestPromise) -> Unit, prompt: (() -> Unit)? = null): ReadableMap {
      val p = TestPromise()
      run(p)
      shadowOf(Looper.getMainLooper()).idle()
      prompt?.invoke()
      return p.value as ReadableMap
    }
    fun params(payload: String?) = JavaOnlyMap.of("promptMessage", "Unlock", "cancelButtonText", "Cancel",
      "allowDeviceCredentials", false).apply { if (payload != null) putString("payload", payload) }

    assertEquals("Biometrics", call({ bio.getBiometricsAvailability(params(null), it.promise) }).getString("biometricsType"))
    // Enabling without a payload resolves an error code instead of prompting.
    assertEquals("BIOMETRIC_PAYLOAD_IS_REQUIRED", call({ bio.enableBiometrics(params(null), it.promise) }).getString("error"))

    val enabled = call({ bio.enableBiometrics(params("s3cret"), it.promise) }) {
      PromptDriver.succeed(activity, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
    }
    assertTrue(enabled.getBoolean("success"))
    assertNotEquals(null, NimbusStorage(app)["INITIALIZATION_VECTOR"])
    // After enabling, an initialization vector is stored, and the stored payload no longer
    // contains the plain text.
    assertFalse(NimbusStorage(app)["NimbusBiometricsPayload"]!!.contains("s3cret"))

    val validated = call({ bio.validateBiometrics(params(null), it.promise) }) {
      PromptDriver.succeed(activity, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
    }
    // Validation gives back the original payload.
    assertEquals("s3cret", validated.getString("payload"))

    val lockout = call({ bio.validateBiometrics(params(null), it.promise) }) {
      PromptDriver.error(activity, BiometricPrompt.ERROR_LOCKOUT, "Too many attempts")
    }
    // Prompt errors map to error codes prefixed BIOMETRIC_.
    assertEquals("BIOMETRIC_ERROR_LOCKOUT", lockout.getString("error"))
    val cancel = call({ bio.enableBiometrics(params("x"), it.promise) }) {
      PromptDriver.error(activity, BiometricPrompt.ERROR_USER_CANCELED, "Cancelled")
    }
    assertEquals("BIOMETRIC_ERROR_USER_CANCELED", cancel.getString("error"))

    val has = TestPromise().also { bio.hasBiometricsData(it.promise) }
    assertEquals(true, has.value)
    bio.clearBiometricsData(TestPromise().promise)
    // After clearBiometricsData, hasBiometricsData resolves false.
    assertEquals(false, TestPromise().also { bio.hasBiometricsData(it.promise) }.value)

    // With no activity in the foreground, validation resolves an error.
    js.onHostDestroy()
    // Without a foreground activity no prompt can be shown, so validation resolves
    // BIOMETRIC_EXCEPTION.
    assertEquals("BIOMETRIC_EXCEPTION", call({ bio.validateBiometrics(params(null), it.promise) }).getString("error"))
  }

  @Test
  fun reactLogReachesJsWhenActiveAndAlwaysTheNativeLogger() {
    ReactLog.logError(js, "bad thing")
    // While JS is active the message goes to JS through logIfNoNativeHook with level error; while
    // inactive it does not, yet both messages reach the ReactNative log tag.
    assertEquals(listOf("logIfNoNativeHook" to listOf("error", "bad thing")), js.calls)
    js.active = false
    ReactLog.logWarning(js, "odd thing")
    assertEquals(1, js.calls.size)
    assertEquals(listOf("bad thing", "odd thing"), ShadowLog.getLogsForTag("ReactNative").map { it.msg })
  }
}
