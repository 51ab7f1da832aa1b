// Stands in for React Native's native layer under Robolectric: ReactBridge.staticInit loads the
// bridge's .so files, which are Android-native code and cannot load on the JVM. Here it loads nothing.
package reacthost;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactBridge.class, isInAndroidSdk = false)
public class ShadowReactBridge {

   @Implementation
   protected static void staticInit() {}
}
