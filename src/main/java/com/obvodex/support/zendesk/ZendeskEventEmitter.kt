/*
 * Forwards Zendesk unread-message-count changes to JavaScript as device events. One listener
 * instance is attached to the Zendesk instance when JavaScript subscribes and detached when it
 * unsubscribes. Each change is packed into a map holding the count and emitted under the event
 * name that getConstants also exports, so native and JavaScript share one string.
 */
package com.obvodex.support.zendesk

import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import zendesk.android.Zendesk
import zendesk.android.events.ZendeskEvent
import zendesk.android.events.ZendeskEventListener

class ZendeskEventEmitter(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return TAG
    }

    override fun getConstants(): Map<String, Any> {
        return mapOf(
            "UNREAD_CHANGE_NOTIFICATION" to UNREAD_CHANGE_NOTIFICATION
        )
    }

    /**
     * Returning true lets this module replace another module registered under the same name.
     */
    override fun canOverrideExistingModule(): Boolean {
        return true
    }

    // Emitter
    private val zendeskEventListener = ZendeskEventListener { zendeskEvent ->
        when (zendeskEvent) {
            is ZendeskEvent.UnreadMessageCountChanged -> {
                handleUpdateUnreadCount(zendeskEvent.currentUnreadCount)
            }
        }
    }

    /**
     * The JavaScript event emitter calls this on subscribe; the event name is ignored and the same
     * listener object is added each time.
     */
    @ReactMethod
    fun addListener(eventName: String?) {
        Zendesk.instance.addEventListener(zendeskEventListener)
    }

    /**
     * The count is ignored: one call detaches the shared listener, however many subscriptions
     * JavaScript drops.
     */
    @ReactMethod
    fun removeListeners(count: Int?) {
        Zendesk.instance.removeEventListener(zendeskEventListener)
    }

    private fun handleUpdateUnreadCount(count: Int) {
        try {
            val params: WritableMap = Arguments.createMap()
            params.putInt("count", count)
            sendEvent(UNREAD_CHANGE_NOTIFICATION, params)
        } catch (e: Exception) {
            Log.e(TAG, "client called before Zendesk initialization")
        }
    }

    private fun sendEvent(eventName: String, params: WritableMap) {
        // With no running React instance, the event is dropped without logging.
        if (reactApplicationContext.hasActiveReactInstance()) {
            try {
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, params)
            } catch (e: Exception) {
                Log.e(TAG, "sendEvent called before bundle loaded")
            }
        }
    }

    companion object {
        private const val UNREAD_CHANGE_NOTIFICATION = "ZendeskEventEmitterUnreadConversationCountDidChangeNotification"
        const val TAG = "ZendeskEventEmitter"
    }
}
