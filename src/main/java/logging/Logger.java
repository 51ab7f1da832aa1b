package logging;

/**
 * The shared logger: static tag/message calls for callers without an instance, and the
 * instance calls that every tagged logger answers.
 */
public abstract class Logger {

   public static void error(String tag, String message) {
      TaggedLogger.write(android.util.Log.ERROR, tag, message, null);
   }

   public static void warn(String tag, String message) {
      TaggedLogger.write(android.util.Log.WARN, tag, message, null);
   }

   public abstract void debug(String message);

   public abstract void info(String message);

   public abstract void warn(String message);

   public abstract void error(String message);

   public abstract void error(String message, Throwable t);
}
