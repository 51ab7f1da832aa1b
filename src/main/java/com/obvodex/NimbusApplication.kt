/*
 * Sets up the app's React Native runtime and supporting services when the process starts. onCreate
 * creates the monitoring object, builds the React Native host, installs the networking client
 * factory, then runs the Braze and native library setup steps; any exception stops the remaining
 * steps and is only logged. The host is created at most once and can be dropped with
 * clearReactNativeHost, and the reactNativeHost getter rebuilds it on demand. Subclasses add their
 * own packages through getAdditionalPackages.
 */
package com.obvodex

import android.app.Application
import android.content.Context
import android.util.Log
import appsupport.ApplicationPackage
import app.react.braze.BrazePackage
import com.braze.Braze
import com.facebook.hermes.reactexecutor.HermesExecutor
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import core.CorePackage
import core.NetworkClientFactory

abstract class NimbusApplication : Application(), ReactApplication {
  private var host: ReactNativeHost? = null

  private val tag = "RainApplication"

  /**
   * Returning null or an empty list adds nothing beyond the built-in packages.
   */
  abstract fun getAdditionalPackages(): List<ReactPackage>?

  fun initializeNetworking(context: Context) {
    // Networking set up through OkHttpClientProvider uses this factory from here on.
    OkHttpClientProvider.setOkHttpClientFactory(NetworkClientFactory(context))
  }

  fun createReactNativeHost() {
    // Repeated calls keep the existing host, so onCreate and the getter never build a second one.
    if (host != null) {
      return
    }
    host =
      object : DefaultReactNativeHost(this) {
        override fun getPackages(): MutableList<ReactPackage> {
          // Autolinked packages come first, then the three fixed packages, then any subclass
          // extras, in that order.
          val packages = PackageList(this).packages.toMutableList()
          packages.add(ApplicationPackage(application))
          packages.add(CorePackage())
          packages.add(BrazePackage(application))
          getAdditionalPackages()?.let { packages.addAll(it) }
          return packages
        }

        override fun getJSMainModuleName(): String {
          return "index"
        }

        override val isNewArchEnabled: Boolean
          get() = false

        override val isHermesEnabled: Boolean
          get() = true

        override fun getUseDeveloperSupport(): Boolean = false

        override fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory {
          return HermesExecutorFactory()
        }
      }
  }

  /**
   * After this, the next read of reactNativeHost builds a fresh host.
   */
  fun clearReactNativeHost() {
    host?.clear()
    host = null
    // Only asks the runtime for a collection; it may not run at once.
    System.gc()
  }

  override val reactNativeHost: ReactNativeHost get() {
    if (host == null) {
      monitoring?.logMessage("Creating react native host probably due to a headless task starting")
      createReactNativeHost()
    }
    // createReactNativeHost assigns host whenever it is null, so the assertion holds once the
    // branch above has run.
    return host!!
  }

  /**
   * Stays null until onCreate runs, which is why the getter reaches it with a safe call.
   */
  var monitoring: NimbusMonitoring? = null
    private set

  override fun onCreate() {
    try {
      super.onCreate()
      monitoring = NimbusMonitoring(this)
      createReactNativeHost()
      initializeNetworking(this)
      Braze.wipeData(this)
      SoLoader.init(this, OpenSourceMergedSoMapping)
      HermesExecutor.loadLibrary()
    } catch (e: Exception) {
      Log.e(tag, e.toString())
    }
  }

  companion object {
    // Braze is used only when both the API key and the endpoint are set
    fun isBrazeConfigured(): Boolean =
      "YOUR_BRAZE_API_KEY".isNotEmpty() && "sdk.fra-02.braze.eu".isNotEmpty()
  }
}
