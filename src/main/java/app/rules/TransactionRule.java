package app.rules;

/**
 * A rule spanning from a start condition to an end condition.
 */
public class TransactionRule extends Rule {
    public final boolean onlyMatchOnce;
    public final EventCondition startTrigger;
    public final EventCondition endTrigger;

    public TransactionRule(String uuid, boolean onlyMatchOnce, EventCondition startTrigger, EventCondition endTrigger) {
        super(uuid);
        this.onlyMatchOnce = onlyMatchOnce;
        this.startTrigger = startTrigger;
        this.endTrigger = endTrigger;
    }
}
