/*
 * Registers a single native module with React Native and no view managers; the module is created
 * with the React application context each time the host asks for native modules.
 */
package app.react.april

import com.fendevex.FendeVexModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AprilPackage : ReactPackage {
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): List<NativeModule> {
    return listOf(
        FendeVexModule(reactContext)
    )

  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
