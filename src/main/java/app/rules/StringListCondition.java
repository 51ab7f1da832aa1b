package app.rules;

import java.util.List;

import app.rules.Operator.OperatorType;
import app.rules.ParamCondition.ParamType;

/**
 * A param compared with a list of plain strings.
 */
public class StringListCondition extends ParamCondition {
    public StringListCondition(ParamType type, OperatorType operator, List<String> values) {
        super(type, operator, values);
    }
}
