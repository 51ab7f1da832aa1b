package com.obvodex.braze

import notification.NotificationChannels
import notification.NotificationColors
import notification.NotificationResources

import android.app.Application
import android.os.Build

import com.braze.Braze
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.configuration.BrazeConfig
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BrazeModule(context: ReactApplicationContext?) :
    ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "BrazeModule"
    }

    @ReactMethod
    fun initialize(apiKey: String, customEndpoint: String, promise: Promise) {
        if (apiKey.isNotEmpty() && customEndpoint.isNotEmpty()) {
            // Braze Notification Channels
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // NO-OP
                // Notification Channels 不須在 Android 8.0 之前有作用
            } else {
                val context = reactApplicationContext.currentActivity?.application

                val channels =
                    if (context != null) NotificationChannels(context) else null

                channels?.createChannels()
            }

            // The application is there with or without an activity in the foreground.
            val application = reactApplicationContext.applicationContext as Application
            Braze.disableSdk(application)
            // set Builder
            val configurationBuilder = BrazeConfig.Builder()

            // 設定 ApiKey 等其他配置
            val brazeConfig = configurationBuilder
                .setApiKey(apiKey)
                .setCustomEndpoint(customEndpoint)
                .setIsLocationCollectionEnabled(false)
                .setSmallNotificationIcon(
                    application.resources.getResourceName(
                        NotificationResources.smallIcon
                    )
                )
                .setDefaultNotificationAccentColor(NotificationColors.accentColor)
                .setHandlePushDeepLinksAutomatically(true) // 開啟自動執行deeplink的功能
                .build()

            Braze.configure(
                application,
                brazeConfig
            )
            Braze.enableSdk(application)
            // Open Braze In App Message
            // Register callbacks to automatically open newly received in-app messages. The one
            // listener is taken off first, so it is registered once however often this runs.
            application.unregisterActivityLifecycleCallbacks(inAppMessageListener)
            application.registerActivityLifecycleCallbacks(inAppMessageListener)

            promise.resolve(null)
        } else {
            promise.reject(name, "Braze missing configuration")
        }
    }

    companion object {
        private val inAppMessageListener = BrazeActivityLifecycleCallbackListener(true, true)
    }
}
