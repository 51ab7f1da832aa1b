/*
 * Tells JavaScript whether the installed app is a release build, judged from its application
 * flags.
 */
package com.obvodex.info

import android.content.pm.ApplicationInfo

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NimbusInfo(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return "NimbusInfo"
    }

    /**
     * Synchronous bridge call: a clear debuggable flag yields true, a set one yields false.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun isRelease() = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
}
