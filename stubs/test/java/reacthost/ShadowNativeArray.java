// Stands in for React Native's native layer under Robolectric: the C++ side of NativeArray, whose
// items live in a Java ArrayList here (numbers as Double, longs as Long, like the native side).
package reacthost;

import com.facebook.react.bridge.NativeArray;
import java.util.ArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = NativeArray.class, isInAndroidSdk = false)
public class ShadowNativeArray {

   final ArrayList<Object> items = new ArrayList<>();

   @Implementation
   public String toString() {
      return items.toString();
   }
}
