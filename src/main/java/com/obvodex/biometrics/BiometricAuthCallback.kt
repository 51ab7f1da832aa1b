/*
 * Shared error handling for biometric prompts. Any authentication error resolves the bridge
 * promise with a failure map rather than rejecting it. Subclasses add the success handling.
 */
package com.obvodex.biometrics

import androidx.biometric.BiometricPrompt
import com.facebook.react.bridge.Promise
import com.obvodex.biometrics.BiometricResults.Companion.resolveError

abstract class BiometricAuthCallback(private val promise: Promise) :
  BiometricPrompt.AuthenticationCallback() {
  override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
    super.onAuthenticationError(errorCode, errString)
    // Lockout gets its own code, and user cancel and the negative button share one code. Every
    // other error code maps to the generic BIOMETRIC_ERROR, and the platform's message is passed
    // along in each case.
    when (errorCode) {
      BiometricPrompt.ERROR_LOCKOUT -> {
        resolveError("success", "BIOMETRIC_ERROR_LOCKOUT", errString.toString(), promise)
      }
      BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
        resolveError(
          "success",
          "BIOMETRIC_ERROR_USER_CANCELED",
          errString.toString(),
          promise
        )
      }
      else -> resolveError("success", "BIOMETRIC_ERROR", errString.toString(), promise)
    }
  }
}
