package monitoring

import org.json.JSONObject

/** A monitoring backend that NimbusMonitoring forwards each call to. */
interface MonitoringPlugin {
  fun identify(userId: String, values: JSONObject)

  fun addSessionExtra(key: String, value: String)

  fun logException(throwable: Throwable)

  fun logMessage(message: String)

  fun reset()

  fun clearIdentity()
}
