// Stands in for React Native's native layer under Robolectric: the JNI writers of
// WritableNativeArray (no C++ hybrid object; items go to the Java list of ShadowNativeArray).
package reacthost;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

   @Implementation
   protected static HybridData initHybrid() {
      return null;
   }

   @Implementation
   public void pushNull() {
      items.add(null);
   }

   @Implementation
   public void pushBoolean(boolean value) {
      items.add(value);
   }

   @Implementation
   public void pushDouble(double value) {
      items.add(value);
   }

   @Implementation
   public void pushInt(int value) {
      items.add((double) value);
   }

   @Implementation
   public void pushLong(long value) {
      items.add(value);
   }

   @Implementation
   public void pushString(String value) {
      items.add(value);
   }

   @Implementation
   protected void pushNativeArray(ReadableNativeArray value) {
      items.add(value);
   }

   @Implementation
   protected void pushNativeMap(ReadableNativeMap value) {
      items.add(value);
   }
}
