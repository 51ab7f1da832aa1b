/*
 * React Native module that emits one LaunchEvent to JavaScript the first time a listener is added
 * while a React instance is active. The event name is exported under LAUNCH_EVENT_KEY so JS can
 * subscribe to it by that key. A companion flag shared across all instances stops repeat emits. A
 * failed emit leaves the flag unset, so a later addListener retries.
 */
package com.obvodex

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = ApplicationLifecycleEventEmitter.NAME)
class ApplicationLifecycleEventEmitter(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "ApplicationLifecycleEventEmitter"

        private const val LAUNCH_EVENT = "LaunchEvent"
        private const val LAUNCH_EVENT_KEY = "LAUNCH_EVENT"
        private const val TAG = "AppCycleEventEmitter"

        // Shared by all module instances so the launch event is emitted only once
        private var eventSent = false
    }

    override fun getName() = NAME

    override fun getConstants(): Map<String, Any> {
        return mapOf(
                LAUNCH_EVENT_KEY to LAUNCH_EVENT,
        )
    }

    /**
     * Any event name triggers the launch emit, so the first subscription of any kind delivers it.
     */
    @ReactMethod
    fun addListener(eventName: String) {
        sendEvent()
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Nothing to release
    }

    fun sendEvent() {
        if (eventSent) {
            return
        }
        // With no active instance nothing is emitted and eventSent stays false, so the next
        // addListener tries again.
        if (reactApplicationContext.hasActiveReactInstance()) {
            try {
                reactApplicationContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(LAUNCH_EVENT, null)
                eventSent = true
            } catch (e: Exception) {
                Log.e(TAG, "sendEvent called before bundle loaded", e)
            }
        }
    }
}
