/*
 * Handles a successful prompt started by validateBiometrics. The authenticated cipher decrypts the
 * bytes held by the store, and the promise resolves with the UTF-8 text and the authenticator
 * type. Errors and cancellations are handled by BiometricAuthCallback.
 */
package com.obvodex.biometrics

import androidx.biometric.BiometricPrompt
import app.biometric.BiometricCipherStore
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap
import com.obvodex.biometrics.BiometricResults.Companion.resolveError
import com.obvodex.biometrics.BiometricResults.Companion.resolveException

class PayloadDecryptCallback(
  private val biometricsCypher: BiometricCipherStore,
  private val promise: Promise
) :
  BiometricAuthCallback(promise) {

  override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
    super.onAuthenticationSucceeded(result)

    try {
      // cryptoObject is null when the prompt carried none, which ends in the generic
      // BIOMETRIC_ERROR below.
      val cipher = result.cryptoObject?.cipher
      if (cipher != null) {
        // With no stored ciphertext, as when nothing was saved, the promise resolves
        // BIOMETRIC_PAYLOAD_IS_REQUIRED.
        biometricsCypher.encryptedData?.let {
          // If doFinal throws, the catch resolves BIOMETRIC_EXCEPTION and no payload is returned.
          val decrypted = cipher.doFinal(it)
          var typeName = "Unknown"
          // Other authentication types keep Unknown. This map uses the key biometryType, while the
          // encrypt result uses type.
          when (result.authenticationType) {
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC -> typeName = "Biometrics"
            BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL -> typeName = "DeviceCredential"
          }

          val payload = WritableNativeMap()
          payload.putString("biometryType", typeName)
          payload.putBoolean("success", true)

          payload.putString("payload", decrypted.toString(Charsets.UTF_8))

          promise.resolve(payload)
        } ?: run {
          resolveError("success", "BIOMETRIC_PAYLOAD_IS_REQUIRED", null, promise)
        }
      } else {
        resolveError("success", "BIOMETRIC_ERROR", null, promise)
      }
    } catch (e: Exception) {
      resolveException("success", e, promise)
    }
  }
}
