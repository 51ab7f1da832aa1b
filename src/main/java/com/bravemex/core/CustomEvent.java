/*
 * Collects a name and string properties through chained addProperty calls, which BraveMexCore
 * turns into a JSON custom event.
 */
package com.bravemex.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An event the app names itself, with string properties.
 */
public class CustomEvent {
    private final String name;
    private final Map properties = new HashMap();

    public CustomEvent(String name) {
        this.name = name;
    }

    /**
     * A repeated key keeps its last value.
     */
    public CustomEvent addProperty(String key, String value) {
        properties.put(key, value);
        return this;
    }

    String getName() {
        return name;
    }

    Map getProperties() {
        return properties;
    }
}
