package com.obvodex

import android.content.Context
import com.facebook.react.NativeModuleRegistryBuilder
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModuleRegistry
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import java.lang.reflect.Proxy
import org.robolectric.util.ReflectionHelpers

/** A React context whose JS side records the calls it gets; [active] says whether JS runs. */
class JsContext(context: Context, var active: Boolean = true) : BridgeReactContext(context) {
  val calls = mutableListOf<Pair<String, List<Any?>>>()

  override fun hasActiveReactInstance() = active

  // The caller's thread stands in for the native-modules thread.
  override fun assertOnNativeModulesQueueThread(message: String) {}

  /** The app's modules as the bridge registers them from its packages and initializes them once JS runs. */
  fun modules(app: RainApplication): NativeModuleRegistry {
    val manager = app.reactNativeHost.reactInstanceManager
    val builder = NativeModuleRegistryBuilder(this, manager)
    manager.packages.forEach(builder::processPackage)
    return builder.build().also { ReflectionHelpers.callInstanceMethod<Any>(it, "notifyJSInstanceInitialized") }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
    Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
      calls.add(method.name to (args?.toList() ?: emptyList()))
      null
    } as T
}

/** A promise as the bridge settles it: the resolved value or the rejection's error map. */
class TestPromise {
  var value: Any? = null
  var error: ReadableMap? = null
  var settled = 0
  val promise =
    PromiseImpl({ args -> value = args[0]; settled++ }, { args -> error = args[0] as ReadableMap; settled++ })
}
