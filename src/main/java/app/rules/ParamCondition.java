package app.rules;

import java.util.List;

import app.rules.Operator.OperatorType;

/**
 * One param of a condition: its type, the operator and the values it is compared with.
 */
public abstract class ParamCondition {
    private final ParamType type;
    public final OperatorType operator;
    public final List values;

    protected ParamCondition(ParamType type, OperatorType operator, List values) {
        this.type = type;
        this.operator = operator;
        this.values = values;
    }

    public ParamType getType() {
        return type;
    }

    public enum ParamType {
        SELECTOR("selector"), TAG("tag"), ID("id"), CLASS("class"), TEXT("text"),
        CLICK_TEXT("clickText"), CLICK_SELECTOR("clickSelector");

        private final String jsonName;

        ParamType(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Matches the JSON name; an unknown or null name gives null.
         */
        public static ParamType fromString(String name) {
            for (ParamType type : values()) {
                if (type.jsonName.equals(name)) return type;
            }
            return null;
        }
    }
}
