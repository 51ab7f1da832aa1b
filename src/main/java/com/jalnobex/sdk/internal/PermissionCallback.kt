package com.jalnobex.sdk.internal

internal interface PermissionCallback {
    fun onGranted(permission: String)
    fun onDenied(permission: String)
}

/**
 * Which flow the shared permission launcher's result belongs to.
 */
internal enum class PermissionState {
    REQUESTING_PERMISSION,
    REQUESTING_PERMISSION_FILE_CHOOSER
}

internal enum class PermissionStatus {
    GRANTED,
    DENIED_TEMPORARILY,
    DENIED_PERMANENTLY
}
