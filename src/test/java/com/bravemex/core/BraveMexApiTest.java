/*
 * Tests the static BraveMexApi entry points end to end under Robolectric. Results are checked
 * through BraveMexCore.maybeGetInstance and through the batch files written under the app's files
 * directory. setUp grants network permissions and clears the batch directory, and tearDown stops
 * recording and resets PendingTaskRunner, so each test starts with neither a core nor queued
 * calls. storedEvents reads the files back in sorted path order, decoding each as a run of
 * length-prefixed UTF-8 JSON events. The tests cover initialize results, recording controls and
 * sessions, and the replay of calls made before initialize.
 */
package com.bravemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BraveMexApiTest {
    private Application app;
    private File batchDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front because initialize fails without
        // ACCESS_NETWORK_STATE, as initializeReportsEachFailureAsWritten shows.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        batchDir = new File(app.getFilesDir(), "bravemex/batches");
        // Batches left by an earlier test are removed, since a disk store lists whatever it finds
        // here.
        deleteTree(batchDir);
    }

    @After
    public void tearDown() {
        // Stopping and resetting here keeps a running core or queued calls of one test from
        // reaching the next.
        BraveMexApi.stopRecording();
        PendingTaskRunner.reset(true);
    }

    /**
     * The app is passed as both the Application and the context, and only the app id and disk
     * persistence are set.
     */
    private boolean init(boolean disk) {
        return BraveMexApi.initialize(app, app, options -> {
            options.setAppId("org/app");
            options.setDiskPersistenceEnabled(disk);
        });
    }

    /** Every stored event, file by file in path order, decoded from the batch encoding. */
    private List<JSONObject> storedEvents() throws Exception {
        List<File> files = new ArrayList<>();
        collect(batchDir, files);
        List<JSONObject> events = new ArrayList<>();
        for (File file : files) {
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            while (bytes.hasRemaining()) {
                // Each record is a 4-byte int length, read in ByteBuffer's default big-endian
                // order, followed by that many bytes of JSON.
                byte[] body = new byte[bytes.getInt()];
                bytes.get(body);
                JSONObject event = new JSONObject(new String(body, StandardCharsets.UTF_8));
                // Each event is tagged with its file name so tests can tell which batch held it.
                event.put("file", file.getName());
                events.add(event);
            }
        }
        return events;
    }

    private List<JSONObject> storedOfType(String type) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : storedEvents()) {
            if (event.getString("type").equals(type)) {
                events.add(event);
            }
        }
        return events;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // File sorts by path name, which makes the event order independent of the order the
        // directory lists in.
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children go first because File.delete removes a directory only when it is empty, and a
        // missing path just makes delete return false.
        file.delete();
    }

    @Test
    public void initializeStartsTheCoreWithTheChosenStorage() throws Exception {
        assertTrue(init(false));
        BraveMexCore core = BraveMexCore.maybeGetInstance();
        assertNotNull(core);
        assertEquals("org/app", core.getCurrentSegment().projectId);
        assertTrue(core.isActive());
        // A second initialize is a soft failure: true, and the running core stays.
        assertTrue(init(true));
        assertSame(core, BraveMexCore.maybeGetInstance());
        BraveMexApi.recordEvent(new CustomEvent("in-memory"));
        // The kept core has in-memory storage, so even after an event nothing reaches the batch
        // directory.
        assertFalse(batchDir.exists());

        // The default diagnostics level (WARN) keeps debug lines out of the log.
        assertTrue(ShadowLog.getLogsForTag("persistence").isEmpty());

        BraveMexApi.stopRecording();
        assertNull(BraveMexCore.maybeGetInstance());
        // After stopRecording a fresh initialize starts a new core, this time writing to disk and
        // logging DEBUG lines under the persistence tag.
        assertTrue(BraveMexApi.initialize(app, app, options -> {
            options.setAppId("org/app");
            options.setDiskPersistenceEnabled(true);
            options.setDiagnosticsLevel(BraveMexApi.LogLevel.DEBUG);
        }));
        BraveMexApi.recordEvent(new CustomEvent("on-disk"));
        // The event is expected on disk without an explicit flush.
        assertEquals(1, storedOfType("lr.CustomEvent").size());
        assertFalse(ShadowLog.getLogsForTag("persistence").isEmpty());
        BraveMexApi.stopRecording();
        // After the second stop, a new initialize is expected to succeed again.
        assertTrue(init(false));
    }

    @Test
    public void initializeReportsEachFailureAsWritten() throws Exception {
        // Missing app ID: fatal.
        assertFalse(BraveMexApi.initialize(app, app, options -> { }));
        // Excluded recording: recoverable, so true without a core.
        assertTrue(BraveMexApi.initialize(app, app, options -> {
            options.setAppId("org/app");
            options.setRecordingExclusion(BraveMexApi.RecordingExclusion.EXCLUDED);
        }));
        assertNull(BraveMexCore.maybeGetInstance());
        // A stored file that names no batch: the storage cannot be loaded.
        assertTrue(batchDir.mkdirs());
        // The one-byte file sits directly in the batch directory, which makes the disk store fail
        // to load.
        Files.write(new File(batchDir, "stray").toPath(), new byte[] {1});
        assertFalse(init(true));
        deleteTree(batchDir);
        // Any other failure (no Application to register with): false.
        assertFalse(BraveMexApi.initialize(null, app, options -> options.setAppId("org/app")));
        // A context without an Application: false.
        Context bare = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        // getApplicationContext returns the wrapper itself, so there is no Application to find.
        assertFalse(BraveMexApi.initializeWithContext(bare, options -> options.setAppId("org/app")));
        // A permission the environment check needs is missing: fatal.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertFalse(init(false));
        assertNull(BraveMexCore.maybeGetInstance());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Once the permission is back, initializeWithContext with the app itself starts a core.
        assertTrue(BraveMexApi.initializeWithContext(app, options -> options.setAppId("org/app")));
        assertNotNull(BraveMexCore.maybeGetInstance());
    }

    @Test
    public void recordingControlsActOnTheRunningCore() throws Exception {
        // Without a core, endSession drops the calls waiting for it.
        BraveMexApi.recordEvent(new CustomEvent("dropped"));
        // With no core, recordEvent is held, and endSession then drops it, so the core started
        // next stores no custom event.
        BraveMexApi.endSession();
        assertTrue(init(true));
        assertTrue(storedOfType("lr.CustomEvent").isEmpty());

        BraveMexCore core = BraveMexCore.maybeGetInstance();
        BraveMexApi.recordEvent(new CustomEvent("first"));
        // flush closes the first event's batch, so the second event lands in a different file.
        BraveMexApi.flush();
        BraveMexApi.recordEvent(new CustomEvent("second"));
        List<JSONObject> events = storedOfType("lr.CustomEvent");
        assertEquals(2, events.size());
        assertNotEquals(events.get(0).getString("file"), events.get(1).getString("file"));

        BraveMexApi.pauseRecording();
        // Events recorded while paused are not stored, so three custom events are counted after
        // resuming, not four.
        BraveMexApi.recordEvent(new CustomEvent("paused"));
        BraveMexApi.resumeRecording();
        BraveMexApi.recordEvent(new CustomEvent("resumed"));
        assertEquals(3, storedOfType("lr.CustomEvent").size());

        // The activity is started before setSessionTag, whose PAGE_TAG lifecycle event names the
        // activity's local class name, a slash, then the tag.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BraveMexApi.setSessionTag("checkout");
        List<JSONObject> tags = new ArrayList<>();
        for (JSONObject event : storedOfType("lr.android.ActivityLifecycleEvent")) {
            if (event.getJSONObject("data").getString("action").equals("PAGE_TAG")) {
                tags.add(event.getJSONObject("data"));
            }
        }
        assertEquals(1, tags.size());
        assertEquals(activity.getLocalClassName() + "/checkout", tags.get(0).getString("activityName"));

        // endSession keeps the ended session's batches and goes on in a new session.
        String first = core.getCurrentSegment().sessionId;
        // endSession opens a new session id on the same core, and the three stored events remain.
        BraveMexApi.endSession();
        String second = core.getCurrentSegment().sessionId;
        assertNotEquals(first, second);
        int stored = storedOfType("lr.CustomEvent").size();
        assertEquals(3, stored);

        // resetSession drops the queued batches of the session it leaves.
        BraveMexApi.recordEvent(new CustomEvent("to-drop"));
        BraveMexApi.flush();
        BraveMexApi.resetSession();
        assertNotEquals(second, core.getCurrentSegment().sessionId);
        assertEquals(3, storedOfType("lr.CustomEvent").size());

        CountDownLatch ran = new CountDownLatch(1);
        // The latch shows the task ran within five seconds.
        BraveMexApi.runAsync(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        BraveMexApi.stopRecording();
        assertNull(BraveMexCore.maybeGetInstance());
    }

    @Test
    public void eventsBeforeInitializeAreReplayedWithTheirTime() throws Exception {
        Map<String, String> traits = new HashMap<>();
        traits.put("name", "Ann");
        traits.put("plan", "pro");
        // Three calls before initialize (an exception message with a tag, a custom event with a
        // property, and an identify with traits) are all held until a core exists.
        BraveMexApi.logException(new EventBuilder("checkout failed").addTag("step", "pay"));
        BraveMexApi.recordEvent(new CustomEvent("signup").addProperty("plan", "pro"));
        IdentifyHelper.identify("user-1", traits, false);
        // The sleep puts the held calls strictly before initTime, so the stored times below prove
        // each replayed event kept its call time.
        Thread.sleep(20);
        long initTime = System.currentTimeMillis();
        assertTrue(init(true));

        List<JSONObject> exceptions = storedOfType("lr.core.Exception");
        List<JSONObject> custom = storedOfType("lr.CustomEvent");
        List<JSONObject> identify = storedOfType("lr.Identify");
        assertEquals(1, exceptions.size());
        assertEquals(1, custom.size());
        assertEquals(1, identify.size());
        assertTrue(exceptions.get(0).getLong("time") < initTime);
        assertTrue(custom.get(0).getLong("time") < initTime);
        assertTrue(identify.get(0).getLong("time") < initTime);
        JSONObject exception = exceptions.get(0).getJSONObject("data");
        // A message-only exception is stored with exceptionType MESSAGE and its text under
        // message.value.
        assertEquals("MESSAGE", exception.getString("exceptionType"));
        assertEquals("checkout failed", exception.getJSONObject("message").getString("value"));
        assertEquals("pay", exception.getJSONObject("tags").getString("step"));
        assertEquals("pro", custom.get(0).getJSONObject("data").getJSONObject("properties").getString("plan"));
        JSONObject user = identify.get(0).getJSONObject("data");
        // Identify stores userID and name at the top level and the whole traits map under traits.
        assertEquals("user-1", user.getString("userID"));
        assertEquals("Ann", user.getString("name"));
        assertEquals("pro", user.getJSONObject("traits").getString("plan"));

        // Once running, calls are stored at once, in order, with the time of the call.
        BraveMexApi.recordEvent(new CustomEvent("later"));
        custom = storedOfType("lr.CustomEvent");
        assertEquals(2, custom.size());
        assertEquals("later", custom.get(1).getJSONObject("data").getString("name"));
        assertTrue(custom.get(1).getLong("time") >= initTime);
        // Indexes grow with each stored event, so the later call's index is higher than the
        // replayed one's.
        assertTrue(custom.get(1).getInt("index") > custom.get(0).getInt("index"));
    }
}
