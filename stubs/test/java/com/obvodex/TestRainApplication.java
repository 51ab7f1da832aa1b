// Stands in for the device's native loader under Robolectric (which runs a Test<ApplicationName>
// class in place of the manifest's application): before RainApplication.onCreate runs unchanged,
// SoLoader is put in test mode (native libraries are not loaded: the JS engine is Android-native
// code), React Native's feature flags get their Java accessor instead of the JNI one, and the
// device's keystore stand-in is put in place.
package com.obvodex;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.SoLoader;
import devicehost.AndroidKeyStoreProvider;

public class TestRainApplication extends RainApplication {

   @Override
   public void onCreate() {
      SoLoader.setInTestMode();
      ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
      AndroidKeyStoreProvider.install();
      super.onCreate();
   }
}
