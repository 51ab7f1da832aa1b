package events;

import com.bravemex.protobuf.EventMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unit stored in batches: wire type, time, index in the session and the message.
 */
public class Event {
    private final String type;
    private final long timestamp;
    private final int index;
    private final EventMessage message;

    public Event(String type, long timestamp, int index, EventMessage message) {
        this.type = type;
        this.timestamp = timestamp;
        this.index = index;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public EventMessage getMessage() {
        return message;
    }

    /**
     * A 4-byte big-endian length, then the event as UTF-8 JSON {type, time, index, data}.
     */
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", timestamp);
            json.put("index", index);
            json.put("data", message.toJson());
        } catch (JSONException ignored) {
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array();
    }
}
