package com.obvodex

import appcontext.AppContext
import com.facebook.react.ReactPackage

/**
 * The app's Application (the manifest's android:name). The library packages come from PackageList,
 * so there are no extra packages here.
 */
open class RainApplication : NimbusApplication() {
  override fun onCreate() {
    AppContext.set(this)
    super.onCreate()
  }

  override fun getAdditionalPackages(): List<ReactPackage>? = null
}
