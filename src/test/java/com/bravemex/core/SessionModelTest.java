/*
 * Unit tests for the session value type, the parsing enums and the server-response types, with no
 * core started. SessionContext is checked for its derived ids, its per-segment event counter, and
 * how nextSegment, copy and sameSegmentAs relate segments. The enums are checked for case handling
 * and fallbacks. ServerResponse and ResponseData are checked for their state flags, typed getters
 * and flag-name parsing.
 */
package com.bravemex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.persistence.ServerResponse;
import app.persistence.ServerResponse.ResponseData;
import app.persistence.ServerResponse.ResponseData.ResponseFlag;
import app.persistence.UserType;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionModelTest {

    @Test
    public void sessionIdsAndSegments() {
        // App id, session id, sequence 2 and the fourth argument "y" are the parts the ids below
        // are built from; the later arguments hold empty or default values.
        SessionContext session = new SessionContext("org/app", "5-x", 2, "y", 0, 0L, 0L, "u", null, null, null, null, true, null, null, 0L, UserType.ANONYMOUS, null);
        // The dotted id turns the app id's slash into a dot and joins the parts with dots; the
        // storage path keeps the slash and puts "s" before the session id.
        assertEquals("org.app.5-x.2.y", session.toDottedId());
        assertEquals("org/app/s/5-x/2/y", session.toStoragePath());
        // The event counter starts at 0 and returns 0, then 1.
        assertEquals(0, session.nextEventIndex());
        assertEquals(1, session.nextEventIndex());

        // nextSegment keeps the session id, raises the sequence from 2 to 3 and has its own
        // counter starting at 0, while this session has already handed out 0 and 1.
        SessionContext next = session.nextSegment();
        assertEquals(3, next.sequenceNumber);
        assertEquals("5-x", next.sessionId);
        assertFalse(next.sameSegmentAs(session));
        assertEquals(0, next.nextEventIndex());
        // A copy gets a new segment id, so it is not the same segment.
        SessionContext copy = session.copy();
        assertEquals(session.sessionId, copy.sessionId);
        assertFalse(copy.sameSegmentAs(session));
        // Matching the first four arguments is enough to be the same segment, whatever the later
        // arguments hold.
        assertTrue(session.sameSegmentAs(new SessionContext("org/app", "5-x", 2, "y", 9, 1L, 1L, "other", null, null, null, null, false, null, null, 1L, UserType.IDENTIFIED, null)));
        // The one-argument constructor makes a session id with the "5-" prefix.
        assertTrue(new SessionContext("p").sessionId.startsWith("5-"));
    }

    @Test
    public void enumsParseTheirNames() {
        // RecordingExclusion ignores case and maps null to NONE; NetworkType is case-sensitive and
        // falls back to MOBILE; LogLevel falls back to OFF.
        assertEquals(BraveMexApi.RecordingExclusion.EXCLUDED, BraveMexApi.RecordingExclusion.fromString("excluded"));
        assertEquals(BraveMexApi.RecordingExclusion.NONE, BraveMexApi.RecordingExclusion.fromString(null));
        assertEquals(BraveMexApi.NetworkType.WIFI, BraveMexApi.NetworkType.fromString("WIFI"));
        assertEquals(BraveMexApi.NetworkType.MOBILE, BraveMexApi.NetworkType.fromString("wifi"));
        assertEquals(BraveMexApi.LogLevel.DEBUG, BraveMexApi.LogLevel.fromString("DEBUG"));
        assertEquals(BraveMexApi.LogLevel.OFF, BraveMexApi.LogLevel.fromString("loud"));
        // CaptureLevel.fromName is case-sensitive and returns null for an unknown name.
        assertEquals(EventAdder.CaptureLevel.LIMITED, EventAdder.CaptureLevel.fromName("LIMITED"));
        assertNull(EventAdder.CaptureLevel.fromName("limited"));
        assertEquals("lr.core.Exception", EventType.Exception.toString());
        // Code 2 is IDENTIFIED and code 0 maps to UNKNOWN.
        assertEquals(UserType.IDENTIFIED, UserType.fromCode(2));
        assertEquals(UserType.UNKNOWN, UserType.fromCode(0));
    }

    @Test
    public void serverResponsesAndTheirData() throws Exception {
        assertTrue(ServerResponse.success().isSuccess());
        assertFalse(ServerResponse.success().isPartial());
        assertTrue(ServerResponse.failure().isFailure());
        // Giving a list makes the response partial, and the response keeps the items.
        ServerResponse partial = ServerResponse.successWithList(Arrays.asList(1, 2));
        assertTrue(partial.isPartial());
        assertEquals(Arrays.asList(1, 2), partial.getItems());

        // getInt returns a boxed value, or null for a missing key; getSessionIds reads the
        // "sessionIDs" array into a set.
        ResponseData data = new ResponseData(ResponseFlag.START_NEW_SESSION, new JSONObject("{\"n\":3,\"s\":\"t\",\"sessionIDs\":[4,5]}"));
        assertEquals(Integer.valueOf(3), data.getInt("n"));
        assertNull(data.getInt("missing"));
        assertEquals("t", data.getString("s"));
        assertEquals(new HashSet<>(Arrays.asList(4, 5)), data.getSessionIds());
        // getSessionIds gives null when the array holds strings, and null JSON data gives null
        // from getString.
        assertNull(new ResponseData(ResponseFlag.FILTERS, new JSONObject("{\"sessionIDs\":[\"a\"]}")).getSessionIds());
        assertNull(new ResponseData(ResponseFlag.FILTERS, null).getString("s"));

        // FILTERS and RECORDING_CONDITIONS are only found with a "|" and a payload after the name;
        // the bare "FILTERS" gives null.
        assertEquals(ResponseFlag.FILTERS, ResponseFlag.fromName("FILTERS|[]"));
        assertEquals(ResponseFlag.RECORDING_CONDITIONS, ResponseFlag.fromName("RECORDING_CONDITIONS|{}"));
        assertNull(ResponseFlag.fromName("FILTERS"));
        // The name MOBILE_QUOTA_EXCEEDED maps to QUOTA_EXCEEDED, while PAUSE_RECORDING matches
        // without a suffix.
        assertEquals(ResponseFlag.QUOTA_EXCEEDED, ResponseFlag.fromName("MOBILE_QUOTA_EXCEEDED"));
        assertEquals(ResponseFlag.PAUSE_RECORDING, ResponseFlag.fromName("PAUSE_RECORDING"));
    }
}
