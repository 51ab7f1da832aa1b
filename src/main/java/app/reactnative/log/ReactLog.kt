/*
 * Sends React Native errors and warnings to the native Logger under the "ReactNative" tag. When a
 * ReactContext with an active instance is given, it also forwards them to JS through RCTLog.
 */
package app.reactnative.log

import android.util.Log
import com.facebook.react.bridge.ReactContext
import com.facebook.react.util.RCTLog
import logging.Logger

object ReactLog {

    /**
     * Maps Android log priorities to RCTLog level names; for example, Log.WARN gives "warn" and
     * Log.ERROR gives "error".
     */
    private fun levelName(level: Int): String = when (level) {
        Log.VERBOSE, Log.DEBUG -> "log"
        Log.INFO, Log.WARN -> "warn"
        Log.ERROR -> "error"
        else -> "none"
    }

    /**
     * With a null context, logToJs returns at once, so only native logging happens.
     */
    @JvmStatic
    fun logErrorNoContext(
        message: String,
    ) = logError(null, message)

    @JvmStatic
    fun logError(
        context: ReactContext?,
        message: String,
    ) {
        logToJs(context, message, Log.ERROR)
        Logger.error("ReactNative", message)
    }

    @JvmStatic
    fun logWarning(
        context: ReactContext?,
        message: String,
    ) {
        logToJs(context, message, Log.WARN)
        Logger.warn("ReactNative", message)
    }

    /**
     * Each check just returns, so callers still log natively when forwarding to JS is skipped.
     */
    private fun logToJs(context: ReactContext?, message: String?, level: Int) {
        if(context == null) return
        if (level < Log.WARN) {
            return  // Only warnings and errors are forwarded to JS
        }
        if (!context.hasActiveReactInstance()) {
            return  // No active React instance, cannot log to JS
        }
        if (message != null) {
            context
                .getJSModule(RCTLog::class.java)
                .logIfNoNativeHook(levelName(level), message)
        }
    }

}
