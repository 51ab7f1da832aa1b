package com.jalnobex.sdk.helpers

import androidx.core.content.FileProvider

/**
 * Custom [FileProvider] used to give temporary access to files.
 *
 */
class AprilFileProvider : FileProvider()
