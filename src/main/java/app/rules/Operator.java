package app.rules;

/**
 * How a param is compared with its values.
 */
public final class Operator {
    private Operator() {
    }

    public enum OperatorType {
        IS("is"), IS_NOT("isNot"), CONTAINS("contains"), NOT_CONTAINS("notContains"),
        STARTS_WITH("startsWith"), ENDS_WITH("endsWith"), MATCHES("matches");

        private final String jsonName;

        OperatorType(String jsonName) {
            this.jsonName = jsonName;
        }

        /**
         * Matches the JSON name; an unknown or null name gives null.
         */
        public static OperatorType fromString(String name) {
            for (OperatorType type : values()) {
                if (type.jsonName.equals(name)) return type;
            }
            return null;
        }
    }
}
