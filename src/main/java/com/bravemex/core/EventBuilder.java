/*
 * Collects a message name with string tags and properties, then turns them into a LogMessage
 * builder of type MESSAGE. The name is used as the message body, as the only argument, and,
 * together with the type, as input to the error hash. As a result, events with the same name share
 * a hash whatever their tags and properties.
 */
package com.bravemex.core;

import java.util.HashMap;
import java.util.Map;

import events.LogMessage;

import org.json.JSONArray;

import payload.BodyFactory;

import util.HashUtil;

public class EventBuilder {
    private final String messageName;
    private final Map properties;
    private final Map tags;

    public EventBuilder(String messageName) {
        this.messageName = messageName;
        properties = new HashMap();
        tags = new HashMap();
    }

    /**
     * Reads the current maps on every call, so build can be called again after more tags or
     * properties are added.
     */
    LogMessage.LogMessageBuilder build() {
        LogMessage.LogMessageBuilder logMessageBuilder = LogMessage.newBuilder();
        logMessageBuilder.setType(LogMessage.LogMessageType.MESSAGE);
        logMessageBuilder.setMessage(BodyFactory.ofString(messageName));
        JSONArray args = new JSONArray();
        args.put(messageName);
        logMessageBuilder.setArguments(BodyFactory.ofJsonArray(args));
        logMessageBuilder.putAllTags(tags);
        logMessageBuilder.putAllProperties(properties);
        logMessageBuilder.setErrorHash(Integer.toString(HashUtil.hash(messageName, LogMessage.LogMessageType.MESSAGE)));
        return logMessageBuilder;
    }

    /**
     * A later value replaces an earlier one for the same key; returns this for chaining.
     */
    public EventBuilder addProperty(String key, String val) {
        properties.put(key, val);
        return this;
    }

    public EventBuilder addTag(String key, String val) {
        tags.put(key, val);
        return this;
    }
}
