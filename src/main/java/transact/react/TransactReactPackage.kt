/*
 * Exposes the Transact native module to React Native with no custom view managers; React Native
 * calls these factories with the application context when it loads the package.
 */
package transact.react

import com.atomicfi.transactreactnative.TransactReactNativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class TransactReactPackage : ReactPackage {
    override fun createNativeModules(
        reactContext: ReactApplicationContext
    ): List<NativeModule> {
        // Each call builds a new module instance bound to the given context.
        return listOf(
            TransactReactNativeModule(reactContext)
        )
    }

    override fun createViewManagers(
        reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        return listOf()
    }
}
