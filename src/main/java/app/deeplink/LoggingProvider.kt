/*
 * Builds the message and writes it to the debug log under the tag Bridge.
 */
package app.deeplink

import android.util.Log

object LoggingProvider {
	fun print(message: () -> String) {
		Log.d("Bridge", message())
	}
}
