// Stands in for React Native's native layer under Robolectric: the C++ side of NativeMap, whose
// entries live in a Java LinkedHashMap here (numbers as Double, longs as Long, like the native side).
package reacthost;

import com.facebook.react.bridge.NativeMap;
import java.util.LinkedHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeMap.class, isInAndroidSdk = false)
public class ShadowNativeMap {

   final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

   @Implementation
   public String toString() {
      return entries.toString();
   }
}
