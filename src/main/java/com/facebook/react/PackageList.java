package com.facebook.react;

import android.app.Application;
import app.react.april.AprilPackage;
import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;
import java.util.Arrays;
import transact.react.TransactReactPackage;

/**
 * The linked library packages. React Native's Gradle plugin generates this class from the app's
 * native dependencies; this build has no such step, so it is written by hand.
 */
public class PackageList {
  private final Application application;

  public PackageList(ReactNativeHost reactNativeHost) {
    this(reactNativeHost.getApplication());
  }

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new AprilPackage(),
      new TransactReactPackage()
    ));
  }
}
