package encoding

import android.util.Base64
import org.json.JSONObject

/** The pieces of a hand-built JSON Web Token. */
object JwtEncoding {
  /** Base64 with android.util.Base64 flags (URL_SAFE, NO_WRAP, NO_PADDING for a JWT). */
  fun encode(bytes: ByteArray, flags: Int): String = Base64.encodeToString(bytes, flags)

  /** The map as a JSON object; its toString() is the JSON text. */
  fun toJson(map: Map<String, Any?>): JSONObject = JSONObject(map)
}
