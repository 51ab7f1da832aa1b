package app.rules;

import java.util.List;

import app.rules.Operator.OperatorType;
import app.rules.ParamCondition.ParamType;

/**
 * A param compared with parsed click selectors (see {@link ClickSelectorParser}).
 */
public class ClickSelectorCondition extends ParamCondition {
    public ClickSelectorCondition(ParamType type, OperatorType operator, List values) {
        super(type, operator, values);
    }
}
