/*
 * Creates single-thread executors whose one worker is a named daemon thread.
 */
package utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorFactory {

    /**
     * One daemon worker thread carrying the given name.
     */
    public static ExecutorService create(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            // A daemon worker does not keep the JVM alive, so tasks still queued at exit may never
            // run.
            thread.setDaemon(true);
            return thread;
        });
    }
}
