/*
 * Identifies a batch by its session and its sequence number. Two contexts are compatible when
 * their sessions are in the same segment, whatever their sequences are. toString joins the
 * session's dotted id and the sequence with '#', so sequence 3 gives <dotted id>#3.
 */
package app.persistence;

import com.bravemex.core.SessionContext;

/**
 * The session segment a batch belongs to, and the batch's number within it.
 */
public class BatchContext {
    private final SessionContext session;
    private final int sequence;

    public BatchContext(SessionContext session, int sequence) {
        this.session = session;
        this.sequence = sequence;
    }

    public SessionContext getSession() {
        return session;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean matches(SessionContext other) {
        return session.sameSegmentAs(other);
    }

    public boolean isCompatible(BatchContext other) {
        return matches(other.session);
    }

    @Override
    public String toString() {
        return session.toDottedId() + "#" + sequence;
    }
}
