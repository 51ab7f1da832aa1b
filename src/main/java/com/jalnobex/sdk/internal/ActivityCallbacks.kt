package com.jalnobex.sdk.internal

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/**
 * What the web view hands on to the activity hosting it.
 */
interface ActivityCallbacks {
    fun showWebView()
    fun onWebViewExit(isPartnerEnd: Boolean)
    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )
    fun onPermissionRequest(permissionRequest: PermissionRequest)
}

/**
 * The web view's name for the same role.
 */
typealias WebViewListener = ActivityCallbacks
