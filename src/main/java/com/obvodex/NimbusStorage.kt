/*
 * Provides string key-value storage on the app's DataStore, callable from JavaScript through the
 * bridge and from native code directly. The promise-based methods wrap the blocking operator get
 * and set and the delete method. Each operation blocks the calling thread on the IO dispatcher
 * until the DataStore read or write finishes.
 */
package com.obvodex

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import core.dataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import java.io.IOException

class NimbusStorage : ReactContextBaseJavaModule {
  private val context: Context

  constructor(reactContext: ReactApplicationContext) : super(reactContext) {
    context = reactContext
  }

  /**
   * Lets native code such as serverFallbackHash use the storage without a React context.
   */
  constructor(context: Context) : super() {
    this.context = context
  }

  override fun getName() = "NimbusStorage"

  fun serverFallbackHash(): String? = this.get("server-fallback-hash")

  @ReactMethod
  fun set(key: String, value: String, promise: Promise) {
    try {
      this.set(key, value)
    } catch (e: Exception) {
      Log.e("NimbusMonitoring", "Could not set data", e)
    } finally {
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun get(key: String, promise: Promise) {
    try {
      // A missing key resolves with null; only errors that escape the read reject.
      promise.resolve(this.get(key))
    } catch (e: Exception) {
      promise.reject("Error fetching data", e)
    }
  }

  @ReactMethod
  fun delete(key: String, promise: Promise) {
    // Like set, this resolves with null whether or not the removal succeeded.
    try {
      this.delete(key)
    } catch (e: Exception) {
      Log.e("NimbusMonitoring", "Could not delete data", e)
    } finally {
      promise.resolve(null)
    }
  }

  operator fun set(key: String, value: String) {
    val preferenceKey = stringPreferencesKey(key)
    // runBlocking makes the write synchronous, so a following get sees the new value.
    runBlocking(Dispatchers.IO) {
      context.dataStore.edit {
        it[preferenceKey] = value
      }
    }
  }

  operator fun get(key: String): String? {
    val preferenceKey = stringPreferencesKey(key)
    return runBlocking(Dispatchers.IO) {
      context.dataStore.data
        // A read failure yields empty preferences instead of an error
        .catch { exception ->
          if (exception is IOException) {
            emit(emptyPreferences())
          } else {
            // Errors other than IOException go on to the caller, and the promise get turns them
            // into a rejection.
            throw exception
          }
        }
        .map { preferences -> preferences[preferenceKey] }
        .first()
    }
  }

  fun delete(key: String) {
    val preferenceKey = stringPreferencesKey(key)
    runBlocking(Dispatchers.IO) {
      context.dataStore.edit {
        // Removing a key that is not stored leaves the preferences unchanged.
        it.remove(preferenceKey)
      }
    }
  }
}
