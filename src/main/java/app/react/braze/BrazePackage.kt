/*
 * React Native package that gives the bridge a single native module, created with the React
 * application context on each createNativeModules call, and an empty list of view managers.
 */
package app.react.braze

import android.app.Application
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.obvodex.braze.BrazeModule

class BrazePackage(private val application: Application) : ReactPackage {
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): MutableList<NativeModule> {
    return mutableListOf(
      BrazeModule(
        reactContext,
      )
    )
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return emptyList()
  }
}
