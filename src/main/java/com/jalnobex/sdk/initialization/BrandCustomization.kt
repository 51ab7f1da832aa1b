/*
 * Serializable holder for an optional initial color string, carried inside AprilContext.
 */
package com.jalnobex.sdk.initialization

import java.io.Serializable

data class BrandCustomization(
    val initColor: String? = null
) : Serializable
