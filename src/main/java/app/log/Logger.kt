/*
 * Builds the message and writes it to the debug log under the tag Http.
 */
package app.log

import android.util.Log

object Logger {
  fun debug(message: () -> String) {
    Log.d("Http", message())
  }
}
