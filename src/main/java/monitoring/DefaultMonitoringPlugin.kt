package monitoring

import logging.Logger2
import org.json.JSONObject

/**
 * Monitoring through the shared logger. The user and the session extras are process-wide, like a
 * monitoring SDK's scope, and go with every message and exception logged.
 */
class DefaultMonitoringPlugin : MonitoringPlugin {
  private val logger = Logger2("NimbusMonitoring")

  override fun identify(userId: String, values: JSONObject) {
    synchronized(scope) { user = values.toString() }
    logger.info("identify $userId")
  }

  override fun addSessionExtra(key: String, value: String) {
    synchronized(scope) { extras[key] = value }
  }

  override fun logException(throwable: Throwable) {
    logger.error("exception ${scope()}", throwable)
  }

  override fun logMessage(message: String) {
    logger.info("$message ${scope()}")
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
