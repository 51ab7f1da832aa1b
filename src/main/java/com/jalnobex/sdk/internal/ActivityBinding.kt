package com.jalnobex.sdk.internal

import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.jalnobex.sdk.helpers.AprilWebView

/**
 * The views of activity_april: its root, the loader, the web view and the layout holding it.
 */
class ActivityBinding(
    val root: ConstraintLayout,
    val loader: LottieAnimationView,
    val webView: AprilWebView,
    val container: ConstraintLayout
)
