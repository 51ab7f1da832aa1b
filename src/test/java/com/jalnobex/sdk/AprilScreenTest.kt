/*
 * Drives AprilActivity's screen once sign-in has loaded the page. It covers the loader and
 * fade-in, the safe-area JS bridge, back and exit handling, the file chooser and camera, web
 * permission requests, downloads, HTTP auth, old-WebView detection and the region refusal. Each
 * test gets a running activity and its WebView from ready(). It then calls the WebViewClient and
 * WebChromeClient callbacks directly, and answers started activities and permission prompts
 * through Robolectric shadows. idle() runs posted main-looper work before any dialog, result or
 * finishing state is checked. Reported errors and exits pile up in the base class lists, so tests
 * clear them between launches.
 */
package com.jalnobex.sdk

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.jalnobex.sdk.helpers.AprilWebView
import com.jalnobex.sdk.initialization.BrandCustomization
import com.jalnobex.sdk.internal.SafeAreaBridge
import com.jalnobex.sdk.network.api_models.OperationStatus
import com.jalnobex.sdk.network.api_models.OperationStatusCode
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class AprilScreenTest : AprilTestBase() {

    /**
     * A minimal GET request for a URL. main sets isForMainFrame, which the HTTP error test uses to
     * tell a page from a subresource.
     */
    private fun page(url: String, main: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = main
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /**
     * Launches in filing mode with a red brand colour and optional HTTP auth credentials, waits
     * until the WebView has loaded its first URL, and returns the activity and its WebView.
     */
    private fun ready(user: String? = null, password: String? = null): Pair<AprilActivity, WebView> {
        val activity = launch(filing(), brand = BrandCustomization("#ff0000"), challengeUser = user, challengePassword = password)
        awaitPage(activity)
        return activity to activity.activityBinding.webView
    }

    @Test
    fun screenShowsTheLoaderFadesInThePageAndTakesTheSafeAreaColour() {
        // Before onPageFinished the loader shows, the status bar is gray300 and the WebView is
        // fully transparent.
        val (activity, webView) = ready()
        assertEquals(R.id.aprilLoader, activity.activityBinding.loader.id)
        assertEquals(View.VISIBLE, activity.activityBinding.loader.visibility)
        assertEquals(ContextCompat.getColor(activity, R.color.gray300), activity.window.statusBarColor)
        assertEquals(0f, webView.alpha)

        // onPageFinished is called by hand. Two seconds of looper time are enough for the fade to
        // reach alpha 1.
        webView.webViewClient.onPageFinished(webView, loadedUrl(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1f, webView.alpha)

        // The bridge object is registered under the JS name "aprilSDK". A parsable colour goes to
        // the status bar, and an unparsable one leaves the last good colour in place.
        val bridge = shadowOf(webView).getJavascriptInterface("aprilSDK") as SafeAreaBridge
        bridge.setSafeAreaColor("#1d1c1b")
        idle()
        assertEquals(Color.parseColor("#1d1c1b"), activity.window.statusBarColor)
        bridge.setSafeAreaColor("not a colour")
        idle()
        assertEquals(Color.parseColor("#1d1c1b"), activity.window.statusBarColor)
    }

    @Test
    fun leavingGoesBackInHistoryAsksBeforeExitAndReportsTheExit() {
        // With the WebView holding one history entry, a back press asks before leaving. The
        // negative button keeps the activity open.
        val (activity, webView) = ready()
        // The page's own navigations, as the web view's history holds them.
        shadowOf(webView).pushEntryToHistory(loadedUrl(activity))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        var dialog = latestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(activity.isFinishing)

        // With two entries, back goes back in the WebView's history exactly once, and no exit
        // dialog is shown.
        shadowOf(webView).pushEntryToHistory("$WEB/filing/step")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)

        val client = webView.webViewClient
        // An /exit link with force=false is not intercepted, so the WebView loads it. A plain
        // /exit is intercepted and asks first. Confirming finishes the screen and reports one OK
        // 200 exit carrying april_on_exit_message.
        assertFalse(client.shouldOverrideUrlLoading(webView, page("$WEB/exit?force=false")))
        assertTrue(client.shouldOverrideUrlLoading(webView, page("$WEB/exit")))
        idle()
        dialog = latestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(OperationStatus(OperationStatusCode.OK, 200, activity.getString(R.string.april_on_exit_message)), exits.single())

        // exits is cleared first because it collects across every launch in the test.
        exits.clear()
        val forced = ready()
        // force=true finishes without any dialog being answered, and still reports exactly one
        // exit.
        assertTrue(forced.second.webViewClient.shouldOverrideUrlLoading(forced.second, page("$WEB/exit?force=true")))
        idle()
        assertTrue(forced.first.isFinishing)
        assertEquals(1, exits.size)
    }

    @Test
    fun fileChooserAndCameraAnswerThePage() {
        val (activity, webView) = ready()
        // Records every value handed to the callback, null included. removeAt(0) consumes them in
        // order.
        val chosen = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { chosen += it }
        // Builds chooser params with a single accept type and the given capture flag.
        fun params(capture: Boolean, accept: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(accept)
            override fun isCaptureEnabled() = capture
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }

        // Without capture, the chooser returns true and starts ACTION_GET_CONTENT with the accept
        // type as the MIME type. A RESULT_OK reply carrying a data URI is answered with an array
        // holding that URI.
        assertTrue(webView.webChromeClient!!.onShowFileChooser(webView, callback, params(false, "application/pdf")))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("application/pdf", pick.type)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/1")))
        assertArrayEquals(arrayOf(Uri.parse("content://docs/1")), chosen.removeAt(0))
        // A picker result with no data URI is answered with no file.
        webView.webChromeClient!!.onShowFileChooser(webView, callback, params(false, "image/*"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertNull(chosen.removeAt(0))

        // With the camera granted and capture set, ACTION_IMAGE_CAPTURE is started. Its
        // EXTRA_OUTPUT URI uses the "<package>.april_sdk_provider" authority. A RESULT_OK reply
        // with no data intent is answered with that output URI.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        webView.webChromeClient!!.onShowFileChooser(webView, callback, params(true, "image/*"))
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("${app.packageName}.april_sdk_provider", photo.authority)
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), chosen.removeAt(0))

        // Refused for good after being asked: the rationale leads to the settings; a grant there opens the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Setting the "prefApril" entry named after the permission marks the camera as already
        // asked. Together with the denial, this sends the chooser to the rationale dialog, a
        // framework android.app.AlertDialog, instead of to a new prompt.
        app.getSharedPreferences("prefApril", Context.MODE_PRIVATE).edit().putBoolean(Manifest.permission.CAMERA, true).commit()
        webView.webChromeClient!!.onShowFileChooser(webView, callback, params(true, "image/*"))
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result code of the return is RESULT_CANCELED. Capture still starts, because the
        // grant made before the return is what the screen checks.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun webPermissionRequestsAskAndThenPointToTheSettings() {
        val (activity, webView) = ready()
        val answers = mutableListOf<String>()
        // Builds a page request for the given resources that records "grant …" or "deny" in
        // answers.
        fun request(vararg resources: String) = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(WEB)
            override fun getResources() = arrayOf(*resources)
            override fun grant(resources: Array<String>) { answers += "grant " + resources.joinToString() }
            override fun deny() { answers += "deny" }
        }

        // A video capture request asks for the runtime CAMERA permission. Once that is granted,
        // the page gets exactly the video resource.
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("grant ${PermissionRequest.RESOURCE_VIDEO_CAPTURE}"), answers)
        // Camera and microphone in one request: it is handled, and answered, once.
        answers.clear()
        // With the camera already granted, a camera plus microphone request is answered at once,
        // and only the video resource is granted.
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        assertEquals(listOf("grant ${PermissionRequest.RESOURCE_VIDEO_CAPTURE}"), answers)

        // Asked before and refused for good: the rationale dialog leads to the settings or denies.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        answers.clear()
        // The camera was asked for before and is now denied, so the rationale dialog shows. Its
        // negative button denies the page's request.
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        var rationale = latestDialog() as android.app.AlertDialog
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("deny"), answers)

        // RESOURCE_PROTECTED_MEDIA_ID asks for READ_EXTERNAL_STORAGE.
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID))
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        rationale = latestDialog() as android.app.AlertDialog
        // The rationale's positive button opens this app's details screen in the settings, with a
        // "package:" URI, started for a result.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
        // Back from the settings: the page's request is answered with what the user chose there.
        answers.clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result code is ignored: the page is answered with the permission state at the time
        // of return. A grant leads to grant, and a later round that returns still denied leads to
        // deny.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("grant ${PermissionRequest.RESOURCE_VIDEO_CAPTURE}"), answers)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        webView.webChromeClient!!.onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        (latestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("grant ${PermissionRequest.RESOURCE_VIDEO_CAPTURE}", "deny"), answers)
    }

    @Test
    fun downloadsAuthChallengeAndTheRegionAndOldWebViewDialogs() {
        // The "u" and "pw" credentials go into the AprilContext and are used by the auth handler
        // check below.
        val (activity, webView) = ready("u", "pw")
        // The server's type is octet-stream, but the queued DownloadManager request gets
        // application/pdf, looked up from the ".pdf" extension of the URL's file name, and gets
        // that file name as its title.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        shadowOf(webView).downloadListener.onDownloadStart("$WEB/files/report.pdf", "UA", null, "application/octet-stream", 10)
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val download = shadowOf(shadowOf(manager).getRequest(0))
        assertEquals("application/pdf", download.mimeType)
        assertEquals("report.pdf", download.title)
        // A download DownloadManager can't take, such as a blob URL, is reported.
        shadowOf(webView).downloadListener.onDownloadStart("blob:$WEB/4f1c", "UA", null, "application/pdf", 10)
        assertEquals(OperationStatusCode.INTERNAL_ERROR, errors.removeAt(0).code)
        // The view can move between parents: its download receiver follows it.
        val parent = webView.parent as ViewGroup
        // After being detached and re-attached twice, exactly one DownloadCompleteReceiver is
        // registered. Each detach therefore unregisters the receiver that the next attach
        // registers again.
        repeat(2) { parent.removeView(webView); parent.addView(webView) }
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.broadcastReceiver is AprilWebView.DownloadCompleteReceiver })

        val proceeded = mutableListOf<String?>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String?, password: String?) { proceeded += "$username:$password" }
        }
        webView.webViewClient.onReceivedHttpAuthRequest(webView, handler, "elsewhere.example", "realm")
        webView.webViewClient.onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "realm")
        assertEquals(listOf<String?>("u:pw"), proceeded)

        // A console error naming structuredClone, seen with WebView 97, shows a dialog and reports
        // an error whose message holds the version in parentheses.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { versionName = "97.0.4692.98" })
        webView.webChromeClient!!.onConsoleMessage(ConsoleMessage("structuredClone is not defined", "app.js", 1, ConsoleMessage.MessageLevel.ERROR))
        assertTrue((latestDialog() as AlertDialog).isShowing)
        assertTrue(errors.single().message!!.contains("(97.0.4692.98)"))

        errors.clear()
        // A refused subresource is no refused page.
        webView.webViewClient.onReceivedHttpError(webView, page("$WEB/pixel.png", false), WebResourceResponse("image/png", null, 403, "Forbidden", emptyMap(), null))
        assertTrue(errors.isEmpty())
        webView.webViewClient.onReceivedHttpError(webView, page("$WEB/x"), WebResourceResponse("text/html", "utf-8", 403, "Forbidden", emptyMap(), null))
        assertEquals(OperationStatus(OperationStatusCode.INTERNAL_ERROR, 500, REGION), errors.single())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertNull(activity.activityBinding.webView.parent)
    }
}
