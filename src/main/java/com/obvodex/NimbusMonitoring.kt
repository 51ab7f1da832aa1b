/*
 * Sends monitoring calls from JavaScript and native code to a fixed plugin list that holds only
 * DefaultMonitoringPlugin. identify builds a JSON identity from the user id and map values, passes
 * it to every plugin, and saves it in NimbusStorage under "identity". identity() reads that record
 * back on a later start to identify again, or clears plugin identity if no usable record exists.
 * reset clears every plugin and overwrites the stored record.
 */
package com.obvodex

import android.content.Context
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableMapKeySetIterator
import monitoring.DefaultMonitoringPlugin
import monitoring.MonitoringPlugin
import org.json.JSONObject

class NimbusMonitoring : ReactContextBaseJavaModule {
    /**
     * Initialize the JS monitoring wrapper module with a Context that also provides React Native context.
     * @param reactContext the React Context
     */
    constructor(reactContext: ReactApplicationContext) : super(reactContext) {
        storage = NimbusStorage(reactContext)
    }

    /**
     * Initialize the JS monitoring wrapper module without React Native context.
     * @param context the Android Context.
     */
    constructor(context: Context) : super() {
        storage = NimbusStorage(context)
    }

    override fun getName(): String {
        return "NimbusMonitoring"
    }

    private val storageIdentity = "identity"
    private val plugins: Array<MonitoringPlugin> = arrayOf<MonitoringPlugin>(DefaultMonitoringPlugin())
    private val storage: NimbusStorage

    @ReactMethod
    fun identify(userId: String, values: ReadableMap, promise: Promise) {
        val json = JSONObject()
        json.put("id", userId)
        // If values contains a key named "id", it replaces the userId put above, yet the plugins
        // still receive userId as its own argument.
        val iter: ReadableMapKeySetIterator = values.keySetIterator()
        while (iter.hasNextKey()) {
            val key = iter.nextKey()
            json.put(key, values.getString(key))
        }
        identify(userId, json)
        // The record is saved after the plugins are notified, so identity() on a later launch
        // sends the same JSON to them again.
        storage[storageIdentity] = json.toString()
        promise.resolve(null)
    }

    private fun identify(userId: String, values: JSONObject) {
        for (plugin in plugins) {
            plugin.identify(userId, values)
        }
    }

    // Simulate a crash and make sure crash reporting plugins work properly.
    @ReactMethod
    fun simulateCrash() {
        throw RuntimeException("Simulated Crash")
    }

    fun addSessionExtra(key: String, value: String) {
        for (plugin in plugins) {
            plugin.addSessionExtra(key, value)
        }
    }

    fun identity() {
        var json: JSONObject? = null
        val stored: String? = storage[storageIdentity]
        if (stored != null) {
            // A parse failure is swallowed and leaves json null.
            try {
                json = JSONObject(stored)
            } catch (ignore: Throwable) { }
        }
        // A missing record, one that fails to parse, or one without an id all lead to anonymous(),
        // which clears identity in each plugin.
        if (json != null && json.has("id")) {
            val userId = json.getString("id")
            identify(userId, json)
        } else {
            anonymous()
        }
    }

    @ReactMethod
    fun reset(promise: Promise) {
        reset()
        promise.resolve(null)
    }

    @Suppress("unused")
    fun logException(throwable: Throwable) {
        for (plugin in plugins) {
            plugin.logException(throwable)
        }
    }

    @Suppress("unused")
    fun logMessage(message: String) {
        for (plugin in plugins) {
            plugin.logMessage(message)
        }
    }

    /**
     * Called directly from native code and through the promise-based bridge method above.
     */
    fun reset() {
        for (plugin in plugins) {
            plugin.reset()
        }
        storage[storageIdentity] = ""
    }

    private fun anonymous() {
        for (plugin in plugins) {
            plugin.clearIdentity()
        }
    }
}
