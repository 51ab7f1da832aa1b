package crashreporting

import android.app.Activity
import com.obvodex.NimbusApplication
import resources.AppSettings

/**
 * Reports uncaught exceptions to the app's monitoring, then hands them to the handler that was
 * installed before (which normally ends the process). Starting again keeps the first handler.
 */
object CrashReporter {
  private var handler: Thread.UncaughtExceptionHandler? = null

  @Synchronized
  fun start(activity: Activity, settings: AppSettings) {
    if (handler != null && Thread.getDefaultUncaughtExceptionHandler() === handler) {
      return
    }
    val application = activity.application
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    val reporter = Thread.UncaughtExceptionHandler { thread, throwable ->
      try {
        (application as? NimbusApplication)?.monitoring?.logException(throwable)
      } finally {
        previous?.uncaughtException(thread, throwable)
      }
    }
    handler = reporter
    Thread.setDefaultUncaughtExceptionHandler(reporter)
  }
}
