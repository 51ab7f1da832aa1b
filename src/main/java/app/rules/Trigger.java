package app.rules;

import java.util.Map;

import app.rules.EventCondition.EventType;
import app.rules.ParamCondition.ParamType;

/**
 * A rule that fires its action type when an event matching its params is seen.
 */
public class Trigger extends Rule {
    public final Map<ParamType, ParamCondition> params;
    public final EventType eventType;
    public final TriggerType actionType;

    public Trigger(String uuid, Map<ParamType, ParamCondition> params, EventType eventType, TriggerType actionType) {
        super(uuid);
        this.params = params;
        this.eventType = eventType;
        this.actionType = actionType;
    }

    public enum TriggerType {
        START_RECORDING, STOP_RECORDING, SAMPLE, FILTER;

        /**
         * Matches the enum name, ignoring case; an unknown or null name gives null.
         */
        public static TriggerType fromString(String name) {
            for (TriggerType type : values()) {
                if (type.name().equalsIgnoreCase(name)) return type;
            }
            return null;
        }
    }
}
