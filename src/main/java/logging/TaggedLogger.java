/*
 * Writes log lines through android.util.Log under a fixed tag. Every instance method and the
 * static Logger calls go through write, so the level gate is checked in one place. exception
 * simply delegates to error with the throwable.
 */
package logging;

import android.util.Log;

/**
 * A tagged logger writing through android.util.Log at and above the configured level.
 */
public class TaggedLogger extends DiagnosticsSetup {

   private final String tag;

   public TaggedLogger(String tag) {
      this.tag = tag;
   }

   static void write(int priority, String tag, String message, Throwable t) {
      // After configure gets OFF, null or an unknown name, minPriority is Integer.MAX_VALUE, so
      // every priority is below it and nothing is written.
      if (priority < minPriority) {
         return;
      }
      Log.println(priority, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
   }

   @Override
   public void debug(String message) {
      write(Log.DEBUG, tag, message, null);
   }

   @Override
   public void info(String message) {
      write(Log.INFO, tag, message, null);
   }

   @Override
   public void warn(String message) {
      write(Log.WARN, tag, message, null);
   }

   @Override
   public void error(String message) {
      write(Log.ERROR, tag, message, null);
   }

   @Override
   public void error(String message, Throwable t) {
      write(Log.ERROR, tag, message, t);
   }

   @Override
   public void exception(String message, Throwable t) {
      error(message, t);
   }
}
