package com.jalnobex.sdk.internal

import android.graphics.Color
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity

/**
 * JavaScript bridge that allows the web app to set the window background
 * and status bar color.
 *
 * Usage in JS: window.aprilSDK.setSafeAreaColor('#1d1c1b')
 */
internal class SafeAreaBridge(private val hostActivity: AppCompatActivity) {

    /**
     * WebView calls this on a background thread, not the UI thread, so window changes are posted
     * with runOnUiThread.
     */
    @JavascriptInterface
    fun setSafeAreaColor(color: String) {
        try {
            // Parsing happens before posting, so an unparseable string throws here and is ignored.
            val parsed = Color.parseColor(color)
            hostActivity.runOnUiThread {
                // Paint the decor view and the status bar with the given color
                hostActivity.window.decorView.setBackgroundColor(parsed)
                hostActivity.window.statusBarColor = parsed
            }
        } catch (_: Exception) {
            // Invalid color string — ignore
        }
    }
}
