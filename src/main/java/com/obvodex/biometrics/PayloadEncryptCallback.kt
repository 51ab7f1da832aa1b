/*
 * Completes enableBiometrics once the user passes the prompt. The authenticated cipher encrypts
 * the payload as UTF-8, and the ciphertext and the cipher's IV go to the store. The promise then
 * resolves with success and the authenticator type, while errors and cancellations are resolved by
 * BiometricAuthCallback.
 */
package com.obvodex.biometrics

import androidx.biometric.BiometricPrompt
import app.biometric.BiometricCipherStore
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.obvodex.biometrics.BiometricResults.Companion.resolveError
import com.obvodex.biometrics.BiometricResults.Companion.resolveException

class PayloadEncryptCallback(
  private val payload: String,
  private val biometricsCypher: BiometricCipherStore,
  private val promise: Promise
) :
  BiometricAuthCallback(promise) {
  override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
    super.onAuthenticationSucceeded(result)

    try {
      val cipher = result.cryptoObject?.cipher
      if (cipher != null) {
        // The IV is read before doFinal and stored with the ciphertext, because decrypting needs
        // the same IV.
        val iv = cipher.iv
        val encryptedInfo = cipher.doFinal(
          payload.toByteArray(Charsets.UTF_8)
        )

        // Data is saved before the promise resolves, so a failing save reports BIOMETRIC_EXCEPTION
        // and never success.
        biometricsCypher.saveData(encryptedInfo, iv)

        var typeName = "Unknown"
        // Authentication types other than biometric or device credential keep Unknown.
        when (result.authenticationType) {
          BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC -> typeName = "Biometrics"
          BiometricPrompt.AUTHENTICATION_RESULT_TYPE_DEVICE_CREDENTIAL -> typeName = "DeviceCredential"
        }

        val response: WritableMap = WritableNativeMap()
        response.putString("type", typeName)
        response.putBoolean("success", true)

        promise.resolve(response)
      } else {
        // Without a cipher, nothing is encrypted or stored.
        resolveError("success", "BIOMETRIC_ERROR", null, promise)
      }
    } catch (e: Exception) {
      resolveException("success", e, promise)
    }
  }
}
