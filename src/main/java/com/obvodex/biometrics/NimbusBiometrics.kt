/*
 * React Native module that reports which authenticators the device can use and guards one text
 * payload behind a biometric prompt. enableBiometrics creates a key and an encrypt cipher, then
 * shows the prompt; once the user authenticates, PayloadEncryptCallback encrypts and stores the
 * payload. When strong biometrics are available, validateBiometrics builds a decrypt cipher so
 * that PayloadDecryptCallback can return the text. Both flows share one BiometricCipherStore,
 * backed by NimbusStorage, and one single-thread executor on which the prompt callbacks run.
 * Results reach JavaScript as resolved maps, and the prompt methods build their failure maps
 * through BiometricResults.
 */
package com.obvodex.biometrics

import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG as AUTH_BIOMETRIC
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL as AUTH_DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricPrompt.CryptoObject
import androidx.biometric.BiometricPrompt.PromptInfo
import androidx.fragment.app.FragmentActivity
import app.biometric.BiometricCipherStore
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.obvodex.NimbusStorage
import com.obvodex.biometrics.BiometricResults.Companion.resolveError
import com.obvodex.biometrics.BiometricResults.Companion.resolveException
import com.obvodex.biometrics.BiometricResults.Companion.resolveUnsupportedVersion
import java.io.IOException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.Executors

class NimbusBiometrics @Throws(
  IOException::class,
  KeyStoreException::class,
  NoSuchAlgorithmException::class,
  CertificateException::class
) constructor(context: ReactApplicationContext?) :
  ReactContextBaseJavaModule(context) {

  /**
   * The non-null assertion throws at construction if the bridge passes a null context.
   */
  private val nimbusStorage = NimbusStorage(context!!)

  /**
   * One store per module instance, shared by the enable, validate, clear and has methods.
   */
  private val biometricsCypher = BiometricCipherStore(
    nimbusStorage,
    "NimbusBiometricsPayload"
  )

  /**
   * Authentication callbacks run on this executor, not on the UI thread. It is shut down with the
   * module.
   */
  private val executor = Executors.newSingleThreadExecutor()

  override fun getName() = "NimbusBiometrics"

  /**
   * shutdown lets already queued callbacks finish but refuses new tasks, so prompts started after
   * invalidation cannot deliver callbacks.
   */
  override fun invalidate() {
    executor.shutdown()
    super.invalidate()
  }

  @ReactMethod
  fun getBiometricsAvailability(params: ReadableMap, promise: Promise) {
    // Below API 23 the promise resolves with available false and the unsupported-version error.
    if (!isCurrentSDKMarshmallowOrLater()) {
      resolveUnsupportedVersion("available", promise)
      return
    }

    try {
      val allowDeviceCredentials = params.getBoolean("allowDeviceCredentials")
      val biometricManager = BiometricManager.from(reactApplicationContext)
      val biometricsResult = convertBiometricResultToMap(
        biometricManager.canAuthenticate(AUTH_BIOMETRIC),
        "Biometrics"
      )
      // didResolve keeps the promise from resolving twice. Strong biometrics win, and device
      // credentials are only a fallback.
      var didResolve = false

      if (biometricsResult.getBoolean("available")) {
        promise.resolve(biometricsResult)
        didResolve = true
      }

      // Device credentials are checked only when requested and on API 30 or later, the same
      // condition getAllowedAuthenticators uses. Example: on API 29 with no enrolled biometrics
      // and allowDeviceCredentials true, this block is skipped and BIOMETRIC_NOT_AVAILABLE is
      // resolved.
      if (!didResolve && allowDeviceCredentials && !isCurrentSDK29OrEarlier()) {
        val deviceCredentialsResult = convertBiometricResultToMap(
          biometricManager.canAuthenticate(AUTH_DEVICE_CREDENTIAL),
          "DeviceCredential"
        )
        if (deviceCredentialsResult.getBoolean("available")) {
          promise.resolve(deviceCredentialsResult)
          didResolve = true
        }
      }

      // When neither check succeeded, the specific codes from convertBiometricResultToMap are
      // dropped in favour of one generic code.
      if (!didResolve) {
        resolveError("available", "BIOMETRIC_NOT_AVAILABLE", null, promise)
      }
    } catch (e: Exception) {
      resolveException("available", e, promise)
    }
  }

  @ReactMethod
  fun enableBiometrics(params: ReadableMap, promise: Promise) {
    if (!isCurrentSDKMarshmallowOrLater()) {
      resolveUnsupportedVersion("success", promise)
      return
    }

    val promptMessage = params.getString("promptMessage")
    val cancelButtonText = params.getString("cancelButtonText")
    val payload = params.getString("payload")
    val allowDeviceCredentials = params.getBoolean("allowDeviceCredentials")

    // A null payload fails fast, without creating a key or showing a prompt.
    if (payload != null) {
      // Key creation, cipher setup and the prompt all run on the UI thread. Any exception in this
      // block is resolved through resolveException rather than escaping the runnable.
      UiThreadUtil.runOnUiThread {
        try {
          // createKey is called on every enable, not only the first. The prompt unlocks this
          // encrypt cipher through the CryptoObject.
          val secretKey = biometricsCypher.createKey(allowDeviceCredentials)
          val cipher = biometricsCypher.createEncryptCipher(secretKey)
          val callback = PayloadEncryptCallback(payload, biometricsCypher, promise)
          // Hard cast: if there is no current activity, or it is not a FragmentActivity, this
          // throws and the catch resolves BIOMETRIC_EXCEPTION.
          val activity = currentActivity as FragmentActivity
          val prompt = BiometricPrompt(activity, executor, callback)
          // The callback receives the authenticated cipher, so encryption happens only after the
          // user passes the prompt.
          prompt.authenticate(
            buildPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials),
            CryptoObject(cipher)
          )
        } catch (e: Exception) {
          resolveException("success", e, promise)
        }
      }
    } else {
      resolveError("success", "BIOMETRIC_PAYLOAD_IS_REQUIRED", null, promise)
    }
  }

  @ReactMethod
  fun validateBiometrics(params: ReadableMap, promise: Promise) {
    if (!isCurrentSDKMarshmallowOrLater()) {
      resolveUnsupportedVersion("success", promise)
      return
    }

    val promptMessage = params.getString("promptMessage")
    val cancelButtonText = params.getString("cancelButtonText")
    val allowDeviceCredentials = params.getBoolean("allowDeviceCredentials")

    val callback = PayloadDecryptCallback(biometricsCypher, promise)
    // Unlike enableBiometrics, the cast is safe, and a missing activity resolves an error
    // immediately.
    val activity = currentActivity as? FragmentActivity
      ?: return resolveError("success", "BIOMETRIC_EXCEPTION", "No current activity", promise)
    val biometricManager = BiometricManager.from(activity)
    val canAuthenticateWithBiometric =
      biometricManager.canAuthenticate(AUTH_BIOMETRIC) == BiometricManager.BIOMETRIC_SUCCESS
    // Both checks run whatever allowDeviceCredentials says, so the device-credential branch below
    // does not depend on that flag.
    val canAuthenticateWithDeviceCredentials =
      biometricManager.canAuthenticate(AUTH_DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS

    if (!canAuthenticateWithBiometric && !canAuthenticateWithDeviceCredentials) {
      resolveError(
        "success",
        "BIOMETRIC_SECURITY_UNAVAILABLE",
        "You need to add biometrics or a device credential.",
        promise
      )
      return
    }

    val prompt = BiometricPrompt(activity, executor, callback)

    UiThreadUtil.runOnUiThread {
      try {
        when {
          canAuthenticateWithBiometric -> {
            // A stored key is reused; otherwise one is created so that a cipher can still be
            // built.
            val secretKey = biometricsCypher.storedKey ?: biometricsCypher.createKey(
              allowDeviceCredentials
            )
            val cipher = biometricsCypher.createDecryptCipher(secretKey)
            // Device credentials are turned off for the crypto prompt. The negative button is
            // therefore set, and only strong biometrics can unlock the cipher.
            prompt.authenticate(
              buildPromptInfo(promptMessage, cancelButtonText, false),
              CryptoObject(cipher)
            )
          }
          canAuthenticateWithDeviceCredentials -> {
            // Reached only when strong biometrics are unavailable. The prompt carries no
            // CryptoObject, so PayloadDecryptCallback finds no cipher and resolves
            // BIOMETRIC_ERROR.
            prompt.authenticate(
              buildPromptInfo(promptMessage, cancelButtonText, allowDeviceCredentials)
            )
          }
          else -> {
            resolveError("success", "BIOMETRIC_ERROR", "Empty secret key", promise)
          }
        }
      } catch (e: Exception) {
        resolveException("success", e, promise)
      }
    }
  }

  @ReactMethod
  fun clearBiometricsData(promise: Promise) {
    // Resolves with null on success. Unlike the prompt methods, a failure here rejects the promise
    // instead of resolving an error map.
    try {
      biometricsCypher.clear()
      promise.resolve(null)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun hasBiometricsData(promise: Promise) {
    try {
      // Resolves with the store's flag as is. This method has no version check, and a failure
      // rejects.
      promise.resolve(biometricsCypher.hasEncryptedData)
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  /**
   * Maps a BiometricManager status to the result map. Any failure status other than the three
   * listed leaves available false with no error key.
   */
  private fun convertBiometricResultToMap(result: Int, biometricType: String): WritableMap {
    val response: WritableMap = WritableNativeMap()
    if (result == BiometricManager.BIOMETRIC_SUCCESS) {
      response.putBoolean("available", true)
      response.putString("biometricsType", biometricType)
    } else {
      response.putBoolean("available", false)
      when (result) {
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
          response.putString("error", "BIOMETRIC_ERROR_NONE_ENROLLED")
        }
        BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
          response.putString("error", "BIOMETRIC_ERROR_HW_UNAVAILABLE")
        }
        BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
          response.putString("error", "BIOMETRIC_ERROR_NO_HARDWARE")
        }
      }
    }
    return response
  }

  private fun buildPromptInfo(
    promptMessage: String?,
    cancelButtonText: String?,
    allowDeviceCredentials: Boolean
  ): PromptInfo {
    // The non-null assertion makes a missing promptMessage throw here. Each caller's catch turns
    // that into BIOMETRIC_EXCEPTION.
    val promptInfo = PromptInfo.Builder()
      .setTitle(promptMessage!!)
      .apply {
        setAllowedAuthenticators(
          getAllowedAuthenticators(allowDeviceCredentials)
        )
      }

    // A negative button is only allowed when device credentials are not offered
    if (!allowDeviceCredentials || isCurrentSDK29OrEarlier()) {
      // Set exactly when getAllowedAuthenticators returns BIOMETRIC_STRONG alone. Example: on API
      // 29 with allowDeviceCredentials true, cancelButtonText is still required, and a null value
      // throws.
      promptInfo.setNegativeButtonText(cancelButtonText!!)
    }
    return promptInfo.build()
  }

  private fun getAllowedAuthenticators(allowDeviceCredentials: Boolean): Int {
    // DEVICE_CREDENTIAL is added only from API 30 up. On API 29 or earlier the request falls back
    // to biometrics alone.
    return if (allowDeviceCredentials && !isCurrentSDK29OrEarlier()) {
      AUTH_BIOMETRIC or AUTH_DEVICE_CREDENTIAL
    } else AUTH_BIOMETRIC
  }

  private fun isCurrentSDK29OrEarlier(): Boolean {
    // Q is API 29.
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
  }

  private fun isCurrentSDKMarshmallowOrLater(): Boolean {
    // M is API 23, the floor checked by the three prompt-related methods.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
  }
}
