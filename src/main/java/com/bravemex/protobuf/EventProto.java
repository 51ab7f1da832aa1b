/*
 * Turns builder fields, held under their wire names, into org.json values. toJson walks the fields
 * in insertion order and converts each one through toJsonValue, which recurses into nested
 * builders, messages, maps and lists. Subclasses fill the fields through put, list and map.
 */
package com.bravemex.protobuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the event messages. A builder keeps its fields under their wire names and builds an
 * EventMessage holding them as JSON.
 */
public abstract class EventProto {

    public abstract static class Builder {
        /**
         * Insertion order decides the conversion order; clearing a field and setting it again
         * moves it to the end.
         */
        private final Map<String, Object> fields = new LinkedHashMap<>();

        /**
         * A null value clears the field.
         */
        protected void put(String name, Object value) {
            if (value == null) {
                fields.remove(name);
            } else {
                fields.put(name, value);
            }
        }

        protected Object get(String name) {
            return fields.get(name);
        }

        protected List<Object> list(String name) {
            // The list is created and stored on first use, so callers can append to it in place; a
            // field holding something other than a list makes this cast throw.
            List<Object> values = (List<Object>) fields.get(name);
            if (values == null) {
                values = new ArrayList<>();
                fields.put(name, values);
            }
            return values;
        }

        protected Map<Object, Object> map(String name) {
            // Same as list, with an insertion-ordered map.
            Map<Object, Object> values = (Map<Object, Object>) fields.get(name);
            if (values == null) {
                values = new LinkedHashMap<>();
                fields.put(name, values);
            }
            return values;
        }

        public JSONObject toJson() {
            // Each call builds a new JSONObject from the current fields, so a message built
            // earlier does not see fields set later.
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                try {
                    json.put(field.getKey(), toJsonValue(field.getValue()));
                } catch (JSONException ignored) {
                    // Only non-finite numbers are refused; such a field is left out.
                }
            }
            return json;
        }

        public EventMessage build() {
            return new EventMessage(toJson());
        }
    }

    /**
     * Nested builders and messages become objects, enums their names, maps objects and lists
     * arrays.
     */
    public static Object toJsonValue(Object value) {
        if (value instanceof Builder) {
            return ((Builder) value).toJson();
        } else if (value instanceof EventMessage) {
            return ((EventMessage) value).toJson();
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        } else if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys become strings through String.valueOf, so 1 becomes "1" and a null key
                    // becomes "null"; an entry that put refuses is left out.
                    json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException ignored) {
                }
            }
            return json;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                // Items are converted one by one, so nesting carries through: a list holding the
                // list [1, 2] becomes an array holding an array.
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Values of any other type, such as strings, numbers, booleans or null, are returned
        // unchanged.
        return value;
    }
}
