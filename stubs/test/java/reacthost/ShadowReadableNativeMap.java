// Stands in for React Native's native layer under Robolectric: the JNI imports of ReadableNativeMap,
// answered from the entries kept by ShadowNativeMap. RN's own getters run unchanged on top.
package reacthost;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap extends ShadowNativeMap {

   @Implementation
   protected String[] importKeys() {
      return entries.keySet().toArray(new String[0]);
   }

   @Implementation
   protected Object[] importValues() {
      return entries.values().toArray();
   }

   @Implementation
   protected Object[] importTypes() {
      return entries.values().stream().map(ShadowReadableNativeMap::typeOf).toArray();
   }

   static ReadableType typeOf(Object value) {
      if (value == null) {
         return ReadableType.Null;
      } else if (value instanceof Boolean) {
         return ReadableType.Boolean;
      } else if (value instanceof Number) {
         return ReadableType.Number;
      } else if (value instanceof ReadableNativeMap) {
         return ReadableType.Map;
      } else if (value instanceof ReadableNativeArray) {
         return ReadableType.Array;
      }
      return ReadableType.String;
   }
}
