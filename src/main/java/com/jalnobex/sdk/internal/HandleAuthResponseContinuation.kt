package com.jalnobex.sdk.internal

import com.jalnobex.sdk.AprilActivity

/**
 * Runs the session setup with the authorization result; a missing result counts as a failure.
 */
internal suspend fun AprilActivity.handleAuthResponse(result: Pair<Boolean, Any?>?) =
    AprilActivity.initializeSession(this, result ?: Pair(false, null))

/**
 * The result argument is ignored, so handleAuthResponse always receives null here.
 */
internal suspend fun AprilActivity.resumeHandleAuthResponse(result: Any?) = handleAuthResponse(null)
