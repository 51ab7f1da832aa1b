package com.jalnobex.sdk.internal

import com.jalnobex.sdk.AprilActivity

/**
 * The result argument is ignored, so handleAuthResponse always receives null here.
 */
internal suspend fun AprilActivity.resumeHandleAuthResponse(result: Any?) = handleAuthResponse(null)
