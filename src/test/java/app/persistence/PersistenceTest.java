/*
 * Tests PersistenceManager as built by PersistenceFactory for one SessionContext under a temporary
 * folder, with disk persistence on or off. Events go in with addEvent, and flush closes the
 * pending events into a batch. getBatches, getTotalSize, mergeBatches, canUpload and purgeBatch
 * then work over the queued batches. The tests check merge limits by session and size,
 * session-scoped discard and flush, and reloading disk batches through a fresh manager. They also
 * check that the in-memory store cannot load and that the size cap applies only to the disk store.
 */
package app.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bravemex.core.BraveMexOptions;
import com.bravemex.core.SessionContext;
import com.bravemex.protobuf.EventMessage;

import events.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channels;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final SessionContext session = new SessionContext("org/app");

    /**
     * Each call builds a new manager over the same root folder, which is how the reload tests see
     * what an earlier manager wrote.
     */
    private PersistenceManager create(boolean disk) throws IOException {
        BraveMexOptions options = new BraveMexOptions();
        options.setDiskPersistenceEnabled(disk);
        return PersistenceFactory.create(session, folder.getRoot(), options);
    }

    /**
     * The text is payloadBytes copies of 'x', and the index comes from the given session, so
     * events are numbered in call order.
     */
    private static Event event(SessionContext session, int payloadBytes) throws Exception {
        JSONObject data = new JSONObject();
        data.put("text", new String(new char[payloadBytes]).replace('\0', 'x'));
        return new Event("lr.CustomEvent", 1000L, session.nextEventIndex(), new EventMessage(data));
    }

    /**
     * Writes the batch through a channel into memory and decodes it as UTF-8, so batch contents
     * can be compared as strings.
     */
    private static String contents(EventBatch batch) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        batch.writeTo(Channels.newChannel(out));
        return out.toString("UTF-8");
    }

    @Test
    public void flushQueuesBatchesAndMergeJoinsCompatibleOnesUpTo10MB() throws Exception {
        PersistenceManager manager = create(false);
        manager.addEvent(event(session, 10));
        manager.flush();
        manager.addEvent(event(session, 20));
        manager.flush();
        List<EventBatch> batches = manager.getBatches();
        assertEquals(2, batches.size());
        // The total size is expected to be the plain sum of the queued batch sizes.
        assertEquals(batches.get(0).getSize() + batches.get(1).getSize(), manager.getTotalSize());
        assertTrue(contents(batches.get(0)).contains("\"lr.CustomEvent\""));

        EventBatch merged = manager.mergeBatches();
        assertTrue(merged instanceof MergedEventBatch);
        assertEquals(manager.getTotalSize(), merged.getSize());
        // A merged batch writes the bytes of its parts back to back, in queue order.
        assertEquals(contents(batches.get(0)) + contents(batches.get(1)), contents(merged));
        assertTrue(manager.canUpload(merged));

        // A batch of another session is not merged in.
        SessionContext next = session.nextSegment();
        // The manager moves to the next segment before this event, so the third batch belongs to
        // another session and mergeBatches stops at the first two.
        manager.updateSession(next);
        manager.addEvent(event(next, 10));
        manager.flush();
        assertEquals(3, manager.getBatches().size());
        assertEquals(2, ((MergedEventBatch) manager.mergeBatches()).getBatches().size());
        assertFalse(manager.canUpload((EventBatch) manager.getBatches().get(0)));

        // Purging the merged batch removes both batches it holds, leaving the other session's
        // batch, whose size becomes the whole total.
        manager.purgeBatch(manager.mergeBatches());
        assertEquals(1, manager.getBatches().size());
        assertEquals(((EventBatch) manager.getBatches().get(0)).getSize(), manager.getTotalSize());

        // Two batches over 10 MB together stay apart.
        manager.addEvent(event(next, 6 * 1024 * 1024));
        manager.flush();
        manager.addEvent(event(next, 6 * 1024 * 1024));
        manager.flush();
        assertSame(manager.getBatches().get(1), ((MergedEventBatch) manager.mergeBatches()).getBatches().get(1));
    }

    @Test
    public void discardAndFlushSessionDropOnlyThatSession() throws Exception {
        PersistenceManager manager = create(true);
        manager.addEvent(event(session, 10));
        manager.flush();
        // Only one flush has run, yet two batches are expected once the session changes.
        manager.addEvent(event(session, 10));
        SessionContext next = session.nextSegment();
        manager.updateSession(next);
        manager.addEvent(event(next, 10));
        assertEquals(2, manager.getBatches().size());

        // Discarding the first session is expected to remove every queued batch and bring the
        // total size to 0.
        manager.discardSession(session);
        assertTrue(manager.getBatches().isEmpty());
        assertEquals(0, manager.getTotalSize());

        // flushSession for the new session is expected to leave the queue empty, while a later add
        // and flush still produces one batch.
        manager.flushSession(next);
        assertTrue(manager.getBatches().isEmpty());
        manager.addEvent(event(next, 10));
        manager.flush();
        assertEquals(1, manager.getBatches().size());
    }

    @Test
    public void diskBatchesAreListedAgainByANewStorage() throws Exception {
        PersistenceManager manager = create(true);
        manager.addEvent(event(session, 10));
        manager.addEvent(event(session, 10));
        manager.flush();
        EventBatch written = (EventBatch) manager.getBatches().get(0);
        // The project id "org/app" becomes two directory levels, and each session gets its own
        // directory under "s".
        assertTrue(new File(folder.getRoot(), "batches/org/app/s/" + session.sessionId).isDirectory());

        // A second manager over the same folder is expected to list the written batch again, with
        // matching session segment, size and bytes.
        PersistenceManager reopened = create(true);
        assertEquals(1, reopened.getBatches().size());
        EventBatch listed = (EventBatch) reopened.getBatches().get(0);
        assertTrue(listed.getSession().sameSegmentAs(session));
        assertEquals(written.getSize(), listed.getSize());
        assertEquals(contents(written), contents(listed));

        // Purging deletes the file, so a third storage finds nothing.
        reopened.purgeBatch(listed);
        assertTrue(create(true).getBatches().isEmpty());
    }

    @Test
    public void inMemoryStorageKeepsNothingAndLoadsNothing() throws Exception {
        PersistenceManager manager = create(false);
        manager.addEvent(event(session, 10));
        manager.flush();
        // In memory mode nothing is written to the folder, so a new manager finds no batches.
        assertTrue(create(false).getBatches().isEmpty());
        assertEquals(0, folder.getRoot().list().length);
        try {
            // The in-memory store refuses loadBatch with UnsupportedOperationException.
            new InMemoryStorage().loadBatch(new BatchContext(session, 0));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void the50MBCapAppliesToAPersistentStoreOnly() throws Exception {
        PersistenceManager memory = create(false);
        // Fifty-one events of about 1 MB pass 50 MB in total, and the in-memory manager is
        // expected to accept them all.
        for (int i = 0; i < 51; i++) {
            memory.addEvent(event(session, 1024 * 1024));
        }
        PersistenceManager disk = create(true);
        try {
            for (int i = 0; i < 51; i++) {
                // The same load on disk is expected to raise IOException with the memory-usage
                // message before the loop finishes.
                disk.addEvent(event(session, 1024 * 1024));
            }
            fail();
        } catch (IOException e) {
            assertEquals("BraveMex is using too much memory. Disabling", e.getMessage());
        }
    }
}
