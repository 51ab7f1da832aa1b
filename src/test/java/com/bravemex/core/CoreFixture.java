/*
 * Test helper that starts the core against an empty on-disk batch directory and reads back what it
 * stored. start clears the directory, grants permissions and initializes with disk persistence, so
 * events land in batch files. stored walks those files in sorted path order and decodes their
 * length-prefixed JSON records. await retries stored for events written on other threads, and stop
 * is called from each test's teardown.
 */
package com.bravemex.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Starts a core with disk batches and reads back the events it stored. */
public final class CoreFixture {
    private CoreFixture() {
    }

    /**
     * Throws AssertionError when initialize returns false; otherwise it returns the core
     * singleton, and crashReporter may be null.
     */
    public static BraveMexCore start(CrashReporter crashReporter) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Deleting first means stored sees only the events of the current test.
        delete(batchDir());
        if (!BraveMexApi.initialize(app, app, options -> {
            options.setAppId("org/app");
            // Disk persistence is what writes the batch files that stored reads.
            options.setDiskPersistenceEnabled(true);
            options.setCrashReporter(crashReporter);
        })) {
            throw new AssertionError("initialize failed");
        }
        return BraveMexCore.maybeGetInstance();
    }

    public static void stop() {
        BraveMexApi.stopRecording();
        PendingTaskRunner.reset(true);
    }

    /** The data of every stored event of the given wire type, in storage order. */
    public static List<JSONObject> stored(String type) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        List<File> files = new ArrayList<>();
        collect(batchDir(), files);
        for (File file : files) {
            // Each record is a 4-byte big-endian length followed by that many UTF-8 bytes of event
            // JSON with type and data; a length of 42 reads the next 42 bytes, and a truncated
            // file throws BufferUnderflowException.
            ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            while (bytes.hasRemaining()) {
                byte[] body = new byte[bytes.getInt()];
                bytes.get(body);
                JSONObject event = new JSONObject(new String(body, StandardCharsets.UTF_8));
                if (event.getString("type").equals(type)) found.add(event.getJSONObject("data"));
            }
        }
        return found;
    }

    /** Waits up to 5 s for the given number of events of a type (for work done on other threads). */
    public static List<JSONObject> await(String type, int count) throws Exception {
        // 100 polls 50 ms apart make the 5 s; on timeout the short list is returned, so the
        // caller's own assertion fails.
        for (int i = 0; i < 100; i++) {
            List<JSONObject> found = stored(type);
            if (found.size() >= count) return found;
            Thread.sleep(50);
        }
        return stored(type);
    }

    private static File batchDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bravemex/batches");
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) return;
        // Sorting by path fixes the file order, and that order is the storage order stored
        // promises.
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) collect(child, files);
            else files.add(child);
        }
    }

    /**
     * Children are deleted first because a non-empty directory cannot be deleted; a missing path
     * is simply skipped.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
