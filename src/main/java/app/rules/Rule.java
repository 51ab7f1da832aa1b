package app.rules;

/**
 * A parsed rule; every rule is identified by the uuid it was sent with.
 */
public abstract class Rule {
    public final String uuid;

    protected Rule(String uuid) {
        this.uuid = uuid;
    }
}
