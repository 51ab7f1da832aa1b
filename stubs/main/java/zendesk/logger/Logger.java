// Stands in for the Zendesk messaging SDK's logger switch (see zendesk/android/Zendesk.java): the
// stand-in's own debug lines go to logcat only once logging is on.
package zendesk.logger;

import android.util.Log;

public final class Logger {
   private static volatile boolean loggable;

   private Logger() {}

   public static void setLoggable(boolean isLoggable) {
      loggable = isLoggable;
   }

   public static void d(String tag, String message) {
      if (loggable) {
         Log.d(tag, message);
      }
   }
}
