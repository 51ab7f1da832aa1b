/*
 * Answers a WebView file-chooser request either with a camera photo or with a picked document, and
 * passes the resulting URI back through the page's ValueCallback. showFileChooser stores that
 * callback, and both activity-result launchers read it when their result arrives. For capture
 * requests it checks the camera permission itself. Before doing so it sets state, callback and
 * pendingPermission on the shared WebPermissionHandler, so that handler's launchers and dialog
 * route the outcome to launchCamera or to a null answer. launchCamera creates a temp file in
 * app-specific picture storage and exposes it as a FileProvider URI in pendingPhotoUri, and the
 * TakePicture result returns that URI.
 */
package com.jalnobex.sdk.internal

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.edit
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Handles file/camera requests from web content.
 */
internal class FileChooserHandler(
    private val activity: ComponentActivity,
    private val permissionHandler: WebPermissionHandler
) {
    /**
     * Set on each showFileChooser call and replaced by the next one. Read by both launchers and by
     * the permission callback.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The URI the camera writes into. It is cleared after every TakePicture result, whether or not
     * the capture succeeded.
     */
    private var pendingPhotoUri: Uri? = null

    /**
     * Both launchers are registered in the constructor, so the handler must be created before the
     * activity reaches STARTED, as registerForActivityResult requires.
     */
    private val takePictureLauncher = activity.registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            pendingPhotoUri?.let { photoUri ->
                filePathCallback?.onReceiveValue(arrayOf(photoUri))
            }
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        pendingPhotoUri = null
    }

    private val fileChooserLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result with no data URI is answered with no file.
            filePathCallback?.onReceiveValue(result.data?.dataString?.let { arrayOf(Uri.parse(it)) })
        } else {
            filePathCallback?.onReceiveValue(null)
        }
    }

    fun showFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        this.filePathCallback = filePathCallback

        // Capture requests go to the camera, and all other requests open a content picker.
        if (fileChooserParams?.isCaptureEnabled == true) {
            val cameraPermission = Manifest.permission.CAMERA
            val permissionCallback = object : PermissionCallback {
                override fun onGranted(permission: String) = launchCamera()
                override fun onDenied(permission: String) {
                    this@FileChooserHandler.filePathCallback?.onReceiveValue(null)
                }
            }
            // The handler's permission launcher, settings result and dialog read these three
            // fields, so they must be set before any of those can fire.
            permissionHandler.state = PermissionState.REQUESTING_PERMISSION_FILE_CHOOSER
            permissionHandler.callback = permissionCallback
            permissionHandler.pendingPermission = cameraPermission

            val prefs = permissionHandler.activity.getSharedPreferences("prefApril", Context.MODE_PRIVATE)
            // Records whether the camera prompt was ever launched from here. When no rationale is
            // expected, this flag separates a first ask from a permanent refusal.
            val hasRequested = prefs.getBoolean(cameraPermission, false)
            val permissionStatus = when {
                ContextCompat.checkSelfPermission(permissionHandler.activity, cameraPermission) == PackageManager.PERMISSION_GRANTED ->
                    PermissionStatus.GRANTED
                // Examples: never asked gives rationale false and hasRequested false, so
                // DENIED_TEMPORARILY shows the system prompt. Refused with "don't ask again" gives
                // rationale false and hasRequested true, so the settings dialog appears instead.
                !ActivityCompat.shouldShowRequestPermissionRationale(permissionHandler.activity, cameraPermission) && hasRequested ->
                    PermissionStatus.DENIED_PERMANENTLY
                else -> PermissionStatus.DENIED_TEMPORARILY
            }

            when (permissionStatus) {
                PermissionStatus.GRANTED -> permissionCallback.onGranted(cameraPermission)
                PermissionStatus.DENIED_TEMPORARILY -> {
                    prefs.edit { putBoolean(cameraPermission, true) }
                    permissionHandler.permissionLauncher.launch(cameraPermission)
                }
                PermissionStatus.DENIED_PERMANENTLY -> permissionHandler.showRationaleDialog(permissionCallback)
            }
        } else {
            // PDFs are offered only when the accept list is exactly application/pdf. Any other
            // list, including an empty, null or mixed one, falls back to images.
            val mimeType = if (fileChooserParams?.acceptTypes?.contentEquals(arrayOf("application/pdf")) == true)
                "application/pdf" else "image/*"
            fileChooserLauncher.launch(
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = mimeType
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
            )
        }
    }

    private fun launchCamera() {
        // getExternalFilesDir returns null when shared storage is unavailable. That case, or a
        // failed mkdirs, leaves pendingPhotoUri null.
        val photoDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        pendingPhotoUri = if (photoDir != null && (photoDir.exists() || photoDir.mkdirs())) {
            val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // createTempFile adds a unique suffix to the prefix, so two captures within the same
            // second still get distinct files.
            val file = File.createTempFile("april_capture_$ts", ".jpg", photoDir)
            // The authority must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            FileProvider.getUriForFile(activity, "${activity.packageName}.april_sdk_provider", file)
        } else null
        // Without a place for the photo the page is answered with no file.
        pendingPhotoUri?.let { takePictureLauncher.launch(it) } ?: filePathCallback?.onReceiveValue(null)
    }
}
