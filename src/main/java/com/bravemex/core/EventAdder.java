/*
 * Base for event sinks. The add helpers all funnel into the two abstract enqueue methods, filling
 * in no stack trace, a false filter flag and a null list or timestamp where none is given.
 * Alongside that, it keeps per-hash repeat counters for exceptions, a capture level and
 * per-segment flags that isBlocked consults. It also holds a list of integer ids that removeIds
 * prunes. getEvents and getFlagsByKey hand out the live collections rather than copies.
 */
package com.bravemex.core;

import com.bravemex.protobuf.EventMessage;
import com.bravemex.protobuf.EventProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public abstract class EventAdder {

    private final Map hashCounts = new ConcurrentHashMap();
    // Maps segment keys to flags; at LIMITED capture level a false flag blocks the segment
    Map flagsByKey = new HashMap();
    List events = new ArrayList();
    ActivityEventTracker activityEventTracker;
    CaptureLevel captureLevel = null;
    public boolean enabled = false;

    public abstract void start();

    public abstract void stop();

    public abstract void enqueueEvent(EventType eventType, EventMessage eventMessage, StackTraceElement[] stacktraceElements, boolean ifNotFiltered, List elements, Long timestamp);

    public abstract void enqueueMessage(EventType eventType, EventProto.Builder eventBuilder, StackTraceElement[] stackTraceElements, boolean ifNotFiltered, List elements, Long timestamp);

    public abstract void setTimestamp(long timestamp);

    public abstract void reset();

    public enum CaptureLevel {
        NONE, LIMITED, FULL;

        /**
         * Matches the constant name exactly and case-sensitively; null or any other text gives
         * null, not an exception.
         */
        public static CaptureLevel fromName(String name) {
            if (name == null) {
                return null;
            }

            switch (name) {
                case "FULL":
                    return FULL;
                case "NONE":
                    return NONE;
                case "LIMITED":
                    return LIMITED;
                default:
                    return null;
            }
        }
    }

    /**
     * Remapping function for compute: an absent count becomes 1, otherwise the count grows by one.
     */
    private static Integer increment(Integer key, Integer oldValue) {
        if (oldValue == null) {
            return 1;
        }
        return oldValue + 1;
    }

    /**
     * The key is the segment's sequence number as a string, so sequence number 7 looks up "7". The
     * segment is blocked only under LIMITED and only when that key maps to false; a missing key or
     * any other level lets it through.
     */
    public boolean isBlocked(SessionContext segment) {
        String referenceId = String.valueOf(segment.sequenceNumber);
        if (captureLevel == CaptureLevel.LIMITED) {
            return flagsByKey.containsKey(referenceId) && !(boolean)flagsByKey.get(referenceId);
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCaptureLevel(CaptureLevel captureLevel) {
        this.captureLevel = captureLevel;
    }

    public void addEventMessage(EventType type, EventMessage message, Long timestamp) {
        this.enqueueEvent(type, message, null, false, null, timestamp);
    }

    public void addEvent(EventType type, EventProto.Builder builder) {
        this.enqueueMessage(type, builder, null, false, null, null);
    }

    public void addEventAt(EventType type, EventProto.Builder builder, Long timestamp) {
        this.enqueueMessage(type, builder, null, false, null, timestamp);
    }

    public void addEventWithList(EventType type, EventProto.Builder builder, List list, Long timestamp) {
        this.enqueueMessage(type, builder, null, false, list, timestamp);
    }

    public void addEventFlagged(EventType type, EventProto.Builder builder, boolean ifNotFiltered) {
        this.enqueueMessage(type, builder, null, ifNotFiltered, null, null);
    }

    public void addEventWithStack(EventType type, EventProto.Builder builder, StackTraceElement[] stackTraceElements, Long timestamp) {
        this.enqueueMessage(type, builder, stackTraceElements, false, null, timestamp);
    }

    public abstract String getSessionId();

    public abstract Boolean isActive();

    public abstract double getCpuUsage();

    public abstract double getMemoryUsage();

    /**
     * Counts are keyed on String.hashCode of the given text, so two texts with equal hash codes
     * share a counter. compute on the concurrent map updates atomically, so three calls with "123"
     * return 1, 2 and 3.
     */
    public int countHash(String exceptionHash) {
        int hash = exceptionHash.hashCode();
        return (int)this.hashCounts.compute(hash, (BiFunction<Integer, Integer, Integer>) EventAdder::increment);
    }

    /**
     * Treats events as Integer ids and removes every element found in ids, in place.
     */
    public void removeIds(Set ids) {
        Iterator<Integer> iterator = ((List<Integer>) this.events).iterator();
        while (iterator.hasNext()) {
            if (ids.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public List getEvents() {
        return events;
    }

    public Map getFlagsByKey() {
        return this.flagsByKey;
    }
}
