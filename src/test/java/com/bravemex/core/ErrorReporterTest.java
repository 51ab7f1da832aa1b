package com.bravemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import sink.RecordingSinkServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {
    @After
    public void clearSetting() {
        System.clearProperty("bravemex.errorSinkHost");
    }

    @Test
    public void failuresArePostedToTheErrorSink() throws Exception {
        try (RecordingSinkServer sink = new RecordingSinkServer()) {
            System.setProperty("bravemex.errorSinkHost", sink.baseUrl());

            ErrorReporter.runSafely(() -> {
                throw new IllegalStateException("boom");
            });
            RecordingSinkServer.Post post = sink.next(5000);
            assertEquals("/api/2/store/", post.path);
            assertTrue(post.query.contains("sentry_version=7"));
            assertEquals("application/json", post.contentType);
            JSONObject json = new JSONObject(post.body);
            assertEquals("boom", json.getString("message"));
            assertEquals("java", json.getString("platform"));
            JSONObject exception = json.getJSONObject("exception").getJSONArray("values").getJSONObject(0);
            assertEquals("java.lang.IllegalStateException", exception.getString("type"));
            JSONArray frames = exception.getJSONObject("stacktrace").getJSONArray("frames");
            assertTrue(frames.getJSONObject(frames.length() - 1).getString("module").startsWith(ErrorReporterTest.class.getName()));
            assertTrue(json.getJSONObject("tags").has("android-version"));
            // Without a core there is no session to name.
            assertFalse(json.has("extra"));

            // Only the direct cause of a wrapper is sent.
            ErrorReporter.reportError(new RuntimeException("wrapper", new IOException("disk full")));
            assertEquals("java.io.IOException", new JSONObject(sink.next(5000).body).getJSONObject("exception")
                    .getJSONArray("values").getJSONObject(0).getString("type"));
            ErrorReporter.reportErrorDetails(new Error("fatal"), false);
            assertEquals("fatal", new JSONObject(sink.next(5000).body).getString("message"));

            ErrorReporter.runSafely(() -> { });
            assertNull(sink.next(300));
        }
    }
}
