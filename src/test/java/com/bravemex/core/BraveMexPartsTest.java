/*
 * Robolectric tests that drive a started core through its public entry points and check the events
 * it writes to disk. Each test calls CoreFixture.start first, which empties the batch directory
 * and initializes with disk persistence. tearDown calls CoreFixture.stop, so one test's core and
 * queued work do not carry into the next. Inputs arrive as JS-bridge batches, request builders,
 * crash and report calls, activity lifecycle, network callbacks and identify calls. The resulting
 * events are read back by wire type, with stored, or with await where the work finishes on other
 * threads, and their data is compared field by field, including counters, redaction flags and
 * rejection limits.
 */
package com.bravemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.capture.NoOpRequestBuilder;
import network.capture.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class BraveMexPartsTest {
    @After
    public void tearDown() {
        CoreFixture.stop();
    }

    /** One JS-bridge batch: the message object refers to its type and event by index. */
    private static List<JSONArray> batch(String eventJson) throws Exception {
        // With the message object at element 0, its type index 1 points at "ADD_EVENT" and its
        // event index 2 at the appended event; each receiveMessages call gets a one-array batch.
        return Collections.singletonList(new JSONArray("[{\"type\":1,\"event\":2},\"ADD_EVENT\"," + eventJson + "]"));
    }

    @Test
    public void jsBatchesBecomeEvents() throws Exception {
        // No crash reporter is given, since only the incoming events matter here.
        CoreFixture.start(null);
        // The lowercase method and the body under "arson" are expected back as method "POST" and
        // body.value "[1]", as checked below.
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.network.RequestEvent\",\"data\":{\"reqId\":\"r1\",\"request\":"
                + "{\"url\":\"https://api.example/items\",\"method\":\"post\",\"headers\":{\"A\":\"b\"},\"body\":{\"arson\":\"[1]\"}}}}"));
        // Same reqId r1, so this response pairs with the first request; statusCode 201 is expected
        // back as "status" and the "arson" body as body.value "ok".
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.network.ResponseEvent\",\"data\":{\"reqId\":\"r1\",\"response\":"
                + "{\"statusCode\":201,\"duration\":12.5,\"body\":{\"arson\":\"ok\"}}}}"));
        // A second request with only a URL, answered on the next line with status 204 and a null
        // body.
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.network.RequestEvent\",\"data\":{\"reqId\":\"r2\",\"request\":{\"url\":\"https://api.example/none\"}}}"));
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.network.ResponseEvent\",\"data\":{\"reqId\":\"r2\",\"response\":{\"statusCode\":204,\"body\":null}}}"));
        // The null log argument is expected back as the string "null", giving body.value
        // ["disk","null"].
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.core.LogEvent\",\"data\":{\"level\":\"warn\",\"args\":[\"disk\",null]}}"));
        // A window error whose stack frame has lineNumber 0; the stored frame must keep that 0,
        // and the event must have a count of 1.
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.core.Exception\",\"data\":{\"exceptionType\":\"WINDOW\",\"errorMessage\":\"x is undefined\","
                + "\"errorType\":\"TypeError\",\"stackTrace\":[{\"fileName\":\"app.js\",\"lineNumber\":0,\"functionName\":\"render\"}]}}"));
        // A capture with no exceptionType: it is expected under type MESSAGE, with options.tags
        // stored as tags and options.extra stored as properties.
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.core.Exception\",\"data\":{\"message\":\"hello\",\"options\":{\"tags\":{\"a\":\"b\"},\"extra\":{\"c\":\"d\"}}}}"));
        MessageReceiver.receiveMessages(batch("{\"type\":\"lr.redux.ReduxAction\",\"data\":{\"reduxData\":{\"storeId\":3,\"duration\":1.5,\"stateDelta\":\"{}\",\"action\":\"ADD\"}}}"));
        // A direct capture, not through a batch, which adds the third exception, of type
        // UNHANDLED_REJECTION.
        MessageReceiver.captureException("y is null", "TypeError", "UNHANDLED_REJECTION", null);

        // await polls, because the batches are processed off this thread and may not be stored
        // yet.
        JSONObject request = CoreFixture.await("lr.network.RequestEvent", 1).get(0);
        assertEquals("https://api.example/items", request.getString("url"));
        assertEquals("POST", request.getString("method"));
        assertEquals("[1]", request.getJSONObject("body").getString("value"));
        JSONObject response = CoreFixture.await("lr.network.ResponseEvent", 1).get(0);
        // The response's reqId is compared with the stored request's rather than with "r1", so the
        // pairing is checked however the id is written.
        assertEquals(request.getString("reqId"), response.getString("reqId"));
        assertEquals(201, response.getInt("status"));
        assertEquals("ok", response.getJSONObject("body").getString("value"));
        // A response whose body is null still completes its request.
        assertEquals(204, CoreFixture.await("lr.network.ResponseEvent", 2).get(1).getInt("status"));
        assertEquals("[\"disk\",\"null\"]", CoreFixture.await("lr.core.LogEvent", 1).get(0).getJSONObject("body").get("value").toString());
        assertEquals("ADD", CoreFixture.await("lr.redux.ReduxAction", 1).get(0).getString("action"));

        // Three exceptions: WINDOW and MESSAGE from batches, and UNHANDLED_REJECTION from the
        // direct call.
        List<JSONObject> exceptions = CoreFixture.await("lr.core.Exception", 3);
        Map<String, JSONObject> byType = new HashMap<>();
        // Keyed by exceptionType, so the checks do not depend on the order in which the three were
        // stored.
        for (JSONObject exception : exceptions) byType.put(exception.getString("exceptionType"), exception);
        JSONObject window = byType.get("WINDOW");
        assertEquals("TypeError", window.getString("errorType"));
        assertEquals("x is undefined", window.getJSONObject("message").getString("value"));
        JSONObject frame = window.getJSONArray("stackTrace").getJSONObject(0);
        assertEquals("render", frame.getString("functionName"));
        assertEquals(0, frame.getInt("lineNumber"));
        assertEquals(1, window.getInt("count"));
        assertTrue(byType.containsKey("UNHANDLED_REJECTION"));
        JSONObject message = byType.get("MESSAGE");
        assertEquals("b", message.getJSONObject("tags").getString("a"));
        assertEquals("d", message.getJSONObject("properties").getString("c"));
    }

    @Test
    public void createLoggerCapturesRequestsWithACore() throws Exception {
        // Before start there is no core, so createLogger returns the no-op builder.
        assertTrue(BraveMexApi.createLogger() instanceof NoOpRequestBuilder);
        BraveMexCore core = CoreFixture.start(null);
        // With a core the builder is real; the method and header set here are expected on the
        // first stored request.
        RequestBuilder first = BraveMexApi.createLogger().setUrl("https://api.example/login").setMethod("PUT").addHeader("X", "1");
        // capture on the request builder returns a response builder; capturing that stores the
        // response with status 500 and body "err".
        first.capture().setStatusCode(500).setBody("err").capture();
        // A second capture on the same request builder yields a no-op response builder and stores
        // nothing, so the four builders give four request and response pairs, not five.
        assertTrue(first.capture() instanceof network.capture.NoOpResponseBuilder);
        BraveMexApi.createLogger().setUrl("https://api.example/login").capture().setStatusCode(503).capture();
        BraveMexApi.createLogger().setUrl("https://api.example/items").capture().setStatusCode(200).capture();
        // Turning capture on here is why only the last login response is expected unredacted.
        core.setEnabled(true);
        BraveMexApi.createLogger().setUrl("https://api.example/login").capture().setStatusCode(200).capture();

        List<JSONObject> requests = CoreFixture.stored("lr.network.RequestEvent");
        List<JSONObject> responses = CoreFixture.stored("lr.network.ResponseEvent");
        // One pair each from the 500 and 503 login calls, the 200 items call, and the 200 login
        // call made after enabling.
        assertEquals(4, requests.size());
        assertEquals(4, responses.size());
        // The first number is read from after the "android-" prefix rather than assumed; each
        // later request must be one higher, with its response carrying the same id, e.g. android-7
        // then android-8, android-9 and android-10.
        int id = Integer.parseInt(requests.get(0).getString("reqId").substring("android-".length()));
        for (int i = 0; i < 4; i++) {
            assertEquals("android-" + (id + i), requests.get(i).getString("reqId"));
            assertEquals(requests.get(i).getString("reqId"), responses.get(i).getString("reqId"));
        }
        assertEquals("PUT", requests.get(0).getString("method"));
        assertEquals("1", requests.get(0).getJSONObject("headers").getString("X"));
        assertEquals("err", responses.get(0).getJSONObject("body").getString("value"));
        // Login URLs are redacted unless capture is enabled; error statuses count per URL.
        assertEquals(Arrays.asList(true, true, false, false), flags(responses, "redacted"));
        // Worked counts for the same login URL: the 500 gives 1 and the 503 gives 2, while the 200
        // on the items URL carries no contentLength key.
        assertEquals(1, responses.get(0).getInt("contentLength"));
        assertEquals(2, responses.get(1).getInt("contentLength"));
        assertFalse(responses.get(2).has("contentLength"));
    }

    /**
     * Collects one key from each event in list order, so the result can be compared with
     * Arrays.asList; it is also used for the action, startType and connected keys.
     */
    private static List<Object> flags(List<JSONObject> events, String key) throws Exception {
        List<Object> values = new ArrayList<>();
        for (JSONObject event : events) values.add(event.get(key));
        return values;
    }

    @Test
    public void crashesAndReportsBecomeEvents() throws Exception {
        // The handler singleton sits in a static field, so it is set through reflection with a
        // null target and cleared before start, and start does not find one left by an earlier
        // test.
        Field installed = CrashHandler.class.getDeclaredField("instance");
        installed.setAccessible(true);
        installed.set(null, null);
        List<Throwable> previous = new ArrayList<>();
        List<Throwable> reported = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Set before start, so the CrashHandler it installs has this recorder as the previous
        // handler; the crash is expected to reach both this recorder and the crash reporter.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        IllegalStateException crash = new IllegalStateException("crashed");
        try {
            CoreFixture.start(reported::add);
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            // Invokes the handler directly on the test thread, so the thread keeps running and the
            // assertions can follow.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), reported);
            assertEquals(Collections.singletonList(crash), previous);
        } finally {
            // Restores the process-wide default handler even when an assertion failed, since that
            // handler outlives this test.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // Reporting the same exception again gives the same errorHash and raises count from 1 to
        // 2.
        ReportHelper.reportException(crash);
        // Expected as a WARN log event with the first string as message and the second as
        // body.value.
        ReportHelper.warn("slow start", "at Main.onCreate");

        List<JSONObject> exceptions = CoreFixture.stored("lr.core.Exception");
        assertEquals(2, exceptions.size());
        assertEquals("ANDROID", exceptions.get(0).getString("exceptionType"));
        assertEquals("java.lang.IllegalStateException", exceptions.get(0).getString("errorType"));
        assertEquals("crashed", exceptions.get(0).getJSONObject("message").getString("value"));
        assertEquals(exceptions.get(0).getString("errorHash"), exceptions.get(1).getString("errorHash"));
        assertEquals(1, exceptions.get(0).getInt("count"));
        assertEquals(2, exceptions.get(1).getInt("count"));
        JSONObject warning = CoreFixture.stored("lr.core.LogEvent").get(0);
        assertEquals("WARN", warning.getString("level"));
        assertEquals("slow start", warning.getString("message"));
        assertEquals("at Main.onCreate", warning.getJSONObject("body").getString("value"));
        // The current segment's session id and the core's getSessionId must agree.
        assertEquals(BraveMexCore.maybeGetInstance().getCurrentSegment().sessionId, BraveMexCore.maybeGetInstance().getSessionId());
    }

    @Test
    public void lifecycleIsRecordedAndDrivesRecording() throws Exception {
        BraveMexCore core = CoreFixture.start(null);
        // setup runs create, start and resume, each stored as an ActivityLifecycleEvent action in
        // that order.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("ACTIVITY_CREATED", "ACTIVITY_STARTED", "ACTIVITY_RESUMED"),
                flags(CoreFixture.stored("lr.android.ActivityLifecycleEvent"), "action"));
        controller.pause().stop();
        // Advances the main looper by 500 ms so work queued during stop has run before isActive is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(core.isActive());
        // Bringing the same activity back makes the core active again.
        controller.restart().resume();
        assertTrue(core.isActive());
        // A second activity created while the first is resumed; the expected start list has no
        // entry for it.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A new activity after every activity has stopped and the looper has been advanced.
        Robolectric.buildActivity(Activity.class).setup();

        List<JSONObject> starts = CoreFixture.stored("lr.performance.AppStartTiming");
        // One start per return to the foreground, in order: the first setup is cold, resuming the
        // stopped activity is hot, and the new activity after all had stopped is warm.
        assertEquals(Arrays.asList("APP_COLD_START", "APP_HOT_START", "APP_WARM_START"), flags(starts, "startType"));
        // The cold start is named after the first activity's page, and its first step is the
        // application's initialization.
        assertEquals(controller.get().getLocalClassName(), starts.get(0).getString("pageName"));
        assertEquals("APPLICATION_INITIALIZED", starts.get(0).getJSONArray("steps").getJSONObject(0).getString("state"));
    }

    @Test
    public void connectivityChangesBecomeNetworkStatusEvents() throws Exception {
        CoreFixture.start(null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The core registers a network callback during start; the first registered one is taken
        // from the shadow manager and called by hand.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        // Four calls give two events: the first onAvailable and the repeated onLost add nothing,
        // so only the change to lost and the change back to available are stored.
        callback.onAvailable(wifi);
        callback.onLost(wifi);
        callback.onLost(wifi);
        callback.onAvailable(wifi);
        assertEquals(Arrays.asList(false, true), flags(CoreFixture.stored("lr.android.NetworkStatusEvent"), "connected"));
    }

    @Test
    public void identifyKeepsToItsLimits() throws Exception {
        CoreFixture.start(null);
        // identify is expected to change the map it is given: the over-long bio is removed from
        // it.
        Map<String, String> traits = new HashMap<>();
        traits.put("name", "Ann");
        traits.put("email", "ann@example.com");
        traits.put("plan", "pro");
        // 1025 characters; this trait is dropped.
        traits.put("bio", repeat("b", 1025));
        // 43 three-byte characters, which is 129 UTF-8 bytes; this key is dropped too, leaving
        // plan as the only trait once name and email move to top-level fields.
        traits.put(repeat("\u20ac", 43), "wide");
        IdentifyHelper.identify("user-1", traits, false);
        // A 1025-character id, which identify rejects; it stores nothing but still counts as a
        // call.
        IdentifyHelper.identify(repeat("u", 1025), null, false);
        // Nine more calls bring the total to eleven; calls 3 to 10 are stored, and with the first
        // call that makes 9 Identify events.
        for (int i = 0; i < 9; i++) IdentifyHelper.identify("user-1", null, false);

        List<JSONObject> identifies = CoreFixture.stored("lr.Identify");
        assertEquals(9, identifies.size());
        JSONObject first = identifies.get(0);
        assertEquals("Ann", first.getString("name"));
        assertEquals("ann@example.com", first.getString("email"));
        assertEquals("pro", first.getJSONObject("traits").getString("plan"));
        assertEquals(1, first.getJSONObject("traits").length());
        // Only the first identify reports that the user was not yet identified; the repeat for
        // user-1 reports true.
        assertFalse(first.getBoolean("alreadyIdentified"));
        assertTrue(identifies.get(1).getBoolean("alreadyIdentified"));
        assertFalse(traits.containsKey("bio"));
        // The over-long id and the 11th call are logged as errors in the session.
        assertEquals(2, CoreFixture.stored("lr.DebugLog").size());
    }

    /**
     * Returns s repeated the given number of times; 0 gives an empty string.
     */
    private static String repeat(String s, int times) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < times; i++) builder.append(s);
        return builder.toString();
    }
}
