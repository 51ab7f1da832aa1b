package monitoring

import android.util.Log
import logging.TaggedLogger
import org.json.JSONObject

/**
 * Monitoring through the log. Messages are written at info straight to android.util.Log, since the
 * shared logger's level is the SDKs' diagnostics gate; exceptions go through the shared logger. The
 * user and the session extras are process-wide, like a monitoring SDK's scope, and go with every
 * message and exception logged.
 */
class DefaultMonitoringPlugin : MonitoringPlugin {
  private val logger = TaggedLogger("NimbusMonitoring")

  override fun identify(userId: String, values: JSONObject) {
    synchronized(scope) { user = values.toString() }
    Log.i("NimbusMonitoring", "identify $userId")
  }

  override fun addSessionExtra(key: String, value: String) {
    synchronized(scope) { extras[key] = value }
  }

  override fun logException(throwable: Throwable) {
    logger.error("exception ${scope()}", throwable)
  }

  override fun logMessage(message: String) {
    Log.i("NimbusMonitoring", "$message ${scope()}")
  }

  override fun reset() {
    synchronized(scope) {
      user = null
      extras.clear()
    }
  }

  override fun clearIdentity() {
    synchronized(scope) { user = null }
  }

  private fun scope(): String = synchronized(scope) { "user=${user ?: "anonymous"} extras=$extras" }

  private companion object {
    val scope = Any()
    var user: String? = null
    val extras = LinkedHashMap<String, String>()
  }
}
