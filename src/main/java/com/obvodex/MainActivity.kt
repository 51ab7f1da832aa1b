package com.obvodex

import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import crashreporting.CrashReporter
import lifecycle.SystemDialogListener
import receiver.home.SystemDialogWatcher
import memory.MemoryTrimmer
import resources.AppSettings
import resources.LaunchLayouts
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MainActivity : ReactActivity(), ComponentCallbacks2 {
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "nimbus"

    private var reactRootView: ReactRootView? = null
    private val systemDialogWatcher = SystemDialogWatcher(this)
    private val lifecycleEnabled: Boolean = true

    /**
     * CrashReporter starts first so failures in the remaining setup are reported. The host is
     * rebuilt before super.onCreate so the activity starts on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Start CrashReporter
        CrashReporter.start(this, AppSettings.DEFAULT)
        NimbusMonitoring(this).identity()

        val app = application as RainApplication

        // backgroundTimeoutMinutes stays -1 until onDestroy has run once, so the first cold launch
        // never clears the host. Example: last launch 10:00, timeout 5, relaunch at 10:06 clears
        // it.
        if (backgroundTimeoutMinutes > 0) {
            val launchTime = Calendar.getInstance()
            launchTime.time = lastLaunchTime
            launchTime.add(Calendar.MINUTE, backgroundTimeoutMinutes)
            // If we're not in the timeout window, clear the Host so the JS gets reloaded.
            if (launchTime.before(Calendar.getInstance())) {
                app.clearReactNativeHost()
            }
        }
        app.createReactNativeHost()

        super.onCreate(null /* Don't try to re-instantiate the Fragments */)

        if (lifecycleEnabled) {
            systemDialogWatcher.setListener(
                    object : SystemDialogListener {
                        // Both dialog events show the splash layout; onWindowFocusChanged puts the
                        // React root view back.
                        override fun onDialogOpened() {
                            setContentView(LaunchLayouts.SPLASH)
                        }

                        override fun onDialogClosed() {
                            setContentView(LaunchLayouts.SPLASH)
                        }
                    }
            )
            systemDialogWatcher.register()
        }

        // Recorded last, so the next timeout window counts from this launch.
        lastLaunchTime = Date()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mark the session as destroyed and clear the React Native host.
        runBlocking {
            launch {
                val app = application as RainApplication
                val monitoring = app.monitoring
                // With no monitoring instance the extra is skipped.
                monitoring?.addSessionExtra("Activity Destroyed Once", "true")
                val timeoutMinutes = 5
                // Once positive, onCreate starts applying the timeout check.
                backgroundTimeoutMinutes = timeoutMinutes
                app.clearReactNativeHost()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent keeps returning the intent that first launched the activity.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        if (lifecycleEnabled) {
            systemDialogWatcher.unregister()
        }
    }

    override fun onResume() {
        super.onResume()
        if (lifecycleEnabled) {
            systemDialogWatcher.register()
        }
    }

    override fun onTrimMemory(level: Int) {
        // Only the running-level trims release memory here; other levels go straight to the
        // superclass.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
            level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            MemoryTrimmer.release()
        }
        super.onTrimMemory(level)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus && lifecycleEnabled) {
            // Re-set to the standard ReactRootView once we have focus again.
            val rootView = reactRootView
            // reactRootView is null until createRootView runs, so nothing is restored before then.
            if (rootView != null) {
                setContentView(rootView)
            }
        }
    }

    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object :
            DefaultReactActivityDelegate(
                this,
                mainComponentName,
                // If you opted-in for the New Architecture, we enable the Fabric Renderer.
                DefaultNewArchitectureEntryPoint.fabricEnabled,
            ) {
            override fun createRootView(): ReactRootView {
                // Kept so onWindowFocusChanged can replace the splash layout with this view.
                return ReactRootView(this@MainActivity).apply { reactRootView = this }
            }
        }
    }

    /**
     * Companion state outlives each activity instance within the process, so timing survives
     * recreation.
     */
    companion object {
        // Track the launch time so destroyed sessions can be handled
        private var lastLaunchTime = Date()

        /**
         * -1 turns off the timeout check in onCreate until onDestroy sets it.
         */
        private var backgroundTimeoutMinutes = -1
    }

}
