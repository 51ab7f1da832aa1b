package com.bravemex.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import time.Clock;

/**
 * Runs tasks that need the core: at once when it is ready, else queued with their time and run
 * by runPendingTasks once the core exists.
 */
public abstract class PendingTaskRunner {
    static private List pendingTasks = new ArrayList();
    static private final AtomicBoolean flushing = new AtomicBoolean(false);
    static private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * reset(false) only clears the flushing flag. reset(true) also clears initialized and drops
     * every queued task.
     */
    static synchronized void reset(boolean includeTasks) {
        flushing.set(false);

        if (includeTasks) {
            initialized.set(false);
            pendingTasks = new ArrayList();
        }
    }

    public interface Task {
        void run(BraveMexCore core, Long timestamp);
    }

    public static void run(Task task) {
        BraveMexCore core;
        synchronized (PendingTaskRunner.class) {
            core = BraveMexCore.maybeGetInstance();
            if (!initialized.get() || core == null) {
                pendingTasks.add(new Object[] {task, Clock.now()});
                return;
            }
        }
        task.run(core, Clock.now());
    }

    static void reset() {
        reset(true);
    }

    static synchronized void runPendingTasks(BraveMexCore core) {
        // Only the first caller proceeds. Later calls return at once until reset clears the flag.
        if (!flushing.compareAndSet(false, true)) {
            return;
        }

        Iterator iterator = new ArrayList(pendingTasks).iterator();

        // Each queued task runs with the time it was queued at.
        while (iterator.hasNext()) {
            Object[] pending = (Object[]) iterator.next();
            ((Task) pending[0]).run(core, (Long) pending[1]);
        }
        pendingTasks = new ArrayList();
        initialized.set(true);

        core.onPendingTasksRun();
    }
}
