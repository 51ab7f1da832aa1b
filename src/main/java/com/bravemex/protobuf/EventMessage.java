package com.bravemex.protobuf;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A built event message: its fields as JSON, and that JSON as UTF-8 bytes.
 */
public class EventMessage {
    private final JSONObject json;

    public EventMessage(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public byte[] toByteArray() {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
