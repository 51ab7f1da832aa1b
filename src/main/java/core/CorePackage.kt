/*
 * Registers the app's core native modules with React Native through the ReactPackage interface,
 * contributing modules only.
 */
package core

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.obvodex.NimbusMonitoring
import com.obvodex.NimbusStorage
import com.obvodex.biometrics.NimbusBiometrics

/**
 * The core modules: storage, monitoring and biometrics. No view managers.
 */
class CorePackage : ReactPackage {
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): List<NativeModule> {
    // Each call builds new module instances, all bound to the given context.
    return listOf(
      NimbusStorage(reactContext),
      NimbusMonitoring(reactContext),
      NimbusBiometrics(reactContext),
    )
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
