/*
 * A rule, identified by its uuid, that holds an event type, conditions keyed by param type, and a
 * match-once flag. The params map is stored as it is passed in, not copied.
 */
package app.rules;

import java.util.Map;

import app.rules.ParamCondition.ParamType;

/**
 * A condition on one kind of event, given by its params.
 */
public class EventCondition extends Rule {
    public final boolean onlyMatchOnce;
    public final Map<ParamType, ParamCondition> params;
    public final EventType eventType;

    public EventCondition(String uuid, boolean onlyMatchOnce, Map<ParamType, ParamCondition> params, EventType eventType) {
        super(uuid);
        this.onlyMatchOnce = onlyMatchOnce;
        this.params = params;
        this.eventType = eventType;
    }

    public enum EventType {
        DEFAULT, ELEMENT_VISIBLE_VIEW, ELEMENT_VISIBLE_TEXT, CLICKED
    }
}
