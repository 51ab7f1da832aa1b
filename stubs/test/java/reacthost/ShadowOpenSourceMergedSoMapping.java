// Stands in for React Native's native layer under Robolectric: the JNI_OnLoad of the native
// libraries merged into one .so (e.g. the Hermes executor). Those are Android-native code; with
// SoLoader in test mode no library is loaded, so there is nothing to run here.
package reacthost;

import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = OpenSourceMergedSoMapping.class, isInAndroidSdk = false)
public class ShadowOpenSourceMergedSoMapping {

   @Implementation
   public void invokeJniOnload(String libraryName) {}
}
