/*
 * Holds the identity of one segment (project, session, sequence number, segment id and a uuid)
 * along with its timing, an event counter and JSON payloads, and renders that identity as a dotted
 * id or a storage path. Every constructor chains into the full one, so the shorter ones fill in a
 * fresh random segment id, an event index of 0 and start, last-activity and created times from
 * Clock.now(). Derived contexts from withSegment, withSequence, nextSequence and copy go through
 * those shorter constructors, so each gets a new segment id and a restarted counter while the uuid
 * and the same properties object carry over.
 */
package com.bravemex.core;

import time.Clock;
import app.persistence.UserType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionContext {
   public final String projectId;
   public final String sessionId;
   public final int sequenceNumber;
   public final String segmentId;
   public long createdMillis;
   /**
    * Every constructor path sets this to 0.
    */
   public final int retryCount;
   public long startTimeMillis;
   private long lastActivityMillis;
   final JSONObject metadata;
   final JSONObject properties;
   final JSONArray records;
   private final String sourceName;
   private boolean sampled;
   private JSONArray events;
   private String userId;
   private UserType userType;
   private Map attributes;
   /**
    * Atomic so concurrent nextEventIndex calls get distinct indices; starts at the eventIndex
    * passed to the full constructor.
    */
   private final AtomicInteger eventCounter;
   private final String uuid;

   public SessionContext(String projectId) {
      // The session id becomes "5-" plus a random UUID, 38 characters, and the uuid and segment id
      // are two further random UUIDs.
      this(projectId, generateId(), 0, UUID.randomUUID().toString(), null, null, null);
   }

   /**
    * Keeps the caller's uuid, which then passes to every context derived from this one.
    */
   public SessionContext(String projectId, String uuid) {
      this(projectId, generateId(), 0, uuid, null, null, null);
   }

   SessionContext(String projectId, String sessionId, int sequenceNumber, String uuid, JSONObject metadata, JSONObject properties, JSONArray records) {
      this(projectId, sessionId, sequenceNumber, UUID.randomUUID().toString(), uuid, metadata, properties, records);
   }

   SessionContext(String projectId, String sessionId, int sequenceNumber, String segmentId, String uuid, JSONObject metadata, JSONObject properties, JSONArray records) {
      // Defaults are event index 0, start, last activity and created times of now, and sampled
      // true. The user type is ANONYMOUS, and source, events, user and attributes are null.
      this(projectId, sessionId, sequenceNumber, segmentId, 0, Clock.now(), Clock.now(), uuid, metadata, properties, records, null, true, null, null, Clock.now(), UserType.ANONYMOUS, null);
   }

   SessionContext(String projectId, String sessionId, int sequenceNumber, String uuid, JSONObject metadata, JSONObject properties, JSONArray records, String sourceName, boolean sampled, JSONArray events, String userId, UserType userType, Map attributes) {
      // Unlike the other fields passed in, segment id, event index and the three times are not
      // taken over but generated afresh.
      this(projectId, sessionId, sequenceNumber, UUID.randomUUID().toString(), 0, Clock.now(), Clock.now(), uuid, metadata, properties, records, sourceName, sampled, events, userId, Clock.now(), userType, attributes);
   }

   public SessionContext(String projectId, String sessionId, int sequenceNumber, String segmentId, int eventIndex, long startTimeMillis, long lastActivityMillis, String uuid, JSONObject metadata, JSONObject properties, JSONArray records, String sourceName, boolean sampled, JSONArray events, String userId, long createdMillis, UserType userType, Map attributes) {
      this.sampled = false;
      this.retryCount = 0;
      this.projectId = projectId;
      this.sessionId = sessionId;
      this.sequenceNumber = sequenceNumber;
      this.segmentId = segmentId;
      this.eventCounter = new AtomicInteger(eventIndex);
      this.startTimeMillis = startTimeMillis;
      this.lastActivityMillis = lastActivityMillis;
      this.uuid = uuid;
      this.metadata = metadata;
      this.properties = properties;
      this.records = records;
      this.sourceName = sourceName;
      this.sampled = sampled;
      this.events = events;
      this.userId = userId;
      this.userType = userType;
      this.attributes = attributes;
      this.createdMillis = createdMillis;
   }

   private static String generateId() {
      return String.format("5-%s", UUID.randomUUID().toString());
   }

   public String toDottedId() {
      // Every slash in projectId becomes a dot: project "a/b", session "s", sequence 2, segment
      // "g" gives "a.b.s.2.g".
      return this.projectId.replace('/', '.') + "." + this.sessionId + "." + this.sequenceNumber + "." + this.segmentId;
   }

   public String toStoragePath() {
      // The same inputs give "a/b/s/s/2/g"; projectId keeps its slashes here.
      return this.projectId + "/s/" + this.sessionId + "/" + this.sequenceNumber + "/" + this.segmentId;
   }

   void resetCounter() {
      this.eventCounter.set(0);
   }

   /**
    * Metadata is dropped, and sampling, source, user, user type and attributes revert to defaults.
    * Only projectId, uuid and properties carry over.
    */
   public SessionContext withSegment(String sessionId, int sequenceNumber, JSONArray records) {
      // The event counter also restarts at 0 and the times at now, because the chained constructor
      // supplies them.
      return new SessionContext(this.projectId, sessionId, sequenceNumber, this.uuid, null, this.properties, records);
   }

   /**
    * Not an exact copy: the segment id is regenerated, the counter restarts at 0 and the times are
    * reset, so sameSegmentAs on the result and this returns false.
    */
   public SessionContext copy() {
      return new SessionContext(this.projectId, this.sessionId, this.sequenceNumber, this.uuid, this.metadata, this.properties, this.records, this.sourceName, this.sampled, this.events, this.userId, this.userType, this.attributes);
   }

   /**
    * Passes this context's own records array, the same instance, to a context one sequence number
    * higher.
    */
   public SessionContext nextSegment() {
      return this.nextSequence(this.records);
   }

   public SessionContext withSequence(int sequenceNumber, JSONArray records) {
      return new SessionContext(this.projectId, this.sessionId, sequenceNumber, this.uuid, null, this.properties, records);
   }

   public SessionContext nextSequence(JSONArray records) {
      return this.withSequence(this.sequenceNumber + 1, records);
   }

   public boolean sameSegmentAs(SessionContext other) {
      // uuid is not compared, so two contexts with the same four parts match even with different
      // uuids.
      return this.projectId.equals(other.projectId) && this.sessionId.equals(other.sessionId) && this.sequenceNumber == other.sequenceNumber && this.segmentId.equals(other.segmentId);
   }

   void markStart() {
      this.startTimeMillis = Clock.now();
      this.lastActivityMillis = Clock.now();
   }

   /**
    * Returns the value before incrementing: a fresh context gives 0, then 1, and each call also
    * moves last activity to now.
    */
   public int nextEventIndex() {
      this.touchActivity();
      return this.eventCounter.getAndIncrement();
   }

   void touchActivity() {
      this.setLastActivityMillis(Clock.now());
   }

   /**
    * Read against the clock on each call: start 1000 and now 4500 give 3500.
    */
   public long getElapsedMillis() {
      return Clock.now() - this.startTimeMillis;
   }

   public EventAdder.CaptureLevel getSourceType() {
      return EventAdder.CaptureLevel.fromName(this.sourceName);
   }

   public long getLastActivityMillis() {
      return this.lastActivityMillis;
   }

   public boolean isSampled() {
      return this.sampled;
   }

   public JSONArray getRecords() {
      return this.records;
   }

   public JSONArray getEvents() {
      return this.events;
   }

   /**
    * The same object is handed to every derived context, so a change through it shows in all of
    * them.
    */
   public JSONObject getProperties() {
      return this.properties;
   }

   public Map getAttributes() {
      return this.attributes;
   }

   public String getUserId() {
      return this.userId;
   }

   public UserType getUserType() {
      return this.userType;
   }

   public JSONObject getMetadata() {
      return this.metadata;
   }

   public String getUuid() {
      return this.uuid;
   }

   public void setSampled(boolean sampled) {
      this.sampled = sampled;
   }

   public void setLastActivityMillis(long lastActivityMillis) {
      this.lastActivityMillis = lastActivityMillis;
   }
}
