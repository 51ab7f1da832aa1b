package logging;

/**
 * Holds the diagnostics level that gates every logger's output.
 */
public abstract class DiagnosticsSetup extends Logger {

   // An android.util.Log priority; messages below it are dropped.
   static volatile int minPriority = android.util.Log.WARN;

   /**
    * Takes a level by its name (VERBOSE, DEBUG, INFO, WARN, ERROR); OFF, null or any other name
    * silences every logger.
    */
   public static void configure(Enum<?> level) {
      String name = level == null ? "OFF" : level.name();
      switch (name) {
         case "VERBOSE": minPriority = android.util.Log.VERBOSE; break;
         case "DEBUG": minPriority = android.util.Log.DEBUG; break;
         case "INFO": minPriority = android.util.Log.INFO; break;
         case "WARN": minPriority = android.util.Log.WARN; break;
         case "ERROR": minPriority = android.util.Log.ERROR; break;
         default: minPriority = Integer.MAX_VALUE;
      }
   }

   public abstract void exception(String message, Throwable t);
}
