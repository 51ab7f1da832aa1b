/*
 * Builds the failure maps sent back to JavaScript. Each helper resolves the promise (it never
 * rejects it) with the caller's key set to false and an error code. A message is added when one is
 * given.
 */
package com.obvodex.biometrics

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap

abstract class BiometricResults {
  companion object {
    fun resolveError(name: String, error: String, message: String?, promise: Promise) {
      val response = WritableNativeMap()
      response.putBoolean(name, false)
      response.putString("error", error)
      if (message != null) {
        response.putString("errorMessage", message)
      }
      promise.resolve(response)
    }

    fun resolveException(
      name: String,
      exception: Exception,
      promise: Promise
    ) {
      // Fall back to the cause's message when the exception has none
      val errorObject = if (exception.message == null) exception.cause else exception
      // If the exception has no message, its cause's message is used. With no cause either, the
      // message is null, and resolveError then leaves out the errorMessage key.
      val message: String? =
        if (exception.message == null && errorObject == null) null else errorObject?.message

      resolveError(
        name,
        "BIOMETRIC_EXCEPTION",
        message,
        promise
      )
    }

    /**
     * Unlike resolveError, this helper never writes an errorMessage key.
     */
    fun resolveUnsupportedVersion(name: String, promise: Promise) {
      val response = WritableNativeMap()
      response.putBoolean(name, false)
      response.putString("error", "BIOMETRIC_UNSUPPORTED_ANDROID_VERSION")
      promise.resolve(response)
    }
  }
}
