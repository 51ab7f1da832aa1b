/*
 * Starts the April SDK from a React Native call and reports its outcome back to JavaScript as
 * events. startApril reads the JS map into an ApplicationContext, wraps it with branding and
 * userData in an AprilContext, then on the native-modules queue builds an AprilApplication and
 * starts it on the current activity. SDK error and exit callbacks, a missing activity and any
 * parse failure all go through sendEvent, which emits the OperationStatus as an "error" or "exit"
 * device event. startApril returns nothing, so JS learns the outcome only by listening for those
 * event names.
 */
package com.fendevex

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.jalnobex.sdk.environment.SDKEnvironmentType
import com.jalnobex.sdk.initialization.ApplicationContext
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.initialization.BrandCustomization
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode

class FendeVexModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String {
    return "FendeVex"
  }

  @ReactMethod
  fun startApril(
    applicationContext: ReadableMap,
    brandCustomization: ReadableMap? = null,
    userData: String? = null,
  ) {
    // A bad value, such as a non-numeric taxYear or an unknown sdkEnvironment, throws here and
    // reaches JS as an "error" event with httpCode 500 rather than as a thrown exception.
    try {
      val exitOnError =
        if (applicationContext.hasKey("exitOnError")) applicationContext.getBoolean("exitOnError") else true

      val taxYearString = applicationContext.getString("taxYear")
      // A string such as "12" becomes 12, and an absent value stays null.
      val taxYear = if (taxYearString != null) Integer.parseInt(taxYearString) else null

      val applicationIdentifier = applicationContext.getString("applicationIdentifier")
      val applicationType = applicationContext.getString("applicationType")
      val applicationName = applicationContext.getString("applicationName")
      val partnerId = applicationContext.getString("partnerId")
      val partnerSecret = applicationContext.getString("partnerSecret")
      val userId = applicationContext.getString("userId")
      val partnerUserId = applicationContext.getString("partnerUserId")
      val sdkEnvironment = applicationContext.getString("sdkEnvironment")
      // valueOf needs the exact, case-sensitive constant name, or it throws
      // IllegalArgumentException.
      val environmentType =
        if (sdkEnvironment != null) SDKEnvironmentType.valueOf(sdkEnvironment) else null
      val authToken = applicationContext.getString("authToken")

      // The arguments are positional, so their order must match the constructor; the reads above
      // can be reordered freely.
      val appContext = ApplicationContext(
        taxYear,
        applicationIdentifier,
        applicationType,
        applicationName,
        partnerId,
        userId,
        authToken,
        partnerUserId,
        environmentType,
        partnerSecret,
        exitOnError,
      )

      val aprilBrandCustomization =
        BrandCustomization(if (brandCustomization != null) brandCustomization.getString("initColor") else null)

      val aprilContext = AprilContext(appContext, aprilBrandCustomization, userData)

      // This block is queued, so exceptions thrown inside it are not caught by the surrounding
      // catch.
      reactApplicationContext.runOnNativeModulesQueueThread {
        val builder = AprilApplication.Builder(aprilContext)
          .onError { status -> sendEvent("error", status) }
          .onExit { status -> sendEvent("exit", status) }

        val currentActivity = reactApplicationContext.currentActivity
        // Without an activity the SDK is never started, and only this error event is sent.
        if (currentActivity == null) {
          sendEvent("error", OperationStatus(OperationStatusCode.ERROR, 500, "No current activity to start April from"))
          return@runOnNativeModulesQueueThread
        }
        builder.start(currentActivity)
      }
    } catch (ex: Exception) {
      sendEvent("error", OperationStatus(OperationStatusCode.ERROR, 500, ex.message))
    }
  }


  private fun sendEvent(eventName: String, status: OperationStatus) {
    // Each event is posted to the UI queue, so events arrive in the order they were posted.
    reactApplicationContext.runOnUiQueueThread {
      val map = Arguments.createMap()
      map.putString("code", status.code.name)
      map.putInt("httpCode", status.httpCode)
      map.putString("message", status.message)

      reactApplicationContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, map)
    }
  }

  /**
   * These hooks are empty because events are emitted whether or not JS has subscribed, so no
   * listener count is kept.
   */
  @ReactMethod
  fun addListener(type: String) {
  }

  @ReactMethod
  fun removeListeners(type: Int?) {
  }
}
