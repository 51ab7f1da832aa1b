// Stands in for React Native's native layer under Robolectric: the JNI writers of WritableNativeMap
// (no C++ hybrid object; entries go to the Java map of ShadowNativeMap).
package reacthost;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

   @Implementation
   protected static HybridData initHybrid() {
      return null;
   }

   @Implementation
   public void putBoolean(String key, boolean value) {
      entries.put(key, value);
   }

   @Implementation
   public void putDouble(String key, double value) {
      entries.put(key, value);
   }

   @Implementation
   public void putInt(String key, int value) {
      entries.put(key, (double) value);
   }

   @Implementation
   public void putLong(String key, long value) {
      entries.put(key, value);
   }

   @Implementation
   public void putNull(String key) {
      entries.put(key, null);
   }

   @Implementation
   public void putString(String key, String value) {
      entries.put(key, value);
   }

   @Implementation
   protected void putNativeMap(String key, ReadableNativeMap value) {
      entries.put(key, value);
   }

   @Implementation
   protected void putNativeArray(String key, ReadableNativeArray value) {
      entries.put(key, value);
   }

   @Implementation
   protected void mergeNativeMap(ReadableNativeMap source) {
      ShadowNativeMap other = Shadow.extract(source);
      entries.putAll(other.entries);
   }
}
