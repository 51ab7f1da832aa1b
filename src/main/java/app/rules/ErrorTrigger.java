package app.rules;

import java.util.Map;

import app.rules.EventCondition.EventType;
import app.rules.ParamCondition.ParamType;

/**
 * A trigger for an error state, carrying the hash of the error it watches for.
 */
public class ErrorTrigger extends Trigger {
    public final boolean onlyMatchOnce;
    public final String nrfHash;

    public ErrorTrigger(String uuid, boolean onlyMatchOnce, Map<ParamType, ParamCondition> params, TriggerType actionType, EventType eventType, String nrfHash) {
        super(uuid, params, eventType, actionType);
        this.onlyMatchOnce = onlyMatchOnce;
        this.nrfHash = nrfHash;
    }
}
