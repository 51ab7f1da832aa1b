/*
 * Builds the SDK's options through a caller callback, starts the core, and forwards public calls
 * to whichever core instance exists at call time. Initialization configures diagnostics first,
 * then calls BraveMexCore.initialize, and turns each kind of thrown failure into a logged message
 * and a boolean result. The static application, context and options fields are written only when
 * core initialization returns without throwing. Session, recording and tagging calls look the core
 * up on every call, so a call made before initialization is dropped rather than replayed.
 */
package com.bravemex.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import app.persistence.StorageException;
import com.bravemex.core.webview.WebViewManager;
import network.capture.CapturingRequestBuilder;
import network.capture.NoOpRequestBuilder;
import network.capture.RequestBuilder;
import logging.DiagnosticsSetup;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static entry points. Most calls do nothing when no core instance exists. logException and
 * recordEvent go through PendingTaskRunner, which supplies the core and a timestamp.
 */
public abstract class BraveMexApi {
   /**
    * Null until initializeCore finishes with no exception; a soft or recoverable init failure
    * returns true but leaves this and the other two stored fields unset.
    */
   private static BraveMexOptions options;
   /**
    * Shared across every createLogger call and never reset, so logger ids keep rising for the life
    * of the process.
    */
   private static final AtomicInteger requestCounter = new AtomicInteger();
   private static Context appContext;
   private static final ExecutorService executor = Executors.newSingleThreadExecutor();
   private static Application application;

   public static void flush() {
      BraveMexCore braveMex = currentCore();

      if (braveMex != null) {
         braveMex.getRecordingController().flush();
      }
   }

   public static void logException(final EventBuilder builder) {
      // The builder is captured, not built here: build() runs when the task runs, which is later
      // if the core is not ready and the task is queued with the time of this call.
      PendingTaskRunner.run((braveMex, timestamp) -> reportException(builder, braveMex, timestamp));
   }

   public static void runAsync(final Runnable task) {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         // Without a core the task is dropped, not queued.
         core.submitTask(task);
      }
   }

   public static void resetSession() {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         core.getRecordingController().resetSession();
      }
   }

   public static void endSession() {
      endSessionInternal(false, true, "endSessionCalled");
   }

   private static void reportException(EventBuilder builder, BraveMexCore core, Long timestamp) {
      core.addEventAt(EventType.Exception, builder.build(), timestamp);
   }

   private static BraveMexCore currentCore() {
      return BraveMexCore.maybeGetInstance();
   }

   public static void pauseRecording() {
      BraveMexCore core = currentCore();

      if (core != null) {
         core.getRecordingController().pauseRecording();
      }
   }

   public static void resumeRecording() {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         core.getRecordingController().resumeRecording();
      }
   }

   public static void stopRecording() {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         core.getRecordingController().stopRecording();
      }
   }

   /**
    * Synchronized so that concurrent end calls run one at a time. With no core,
    * PendingTaskRunner is reset instead.
    */
   private static synchronized void endSessionInternal(boolean notifyServer, boolean clearState, String reason) {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         core.endSession(notifyServer, clearState, reason);
      } else {
         // reset() empties the pending queue and clears the initialized flag, so exceptions and
         // events queued before the core existed are discarded.
         PendingTaskRunner.reset();
      }
   }

   public static void attachWebView(WebView webView) {
      WebViewManager.registerWebView(webView);
   }

   public static void setSessionTag(String tag) {
      BraveMexCore core = BraveMexCore.maybeGetInstance();

      if (core != null) {
         core.setSessionTag(tag);
      }
   }

   public static void recordEvent(final CustomEvent event) {
      PendingTaskRunner.run((braveMex, timestamp) -> recordEventInternal(event, braveMex, timestamp));
   }

   private static void recordEventInternal(CustomEvent event, BraveMexCore core, Long timestamp) {
      core.addCustomEvent(event, timestamp);
   }

   public static boolean initializeWithContext(Context context, OptionsConfigurer optionsConfigurer) {
      Context appContext = context.getApplicationContext();

      // The cast relies on the check just made; the caller's original context, not the application
      // context, goes on as the second argument.
      return validateApplicationContext(appContext) ? initialize((Application)appContext, context, optionsConfigurer) : false;
   }

   public static boolean initialize(android.app.Application application, Context appContext, OptionsConfigurer optionsConfigurer) {
      BraveMexOptions options = new BraveMexOptions();
      // The callback fills a fresh options object before the core sees it, so options from an
      // earlier call never carry over.
      optionsConfigurer.configure(options);
      return initializeCore(application, appContext, options);
   }

   private static boolean initializeCore(Application application, Context appContext, BraveMexOptions options) {
      DiagnosticsSetup.configure(options.getDiagnosticsLevel());

      try {
         // FatalInitException, StorageException or any other throwable give false;
         // SoftInitException and RecoverableInitException give true but skip the stored fields
         // below.
         BraveMexCore.initialize(application, appContext, options);
      } catch (FatalInitException exception) {
         String message = exception.getMessage();
         // A null message makes this throw NullPointerException out of the catch block, since the
         // later catch clauses do not cover code inside this one.
         Objects.requireNonNull(message);
         Log.e("BraveMex", message);
         return false;
      } catch (SoftInitException exception) {
         String message = exception.getMessage();
         Objects.requireNonNull(message);
         Log.w("BraveMex", message);
         return true;
      } catch (RecoverableInitException exception) {
         String message = exception.getMessage();
         Objects.requireNonNull(message);
         Log.w("BraveMex", message);
         return true;
      } catch (StorageException exception) {
         Log.e("BraveMex", "Failed to initialize persistence system.", exception);
         return false;
      } catch (Throwable exception) {
         // Logs the exception's cause rather than the exception itself, then passes the throwable
         // to ErrorReporter.
         Log.e("BraveMex", exception.getMessage(), exception.getCause());
         ErrorReporter.reportError(exception);
         return false;
      }

      BraveMexApi.application = application;
      BraveMexApi.appContext = appContext;
      BraveMexApi.options = options;
      return true;
   }

   private static boolean validateApplicationContext(Context candidate) {
      if (candidate == null) {
         Log.e("BraveMex", "The provided context does not yet have an Application instance attached.");
         return false;
      } else if (!Application.class.isAssignableFrom(candidate.getClass())) {
         Log.e("BraveMex", "The provided context does not have a valid Application instance attached.");
         return false;
      } else {
         return true;
      }
   }

   public static RequestBuilder createLogger() {
      BraveMexCore core = currentCore();

      if (core != null) {
         // Ids run android-0, android-1 and so on; getAndIncrement gives each concurrent caller a
         // distinct number, and past Integer.MAX_VALUE it wraps to negative values such as
         // android--2147483648.
         String id = "android-" + requestCounter.getAndIncrement();
         return new CapturingRequestBuilder(id, core);
      } else {
         // Requests created before the core exists are not captured, even if the core appears
         // later.
         return new NoOpRequestBuilder();
      }
   }

   public interface OptionsConfigurer {
      void configure(BraveMexOptions options);
   }

   /**
    * Caught by initializeCore, logged as a warning, and still reported as success;
    * SoftInitException is handled the same way.
    */
   public static class RecoverableInitException extends RuntimeException {
      public RecoverableInitException(String message) {
         super(message);
      }
   }

   public static class SoftInitException extends RuntimeException {
      public SoftInitException(String message) {
         super(message);
      }
   }

   /**
    * A failed SDK precondition.
    */
   public static class SdkException extends RuntimeException {
      /**
       * Not caught on its own by initializeCore; if thrown during core startup it falls into the
       * catch-all branch and yields false.
       */
      public SdkException(String message) {
         super(message);
      }
   }

   /**
    * Caught by initializeCore, logged as an error, and turned into a false result.
    */
   public static class FatalInitException extends RuntimeException {
      public FatalInitException(String message) {
         super(message);
      }
   }

   public enum RecordingExclusion {
      EXCLUDED,
      NONE;

      public static RecordingExclusion fromString(String value) {
         if (value == null) {
            return NONE;
         } else {
            // Case-insensitive: "excluded" maps to EXCLUDED; null and any other text map to NONE.
            String upper = value.toUpperCase();

            if (upper.equals("EXCLUDED")) {
               return EXCLUDED;
            }
            return NONE;
         }
      }
   }

   public enum NetworkType {
      MOBILE,
      WIFI;

      public static NetworkType fromString(String value) {
         // Case-sensitive and null-intolerant: "wifi" maps to MOBILE and null throws
         // NullPointerException.
         if (value.equals("WIFI")) {
            return WIFI;
         }
         return MOBILE;
      }
   }

   public enum LogLevel {
      OFF,
      VERBOSE,
      DEBUG,
      INFO,
      WARN,
      ERROR;

      // unknown names fall back to OFF
      public static LogLevel fromString(String value) {
         // A switch on a null string throws NullPointerException; matching is case-sensitive, so
         // "info" and "OFF" both reach the default.
         switch (value) {
            case "VERBOSE":
               return VERBOSE;
            case "DEBUG":
               return DEBUG;
            case "INFO":
               return INFO;
            case "WARN":
               return WARN;
            case "ERROR":
               return ERROR;
            default:
               return OFF;
         }
      }
   }
}
