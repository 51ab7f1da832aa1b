package com.obvodex

import com.facebook.react.ReactPackage

/**
 * The app's Application (the manifest's android:name). The library packages come from PackageList,
 * so there are no extra packages here.
 */
open class RainApplication : NimbusApplication() {
  override fun getAdditionalPackages(): List<ReactPackage>? = null
}
