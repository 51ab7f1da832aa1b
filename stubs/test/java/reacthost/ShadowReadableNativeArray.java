// Stands in for React Native's native layer under Robolectric: the JNI imports of
// ReadableNativeArray, answered from the items kept by ShadowNativeArray.
package reacthost;

import com.facebook.react.bridge.ReadableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray extends ShadowNativeArray {

   @Implementation
   protected Object[] importArray() {
      return items.toArray();
   }

   @Implementation
   protected Object[] importTypeArray() {
      return items.stream().map(ShadowReadableNativeMap::typeOf).toArray();
   }
}
