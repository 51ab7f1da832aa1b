/*
 * Builds the landing URL for the token on the caller's dispatcher. Then, on the main thread, it
 * wires the activity into the SDK web view, installs a SafeAreaBridge as the aprilSDK JavaScript
 * object, and loads the URL.
 */
package com.jalnobex.sdk.internal

import com.jalnobex.sdk.AprilActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setupAprilWebviewCoroutine(activity: AprilActivity, token: String) {

    val link = AprilActivity.buildLandingUrl(activity, token)

    withContext(Dispatchers.Main) {
        activity.activityBinding.webView.listener = activity
        activity.activityBinding.webView.aprilContext = activity.aprilContext
        // Wire safe area bridge
        activity.activityBinding.webView.hostActivity = activity
        if (activity.activityBinding.webView.hostActivity != null) {
            activity.activityBinding.webView.removeJavascriptInterface("aprilSDK")
            activity.activityBinding.webView.addJavascriptInterface(
                SafeAreaBridge(activity.activityBinding.webView.hostActivity), "aprilSDK"
            )
        }
        // Injected objects become visible to JavaScript only on the next page load, so the bridge
        // is added before loading.
        activity.activityBinding.webView.loadUrlWithUserAgent(link)
    }
}
