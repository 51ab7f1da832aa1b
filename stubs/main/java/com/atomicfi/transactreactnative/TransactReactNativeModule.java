// Stands in for the Transact React Native module (npm @atomicfi/transact-react-native, not
// published on Maven or npm here). The app only constructs it through TransactReactPackage, so it is
// a native module with its JS name and nothing more.
package com.atomicfi.transactreactnative;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class TransactReactNativeModule extends ReactContextBaseJavaModule {

   public TransactReactNativeModule(ReactApplicationContext reactContext) {
      super(reactContext);
   }

   @Override
   public String getName() {
      return "TransactReactNative";
   }
}
