/*
 * Hosts the SDK's web flow in a WebView and passes its page events out to a WebViewListener. The
 * constructor applies the settings and installs the chrome and view clients. The caller must
 * assign listener and aprilContext before the first load, because the clients read these lateinit
 * fields without a check. Permission and file-chooser requests, exit and login URLs and finished
 * pages go to the listener. Script errors on old WebViews and main-frame 403s show a dialog and
 * also report an OperationStatus through AprilApplication.errorCallback. Downloads go to the
 * system DownloadManager through the companion function, and a receiver registered between attach
 * and detach shows a toast when a download completes.
 */
package com.jalnobex.sdk.helpers

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.jalnobex.sdk.R
import com.jalnobex.sdk.environment.SDKEnvironmentType
import com.jalnobex.sdk.initialization.AprilApplication
import com.jalnobex.sdk.initialization.AprilContext
import com.jalnobex.sdk.internal.WebViewListener
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import java.net.HttpURLConnection

@SuppressLint("UnspecifiedRegisterReceiverFlag")
class AprilWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    lateinit var hostActivity: AppCompatActivity
    /**
     * The clients below forward events here. If a callback fires before this is assigned, the
     * lateinit access throws.
     */
    lateinit var listener: WebViewListener
    /**
     * Only the HTTP auth handler reads this, for filingAllowed, the environment type and the
     * challenge credentials.
     */
    lateinit var aprilContext: AprilContext

    /**
     * It ignores the intent's extras, so every broadcast that matches the registered filter gives
     * the same toast.
     */
    class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One instance per view, so the object registered on attach is the same one unregistered on
     * detach.
     */
    private val downloadReceiver = DownloadCompleteReceiver()

    /**
     * Runs after the WebView constructor, so settings and clients are in place before any caller
     * can load a URL.
     */
    init {
        configureSettings()
    }

    /**
     * The receiver is registered on attach. onDetachedFromWindow holds the matching unregister.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The overload that takes flags exists from API 33. Here it marks the receiver exported so
        // the broadcast from the system download service reaches it. Older versions register
        // without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                android.content.Context.RECEIVER_EXPORTED
            )
        } else {

            context.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Pairs with onAttachedToWindow, so a view attached and detached several times registers and
     * unregisters the same receiver each time.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregister the receiver when it's not needed
        context.unregisterReceiver(downloadReceiver)
    }

    /**
     * Returns the installed WebView's versionName, or null. From API 26 the system reports the
     * active provider. Before that only the named package is looked up, and a
     * NameNotFoundException gives null.
     */
    private fun getWebViewVersion(): String? {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Fetch using the PackageInfo object
            WebView.getCurrentWebViewPackage()?.versionName

        } else {

            try {

                val packageInfo = context.packageManager.getPackageInfo(
                    "com.google.android.webview",
                    0
                )
                packageInfo?.versionName

            } catch (e: PackageManager.NameNotFoundException) {

                null
            }
        }
    }

    /**
     * Takes the text before the first dot as the major version, so "97.1.2" gives 97. A missing
     * version or a non-numeric first part gives null.
     */
    fun getWebViewMajorVersion(): Int? {

        val currentVersion = getWebViewVersion()
        return currentVersion?.split(".")?.get(0)?.toIntOrNull()
    }

    /**
     * Turns on JavaScript, DOM and database storage, allows file and content access, lets media
     * play without a gesture, and turns off zoom and multiple-window support. Calling it again
     * replaces the clients and the download listener.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureSettings() {

        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.allowFileAccess = true
        this.settings.allowContentAccess = true
        this.settings.blockNetworkLoads = false
        this.settings.blockNetworkImage = false
        this.settings.loadsImagesAutomatically = true
        this.settings.loadWithOverviewMode = true
        this.settings.setSupportMultipleWindows(false)
        this.settings.setSupportZoom(false)
        this.settings.databaseEnabled = true
        this.settings.domStorageEnabled = true
        this.settings.mediaPlaybackRequiresUserGesture = false
        // Each download the page starts goes to startDownload together with this view, whose
        // Context reaches the DownloadManager service.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->

            startDownload(this, url, userAgent, contentDisposition, mimetype, contentLength)
        }

        this.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {

                // The listener is notified once per request, whatever resources it names
                request?.let { listener.onPermissionRequest(it) }
            }

            // Returning true claims the chooser. The listener then owns filePathCallback and must
            // invoke it, with null on cancel, as WebView requires for later choosers to open.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                listener.onShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }

            // Watches console output for errors from script features an old WebView lacks. A match
            // shows a dialog and reports INTERNAL_ERROR/500 only when the major version is known
            // and below 98. Either way, the message is then passed to the default handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

                consoleMessage?.let { consoleMessage ->

                    val unsupportedMessages = setOf<String>(
                        "structuredClone is not defined",
                        "split(...).at is not a function"
                    )
                    // Stops at the first listed substring found in the message; only whether any
                    // matched is used afterwards.
                    val unsupportedMessage = unsupportedMessages.firstOrNull {
                        consoleMessage.message().contains(it)
                    }
                    if (unsupportedMessage != null) {

                        val webViewVersion = getWebViewMajorVersion()
                        // A major version of 97 shows the dialog; 98 or a null version does
                        // nothing.
                        if ((webViewVersion != null) && (webViewVersion < 98)) {

                            val errorMsg = "Hey there! It looks like the version of Chrome you're using (${getWebViewVersion()}) isn't going to work for this. Could you update to a newer version (>= 98) and try again? Thanks!"

                            val alertDialog = AlertDialog.Builder(context)
                                .setTitle(R.string.april_chrome_support_dialog_title)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.april_chrome_support_dialog_action) { _, _ ->

                                }
                                .create()

                            // Back or an outside tap dismisses it, and the button only closes it,
                            // so the flow stays open.
                            alertDialog.setCancelable(true)
                            // show it
                            alertDialog.show()
                            Log.e("Vendor", "exception = $errorMsg")
                            // With no errorCallback set, the dialog and the log entry are the only
                            // signs of the failure.
                            AprilApplication.errorCallback?.invoke(
                                OperationStatus(
                                    OperationStatusCode.INTERNAL_ERROR,
                                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                                    errorMsg
                                )
                            )
                        }
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        this.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {

                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)

                // Only a 403 on the page itself triggers the dialog, not one on a subresource. It
                // is reported as 500, not 403.
                errorResponse?.let {errorResponse ->

                    if (errorResponse.statusCode == 403 && request?.isForMainFrame == true) {

                        val errorMsg = "We currently do not support access from outside of the United States. We apologize for any inconvenience."

                        // Unlike the Chrome dialog, this button also ends the flow through
                        // onWebViewExit(true). Dismissing with back or an outside tap does not.
                        val alertDialog = AlertDialog.Builder(context)
                            .setTitle(R.string.april_unsupported_region_dialog_title)
                            .setMessage(errorMsg)
                            .setPositiveButton(R.string.april_chrome_support_dialog_action) { _, _ ->

                                listener.onWebViewExit(true)
                            }
                            .create()

                        alertDialog.setCancelable(true)
                        // show it
                        alertDialog.show()
                        Log.e("Vendor", "exception = $errorMsg")
                        AprilApplication.errorCallback?.invoke(
                            OperationStatus(
                                OperationStatusCode.INTERNAL_ERROR,
                                HttpURLConnection.HTTP_INTERNAL_ERROR,
                                errorMsg
                            )
                        )
                    }
                }
            }

            // Answers an auth challenge with the SDK's challenge credentials only when the
            // challenging host equals the host of the app URL for the current environment, with
            // filingAllowed choosing between two URL sets. For any other host the handler is
            // neither proceeded nor cancelled.
            override fun onReceivedHttpAuthRequest(
                view: WebView?,
                handler: HttpAuthHandler?,
                host: String?,
                realm: String?
            ) {

                val url = if (aprilContext.filingAllowed) {
                    when (aprilContext.sdkConfig.environmentType) {
                        SDKEnvironmentType.SANDBOX -> "https://tax-sandbox.vendor.example"
                        SDKEnvironmentType.PROD -> "https://tax.vendor.example"
                        // For LOCAL, the system property april.sdk.localWebUrl replaces the fixed
                        // default when it is set.
                        SDKEnvironmentType.LOCAL -> System.getProperty("april.sdk.localWebUrl") ?: "https://10.0.2.2:8100"
                        SDKEnvironmentType.DEV -> "https://tax-dev.vendor.example"
                        SDKEnvironmentType.STG -> "https://tax-stg.vendor.example"
                        SDKEnvironmentType.PLAYGROUND -> "https://tax-playground.vendor.example"
                    }
                } else {
                    when (aprilContext.sdkConfig.environmentType) {
                        SDKEnvironmentType.SANDBOX -> "https://app-sandbox.vendor.example"
                        SDKEnvironmentType.PROD -> "https://app.vendor.example"
                        SDKEnvironmentType.LOCAL -> System.getProperty("april.sdk.localWebUrl") ?: "https://10.0.2.2:8100"
                        SDKEnvironmentType.DEV -> "https://wizard-dev.vendor.example"
                        SDKEnvironmentType.STG -> "https://wizard-stg.vendor.example"
                        SDKEnvironmentType.PLAYGROUND -> "https://wizard-dev.vendor.example"
                    }
                }

                val internalUrl = Uri.parse(url)

                // Uri.host leaves out scheme, port and path, so only the host names are compared.
                if (internalUrl.host == host) {

                    handler?.proceed(
                        this@AprilWebView.aprilContext.challengeUser,
                        this@AprilWebView.aprilContext.challengePassword
                    )
                }
            }

            // Returning true consumes the URL and false lets this view load it. A null request or
            // URL returns false.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                request?.url?.let { resourceUrl ->

                    val parts = resourceUrl.pathSegments

                    // An "exit" path segment ends the flow. force=true calls onWebViewExit(true)
                    // and consumes the URL, and force present but false or "0" lets the WebView
                    // load it. With no force, onWebViewExit(false) is called and the URL is
                    // consumed.
                    if (parts.contains("exit")) {

                        // getBooleanQueryParameter is false only for "false" or "0", in any case.
                        // So "?force=1" and a bare "?force" with an empty value both exit with
                        // true and consume the URL.
                        if (resourceUrl.queryParameterNames.contains("force")) {

                            if (resourceUrl.getBooleanQueryParameter("force", false)) {

                                listener.onWebViewExit(true)
                            } else {

                                return false
                            }
                        } else {

                            listener.onWebViewExit(false)
                        }
                        return true
                    }

                    // Only the inactivityLogout flag matters here. A login URL without it goes
                    // straight to the default handling.
                    if (parts.contains("login")) {

                        // After onWebViewExit(true) an inactivity logout still falls through, so
                        // the login page may load.
                        if (resourceUrl.getBooleanQueryParameter("inactivityLogout", false)) {

                            listener.onWebViewExit(true)
                        }
                    }
                } ?: return false

                // The default returns false, so any URL not consumed above loads in this view.
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Runs for every finished page, not just the first, so showWebView must tolerate
            // repeat calls.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                listener.showWebView()
            }
        }
    }

    /**
     * Sets the agent before loadUrl so this request carries the tag. Later loads also keep it,
     * since the setting stays on the view.
     */
    fun loadUrlWithUserAgent(url: String) {

        // The suffix is appended once, however often this is called.
        this.settings.userAgentString =
            this.settings.userAgentString.removeSuffix(" vendorSDK 2.0.15").plus(" vendorSDK 2.0.15")
        this.loadUrl(url)
    }

    companion object {

        /**
         * Builds a request that carries the page's cookies and user agent, so the server sees the
         * same session as the page. It saves to the public Downloads folder under a name guessed
         * from the URL, the Content-Disposition and the MIME type.
         */
        fun startDownload(webView: AprilWebView, url: String, userAgent: String, contentDisposition: String?, mimeType: String?, contentLength: Long) {

            // Every failure here, such as a blob or data URL that DownloadManager refuses or a
            // Downloads folder that cannot be made, goes to errorCallback as INTERNAL_ERROR/500.
            try {

                val request = DownloadManager.Request(Uri.parse(url))

                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)

                // Use a fallback MIME type if none is provided
                val inferredMimeType = when {
                    // A null, empty or octet-stream type is replaced by the type for the URL's
                    // extension. A URL ending in ".pdf" gives application/pdf, and an unknown
                    // extension stays application/octet-stream.
                    mimeType.isNullOrEmpty() || mimeType == "application/octet-stream" -> {
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: "application/octet-stream"
                    }
                    else -> mimeType
                }

                request.setMimeType(inferredMimeType)
                // Reads the WebView's shared cookie store for this URL, so the download manager
                // sends the page's session cookies.
                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url))
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("Downloading file...")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The notification title and the saved file name come from the same guess, so they
                // match.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, inferredMimeType))
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, inferredMimeType)
                )

                // The system service comes from the passed view's Context, which is why the view
                // is a parameter of this companion function.
                val downloadManager = webView.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                downloadManager.enqueue(request)
            } catch (e: Exception) {

                Log.e("Vendor", "exception = ${e.message}")
                AprilApplication.errorCallback?.invoke(
                    OperationStatus(
                        OperationStatusCode.INTERNAL_ERROR,
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        e.message ?: ""
                    )
                )
            }
        }
    }
}
