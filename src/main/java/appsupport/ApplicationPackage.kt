/*
 * A React Native package that supplies the app's native modules: a lifecycle event emitter, build
 * info, and a Zendesk module with its event emitter. Each module is built with the React context.
 * The package contributes no view managers.
 */
package appsupport

import android.app.Application
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.obvodex.ApplicationLifecycleEventEmitter
import com.obvodex.info.NimbusInfo
import com.obvodex.support.zendesk.ZendeskEventEmitter
import com.obvodex.support.zendesk.ZendeskModule

/**
 * The app-level modules: launch events, build info and Zendesk support. No view managers.
 */
class ApplicationPackage(private val application: Application) : ReactPackage {
  override fun createNativeModules(
    reactContext: ReactApplicationContext
  ): List<NativeModule> {
    // Each call builds new module instances, in this order.
    return listOf(
      ApplicationLifecycleEventEmitter(reactContext),
      NimbusInfo(reactContext),
      ZendeskModule(reactContext),
      ZendeskEventEmitter(reactContext),
    )
  }

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
    emptyList()
}
