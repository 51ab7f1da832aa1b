/*
 * Robolectric tests for small shared helpers: provider wrappers and memoization, Gson field
 * mapping for PatchInfo, native library paths under the app files directory, context unwrapping,
 * filtering of close-system-dialog broadcasts, and level-gated logging. The tests are independent
 * except that DiagnosticsSetup's level and ShadowLog's buffer are reset inside the logging test.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;
import org.robolectric.RuntimeEnvironment;
import com.google.gson.Gson;
import dagger.Lazy;
import injection.support.InstanceProvider;
import injection.support.MemoizingProvider;
import injection.support.Preconditions;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import logging.DiagnosticsSetup;
import logging.TaggedLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import patch.info.PatchInfo;
import receiver.home.CloseListener;
import receiver.home.SystemDialogWatcher;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void providersMemoizeOnceAndRefuseNull() {
        assertEquals("x", InstanceProvider.of("x").get());
        // Passing null fails as soon as of() is called, not later on get().
        assertThrows(NullPointerException.class, () -> InstanceProvider.of(null));

        AtomicInteger calls = new AtomicInteger();
        // The delegate returns a new array on every call, so assertSame can only pass if the
        // result is cached; the counter shows the delegate ran once.
        Provider<Object> memo = MemoizingProvider.memoize((Provider<Object>) () -> new Object[] {calls.incrementAndGet()});
        assertSame(memo.get(), memo.get());
        assertEquals(1, calls.get());
        // Memoizing an already memoized provider hands back the same instance instead of wrapping
        // it a second time.
        assertSame(memo, MemoizingProvider.memoize(memo));

        Lazy<Object> lazy = MemoizingProvider.asLazy(memo);
        // asLazy returns the memoizing provider itself, so it already serves as a dagger Lazy.
        assertSame(memo, lazy);
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null, "must not be null"));
    }

    @Test
    public void memoizerRejectsARecursiveCallThatReturnsADifferentResult() {
        // The one-element array lets the lambda call its own provider, which does not exist yet
        // when the lambda is written.
        Provider<Object>[] self = new Provider[1];
        AtomicInteger depth = new AtomicInteger();
        self[0] = MemoizingProvider.memoize((Provider<Object>) () -> {
            // Only the first call re-enters get(). The nested call and the outer call each create
            // a distinct Object, and get() must throw IllegalStateException rather than return
            // either one.
            if (depth.incrementAndGet() == 1) {
                self[0].get();
            }
            return new Object();
        });
        assertThrows(IllegalStateException.class, () -> self[0].get());
    }

    @Test
    public void patchInfoReadsItsSerializedNames() {
        // The JSON keys patchNum, patchSize and patchVer must feed getCount, getSize (a long) and
        // getVersion.
        PatchInfo info = new Gson().fromJson("{\"patchNum\":3,\"patchSize\":1024,\"patchVer\":\"7\"}", PatchInfo.class);
        assertEquals(3, info.getCount());
        assertEquals(1024L, info.getSize());
        assertEquals("7", info.getVersion());
    }

    @Test
    public void nativeLibPathsLiveUnderTheAppFilesDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = app.getFilesDir().getAbsolutePath();
        // The directory path keeps its trailing separator, so the .so path is that directory plus
        // "libVdr.so".
        assertEquals(base + File.separator, nativelib.NativeLibPaths.libDirPath);
        assertEquals(base + File.separator + "libVdr.so", nativelib.NativeLibPaths.libVdrPath);
    }

    @Test
    public void contextHelperUnwrapsWrapperChains() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Context wrapped = new ContextWrapper(new ContextWrapper(app));
        // findContextOfType is looked up by name and invoked with a null receiver, so it must be
        // public and static. It must reach the Application through two wrappers and return null
        // when no Activity is in the chain.
        java.lang.reflect.Method find = Class.forName("context.util.ContextHelper")
                .getMethod("findContextOfType", Context.class, Class.class);
        assertSame(app, find.invoke(null, wrapped, Application.class));
        assertNull(find.invoke(null, wrapped, android.app.Activity.class));
    }

    @Test
    public void systemDialogWatcherPassesOnlyHomeKeyAndRecentApps() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        SystemDialogWatcher watcher = new SystemDialogWatcher(app);
        watcher.setListener(new CloseListener() {
            @Override public void onHomeKey() { heard.add("home"); }
            @Override public void onRecentApps() { heard.add("recents"); }
        });
        watcher.register();
        // Four broadcasts: "homekey", "recentapps", "assist", and one with no reason extra; only
        // the first two may reach the listener, in that order.
        for (String reason : new String[] {"homekey", "recentapps", "assist", null}) {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (reason != null) {
                intent.putExtra("reason", reason);
            }
            app.sendBroadcast(intent);
        }
        // Sent broadcasts are only queued; idling the main looper delivers them before the
        // assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("home", "recents"), heard);
    }

    @Test
    public void loggerWritesAtAndAboveItsConfiguredLevel() {
        // Clearing the log buffer keeps earlier tests' lines under tag "t" out of the comparison.
        ShadowLog.clear();
        // At INFO, the debug line is dropped while the info line and the static error line are
        // kept. Switching to OFF then drops even an error.
        DiagnosticsSetup.configure(com.bravemex.core.BraveMexApi.LogLevel.INFO);
        TaggedLogger logger = new TaggedLogger("t");
        logger.debug("hidden");
        logger.info("shown");
        logging.Logger.error("t", "static");
        DiagnosticsSetup.configure(com.bravemex.core.BraveMexApi.LogLevel.OFF);
        logger.error("silenced");
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("t")) {
            seen.add(item.type + ":" + item.msg);
        }
        // item.type holds the numeric android.util.Log priority, so entries are compared as
        // "priority:message".
        assertEquals(List.of(Log.INFO + ":shown", Log.ERROR + ":static"), seen);
        // The level is left at WARN, not OFF, once the test ends.
        DiagnosticsSetup.configure(com.bravemex.core.BraveMexApi.LogLevel.WARN);
    }
}
