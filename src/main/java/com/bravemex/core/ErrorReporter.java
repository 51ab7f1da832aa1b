/*
 * Sends recording payloads and error reports over HTTP on one background thread. It also offers
 * runSafely, which turns failures in caller code into error reports instead of exceptions.
 * reportError builds the sink URL and passes the throwable to reportThrowable, which queues
 * sendExceptionReport. That method converts the stack trace into a JSON event, adds device tags
 * and session ids, and posts it. Every request goes through openConnection, which applies the
 * proxy and extra header stored by setProxy in static fields. Failures during sending are
 * swallowed, so reporting never throws back into the caller.
 */
package com.bravemex.core;

import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports errors to the error sink
 */
public abstract class ErrorReporter {
    /**
     * A single worker thread runs queued posts one at a time in submission order.
     */
    private static final Executor executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Null means a direct connection; read by every request opened through openConnection.
     */
    private static Proxy proxy;
    private static String proxyHeaderValue;
    private static String proxyHeaderName;

    static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;
        if (proxy == null) {
            // The connection is wrapped by Firebase Performance instrumentation in both branches.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } else {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection(proxy));
        }
        // The header is added only when both name and value are set, with or without a proxy.
        if (proxyHeaderName != null && proxyHeaderValue != null) {
            connection.setRequestProperty(proxyHeaderName, proxyHeaderValue);
        }
        return connection;
    }

    static void sendRecording(String payload) {
        // Queued on the shared worker, so this returns before anything is sent.
        postAsync(payload, "https://r.recorder.example/s");
    }

    /**
     * Sets proxy settings.
     *
     * @param proxyHost The proxy host
     * @param proxyPort The proxy port
     */
    static void setProxy(String proxyHost, int proxyPort, String proxyHeaderName, String proxyHeaderValue) {
        // A null host clears the proxy and the header together; the header arguments are ignored
        // in that case.
        if (proxyHost == null) {
            proxy = null;
            ErrorReporter.proxyHeaderName = null;
            ErrorReporter.proxyHeaderValue = null;

            return;
        }
        // The new settings apply to connections opened afterwards, including queued posts that
        // have not run yet.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));

        ErrorReporter.proxyHeaderName = proxyHeaderName;
        ErrorReporter.proxyHeaderValue = proxyHeaderValue;
    }

    /**
     * Sends the provided payload to the provided sink URL.
     *
     * @param payload The payload to send
     * @param sinkUrl The URL to post the payload to
     */
    private static void postPayload(String sinkUrl, String payload) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sinkUrl);
            connection = openConnection(url);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Connect and read are each capped at 2 seconds, which bounds how long one request can
            // hold the single worker thread.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            OutputStreamWriter outputWriter = new OutputStreamWriter(connection.getOutputStream());
            outputWriter.write(payload);
            outputWriter.flush();

            // The response body is drained and discarded; reading it waits for the request to
            // finish and surfaces the status code.
            readResponse(connection);
        } catch (Throwable ignored) {
        } finally {
            if (connection != null) {
                try {
                    // Disconnect runs in finally, so the connection is released even when writing
                    // or reading failed.
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Reports a {@link Throwable} to the provided error reporting URL.
     *
     * @param throwable The throwable to report
     * @param sinkUrl   The endpoint to post the error payload to
     */
    private static void sendExceptionReport(Throwable throwable, String sinkUrl) {
        HttpURLConnection conn = null;
        try {
            JSONObject exception = new JSONObject();
            JSONArray jsonExceptions = new JSONArray();
            JSONObject values = new JSONObject();
            JSONObject json = new JSONObject();
            JSONObject stackTrace = new JSONObject();
            JSONArray frames = new JSONArray();
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            // Frames are listed from the outermost call to the innermost one
            for (int i = stackTraceElements.length - 1; i >= 0; i--) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                JSONObject frame = new JSONObject();
                frame.put("filename", stackTraceElement.getFileName());
                // A negative line number marks an unknown location, so "lineno" is omitted for
                // such frames.
                if (stackTraceElement.getLineNumber() >= 0)
                    frame.put("lineno", stackTraceElement.getLineNumber());
                frame.put("function", stackTraceElement.getMethodName());
                frame.put("module", stackTraceElement.getClassName());
                frames.put(frame);
            }
            stackTrace.put("frames", frames);
            // With org.json, putting a null value removes the key, so a null canonical name or
            // null message simply leaves that field out.
            exception.put("type", throwable.getClass().getCanonicalName());
            exception.put("stacktrace", stackTrace);
            exception.put("value", throwable.getMessage());
            jsonExceptions.put(exception);
            values.put("values", jsonExceptions);
            json.put("message", throwable.getMessage());
            json.put("logger", "java");
            json.put("platform", "java");
            json.put("release", "1.47.1");
            json.put("environment", "production");
            json.put("exception", values);

            // Session data is optional: with no core instance or no current segment, the report
            // has no "extra" object and no appID tag.
            BraveMexCore braveMexCore = BraveMexCore.maybeGetInstance();
            SessionContext currentSegment = braveMexCore != null ? braveMexCore.getCurrentSegment() : null;

            JSONObject tags = new JSONObject();
            tags.put("android-version", Build.VERSION.SDK_INT);
            tags.put("manufacturer", Build.MANUFACTURER);
            tags.put("model", Build.MODEL);
            json.put("tags", tags);
            if (currentSegment != null) {
                JSONObject extra = new JSONObject();
                // The project id goes into tags while the other ids go into extra; note that
                // "sessionID" carries sequenceNumber and "recordingID" carries sessionId.
                tags.put("appID", currentSegment.projectId);
                extra.put("recordingID", currentSegment.sessionId);
                extra.put("sessionID", currentSegment.sequenceNumber);
                extra.put("tabID", currentSegment.segmentId);
                json.put("extra", extra);
            }

            // Add debug information
            JSONObject image = new JSONObject();
            // The same fixed debug image entry is attached to every report.
            image.put("type", "proguard");
            image.put("uuid", "02f205a6-7121-4103-976c-58a2fc28c735");
            JSONArray images = new JSONArray();
            images.put(image);

            JSONObject debugMeta = new JSONObject();
            debugMeta.put("images", images);
            json.put("debug_meta", debugMeta);

            // Send payload to the sink URL
            URL url = new URL(sinkUrl);
            conn = openConnection(url);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Only error reports set this Origin header; postPayload does not.
            conn.setRequestProperty("Origin", "https://app.recorder.example");
            conn.setDoOutput(true);
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);

            OutputStreamWriter outputWriter = new OutputStreamWriter(conn.getOutputStream());
            outputWriter.write(json.toString());
            outputWriter.flush();

            readResponse(conn);
        } catch (Throwable ignored) {
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static void readResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader;
        // Codes 100–399 are read from the input stream and all others from the error stream,
        // because HttpURLConnection's getInputStream throws for 4xx and 5xx responses.
        if (100 <= connection.getResponseCode() && connection.getResponseCode() <= 399) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
        }
        while (reader.readLine() != null) {
        }
        reader.close();
    }

    static void postAsync(String payload, String sinkUrl) {
        executor.execute(() -> postPayload(sinkUrl, payload));
    }

    static void reportThrowable(Throwable throwable, String sinkUrl) {
        // Only one level is unwrapped: a RuntimeException wrapping an IOException is reported as
        // the IOException, but that cause's own cause is not followed.
        if (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        // A final copy is needed because the lambda cannot capture the reassigned parameter.
        final Throwable finalThrowable = throwable;
        executor.execute(() -> sendExceptionReport(finalThrowable, sinkUrl));

    }

    /**
     * This method is used to run a {@link Runnable} safely, catching any exceptions that occur.
     * Then reports the error to the error sink
     *
     * @param runnable The runnable to run
     */
    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            // Every Throwable, Errors included, is caught and queued for reporting, and runSafely
            // then returns normally.
            reportError(throwable);
        }
    }

    public static void reportError(Throwable throwable) {
        reportErrorDetails(throwable, true);
    }

    public static void reportErrorDetails(Throwable throwable, boolean reportUserRecords) {
        // Sentry project information for error reporting; the setting bravemex.errorSinkHost
        // replaces the sink's scheme and host (e.g. "http://127.0.0.1:8080").
        String errorSinkUrl = System.getProperty("bravemex.errorSinkHost", "https://e.recorder.example") + "/api/2/store/?sentry_version=7&sentry_client=http%2F3.8.0&sentry_key=SENTRY_KEY_PLACEHOLDER";
        // Queues the report and returns at once; the report is sent later on the worker thread.
        reportThrowable(throwable, errorSinkUrl);
    }
}
