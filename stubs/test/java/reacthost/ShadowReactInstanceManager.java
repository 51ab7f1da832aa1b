// Stands in for the JS runtime under Robolectric: Hermes, JSI and Yoga are Android-native code, so
// ReactInstanceManager never starts the thread that would load the bundle and create the React
// context. Everything else of the host (packages, root view attachment, lifecycle) runs unchanged.
package reacthost;

import com.facebook.react.ReactInstanceManager;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {

   @Implementation
   protected void runCreateReactContextOnNewThread(
         @ClassName("com.facebook.react.ReactInstanceManager$ReactContextInitParams") Object params) {}
}
