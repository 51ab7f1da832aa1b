package logging;

import com.bravemex.core.BraveMexApi;

/**
 * Holds the diagnostics level that gates every logger's output.
 */
public abstract class DiagnosticsSetup extends Logger {

   static volatile BraveMexApi.LogLevel level = BraveMexApi.LogLevel.WARN;

   public static void configure(BraveMexApi.LogLevel newLevel) {
      level = newLevel == null ? BraveMexApi.LogLevel.OFF : newLevel;
   }

   public abstract void exception(String message, Throwable t);
}
