// Stands in for the user at the device's biometric prompt under Robolectric (no sensor, no prompt
// UI): it delivers the prompt's outcome as the prompt would, to the callback the app registered,
// with the CryptoObject the app authenticated with.
package androidx.biometric;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class PromptDriver {
   private PromptDriver() {}

   private static BiometricViewModel model(FragmentActivity activity) {
      return new ViewModelProvider(activity).get(BiometricViewModel.class);
   }

   /** The user authenticated (e.g. BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC). */
   public static void succeed(FragmentActivity activity, int authenticationType) {
      BiometricViewModel model = model(activity);
      model.getClientCallback().onAuthenticationSucceeded(
            new BiometricPrompt.AuthenticationResult(model.getCryptoObject(), authenticationType));
   }

   /** The prompt ended with an error (e.g. BiometricPrompt.ERROR_LOCKOUT). */
   public static void error(FragmentActivity activity, int errorCode, String message) {
      model(activity).getClientCallback().onAuthenticationError(errorCode, message);
   }
}
