package com.bravemex.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PendingTaskRunner {
    static private List pendingTasks = new ArrayList();
    static private final AtomicBoolean flushing = new AtomicBoolean(false);
    static private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * reset(false) only clears the flushing flag. reset(true) also clears initialized and drops
     * every queued task.
     */
    static void reset(boolean includeTasks) {
        flushing.set(false);

        if (includeTasks) {
            initialized.set(false);
            pendingTasks = new ArrayList();
        }
    }

    static void runPendingTasks(BraveMexCore core) {
        // Only the first caller proceeds. Later calls return at once until reset clears the flag.
        if (!flushing.compareAndSet(false, true)) {
            return;
        }

        Iterator iterator = new ArrayList(pendingTasks).iterator();

        // queued tasks cannot be run and fail here
        if (iterator.hasNext()) {
            androidx.appcompat.app.A_2.a(iterator.next());
            throw null;
        }

        core.onPendingTasksRun();
    }
}
