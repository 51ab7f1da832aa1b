/*
 * Shows the web view on the main dispatcher with the token from an authorization result.
 */
package com.jalnobex.sdk.internal

import com.jalnobex.sdk.AprilActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun AprilActivity.handleAuthResponseAction(authResult: Pair<Boolean, Any?>) {
   // A non-String value makes this cast throw.
   val authToken = authResult.second as String?
   CoroutineScope(Dispatchers.Main).launch(exceptionHandler) {
      showWebView(authToken)
   }
}
