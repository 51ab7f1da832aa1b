/*
 * Turns WebView permission requests and file-chooser camera checks into Android runtime permission
 * flows, then reports each outcome back. handlePermissionRequest maps every web resource to an
 * Android permission and passes it to requestResourcePermission. That method grants at once,
 * launches the system prompt, or shows a dialog leading to app settings. The fields state,
 * pendingPermission, pendingRequest and callback carry a request across these asynchronous steps,
 * and each new request overwrites them. permissionLauncher branches on state, while the settings
 * result and the dialog rely on pendingPermission and callback.
 */
package com.jalnobex.sdk.internal

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.webkit.PermissionRequest
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.jalnobex.sdk.R

/**
 * Handles runtime permission requests triggered by web content.
 */
internal class WebPermissionHandler(val activity: ComponentActivity) {
    /**
     * The web request being answered. It is cleared once the system prompt's result grants or
     * denies it.
     */
    private var pendingRequest: PermissionRequest? = null
    var pendingPermission: String? = null
    var callback: PermissionCallback? = null

    /**
     * Tells permissionLauncher how to read its result. When it is null, the result is ignored.
     */
    var state: PermissionState? = null

    /**
     * Only these two resources are handled. The reverse lookups below find a resource by scanning
     * for its permission among the values.
     */
    private val resourceToPermission = mapOf(
        PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
        PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID to Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * The settings screen gives no useful result, so the permission is rechecked directly when the
     * user returns.
     */
    private val settingsLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        pendingPermission?.let { permission ->
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                callback?.onGranted(permission)
            } else {
                callback?.onDenied(permission)
            }
        }
    }

    val permissionLauncher = activity.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        when (state) {
            PermissionState.REQUESTING_PERMISSION -> {
                // Reverse lookup: for example, CAMERA yields RESOURCE_VIDEO_CAPTURE. The result is
                // null when the permission is absent from the map.
                val grantedResources = resourceToPermission
                    .filterValues { it == pendingPermission }
                    .keys.firstOrNull()
                // The request is granted only when the permission was granted and a matching
                // resource exists. Otherwise the page is denied.
                val resourceAvailable = isGranted && grantedResources?.isNotEmpty() == true

                if (resourceAvailable) pendingRequest?.grant(arrayOf(grantedResources))
                else pendingRequest?.deny()
                pendingRequest = null
            }
            PermissionState.REQUESTING_PERMISSION_FILE_CHOOSER -> {
                pendingPermission?.let { permission ->
                    if (isGranted) callback?.onGranted(permission)
                    else callback?.onDenied(permission)
                }
                // The file-chooser callback is used once and then dropped.
                callback = null
            }
            else -> { /* No action needed without a pending request */ }
        }
        // Reset after every result, so a later result with no request behind it falls into the
        // no-op branch.
        state = null
        pendingPermission = null
    }

    fun handlePermissionRequest(permissionRequest: PermissionRequest) {
        // Resources with no mapped permission are skipped here, and each mapped one starts its own
        // request.
        permissionRequest.resources?.forEach { requested ->
            val androidPermission = resourceToPermission[requested] ?: return@forEach

            when (requested) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> {
                    requestResourcePermission(androidPermission, permissionRequest)
                }
                PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> {
                    when {
                        // Storage follows the OS version. Below Android 10 it needs the runtime
                        // permission. From 10 through 12 the whole request is granted outright.
                        // From 13 on it goes through the prompt again.
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> {
                            requestResourcePermission(androidPermission, permissionRequest)
                        }
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> {
                            permissionRequest.grant(permissionRequest.resources)
                        }
                        else -> requestResourcePermission(androidPermission, permissionRequest)
                    }
                }
                else -> permissionRequest.deny()
            }
        }
    }

    private fun requestResourcePermission(permission: String, request: PermissionRequest) {
        state = PermissionState.REQUESTING_PERMISSION
        pendingPermission = permission
        pendingRequest = request

        // The resource to grant if the permission is or becomes available.
        val targetWebResource = resourceToPermission
            .filterValues { it == permission }
            .keys.firstOrNull()
        val prefs = activity.getSharedPreferences("prefApril", Context.MODE_PRIVATE)
        val hasRequested = prefs.getBoolean(permission, false)
        // Classified the same way as the camera check in FileChooserHandler: already granted,
        // never asked or still explainable, or refused after an earlier ask with no rationale.
        val permissionStatus = when {
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED ->
                PermissionStatus.GRANTED
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) && hasRequested ->
                PermissionStatus.DENIED_PERMANENTLY
            else -> PermissionStatus.DENIED_TEMPORARILY
        }

        when (permissionStatus) {
            PermissionStatus.GRANTED -> {
                // Already granted, so the page is answered right away without a prompt.
                pendingRequest?.grant(listOfNotNull(targetWebResource).toTypedArray())
                pendingRequest = null
            }
            PermissionStatus.DENIED_TEMPORARILY -> {
                // Marked before launching, so that a later refusal with no rationale counts as
                // permanent.
                prefs.edit { putBoolean(permission, true) }
                permissionLauncher.launch(permission)
            }
            PermissionStatus.DENIED_PERMANENTLY -> {
                // Here the page is answered either by the settings result or by the dialog's
                // negative button.
                showRationaleDialog(object : PermissionCallback {
                    override fun onGranted(permission: String) {
                        pendingRequest?.grant(listOfNotNull(targetWebResource).toTypedArray())
                    }

                    override fun onDenied(permission: String) {
                        pendingRequest?.deny()
                    }
                })
            }
        }
    }

    /**
     * Positive opens app settings, whose result reaches permissionCallback. Negative reports a
     * denial, but only while pendingPermission is set.
     */
    fun showRationaleDialog(permissionCallback: PermissionCallback) {
        callback = permissionCallback
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.permission_dialog_title))
            .setMessage(activity.getString(R.string.permission_dialog_message))
            .setPositiveButton(activity.getString(R.string.permission_dialog_positive_button)) {_,_ ->
                openAppSettings()
            }
            .setNegativeButton(activity.getString(R.string.permission_dialog_negative_button)) { _, _ ->
                pendingPermission?.let(permissionCallback::onDenied)
            }
            .create()
            .show()
    }

    private fun openAppSettings() {
        settingsLauncher.launch(Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package URI opens this app's own details page in settings.
            data = Uri.fromParts("package", activity.packageName, null)
        })
    }

}
