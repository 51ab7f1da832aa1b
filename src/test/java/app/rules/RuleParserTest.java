/*
 * Feeds hand-built JSON rules to the static RuleParser methods and checks the parsed objects. The
 * params helper builds the trigger shape these rules share: a "params" array of entries with a
 * name, an operator and one string. The tests cover the rule kinds parseRule returns (event
 * condition, transaction and error trigger) and its null result. They also cover the list,
 * sampling and threshold parsers, and the inputs that must raise JSONException.
 */
package app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.rules.EventCondition.EventType;
import app.rules.Operator.OperatorType;
import app.rules.ParamCondition.ParamType;
import app.rules.Trigger.TriggerType;

@RunWith(RobolectricTestRunner.class)
public class RuleParserTest {
    /**
     * Arguments are read in threes: name, operator, value. A count that is not a multiple of three
     * ends in ArrayIndexOutOfBoundsException on the last partial group.
     */
    private static JSONObject params(String... nameOperatorValue) throws JSONException {
        JSONArray params = new JSONArray();
        for (int i = 0; i < nameOperatorValue.length; i += 3) {
            params.put(new JSONObject().put("name", nameOperatorValue[i]).put("operator", nameOperatorValue[i + 1])
                    .put("strings", new JSONArray().put(nameOperatorValue[i + 2])));
        }
        return new JSONObject().put("params", params);
    }

    @Test
    public void parseRuleGivesTriggerTransactionOrErrorTrigger() throws JSONException {
        // A rule with a trigger but no transaction or isErrorState is expected to parse as an
        // EventCondition.
        EventCondition condition = (EventCondition) RuleParser.parseRule(new JSONObject()
                .put("uuid", "u1").put("onlyMatchOnce", true)
                .put("trigger", params("text", "contains", "Pay", "id", "is", "com\\.app\\.pay\\:1")));
        assertEquals("u1", condition.uuid);
        assertTrue(condition.onlyMatchOnce);
        // The id value com\.app\.pay\:1 loses the backslash before each dot but keeps the one
        // before the colon.
        assertEquals(Arrays.asList("com.app.pay\\:1"), condition.params.get(ParamType.ID).values);
        assertEquals(OperatorType.CONTAINS, condition.params.get(ParamType.TEXT).operator);
        // The last param in the rule decides the event type.
        assertEquals(EventType.ELEMENT_VISIBLE_VIEW, condition.eventType);
        // With text last instead of id, the type becomes ELEMENT_VISIBLE_TEXT, which is what shows
        // the last param deciding.
        assertEquals(EventType.ELEMENT_VISIBLE_TEXT, RuleParser.parseTriggerCondition("u1", true, params("id", "is", "a", "text", "is", "b")).eventType);

        // Each of startTrigger and endTrigger parses as its own condition, and an empty params
        // array gives the DEFAULT event type.
        TransactionRule transaction = (TransactionRule) RuleParser.parseRule(new JSONObject()
                .put("uuid", "u2").put("onlyMatchOnce", false).put("transaction", new JSONObject()
                        .put("startTrigger", params("clickText", "is", "Buy"))
                        .put("endTrigger", new JSONObject().put("params", new JSONArray()))));
        assertEquals(EventType.CLICKED, transaction.startTrigger.eventType);
        assertEquals(EventType.DEFAULT, transaction.endTrigger.eventType);
        // The end trigger takes the outer rule's uuid.
        assertEquals("u2", transaction.endTrigger.uuid);

        ErrorTrigger error = (ErrorTrigger) RuleParser.parseRule(new JSONObject()
                .put("isErrorState", true).put("uuid", "u3").put("nrfHash", "h").put("onlyMatchOnce", true)
                .put("type", "stop_recording").put("trigger", params("clickSelector", "is", "android\\.widget\\.ListView > Button#ok.primary")));
        assertEquals("h", error.nrfHash);
        assertSame(TriggerType.STOP_RECORDING, error.actionType);
        assertEquals(EventType.CLICKED, error.eventType);
        // For clickSelector the stored value is the parsed step list rather than a string.
        List<ClickSelectorParser.Step> steps = (List<ClickSelectorParser.Step>) error.params.get(ParamType.CLICK_SELECTOR).values.get(0);
        assertEquals("android.widget.ListView", steps.get(0).name);
        assertEquals("Button", steps.get(1).name);
        assertEquals("ok", steps.get(1).id);
        assertEquals(Arrays.asList("primary"), steps.get(1).classes);

        // isErrorState false with neither trigger nor transaction gives null.
        assertNull(RuleParser.parseRule(new JSONObject().put("isErrorState", false).put("uuid", "u4").put("onlyMatchOnce", true)));
    }

    @Test
    public void parseRulesSamplingAndThreshold() throws JSONException {
        // A rule with a type but no isErrorState is expected to parse as a plain Trigger, not an
        // ErrorTrigger.
        JSONArray rules = new JSONArray().put(new JSONObject().put("uuid", "r1").put("type", "start_recording")
                .put("trigger", params("selector", "matches", "a\\.b")));
        List parsed = RuleParser.parseRules(rules);
        Trigger trigger = (Trigger) parsed.get(0);
        assertFalse(trigger instanceof ErrorTrigger);
        assertEquals(TriggerType.START_RECORDING, trigger.actionType);
        assertEquals(Arrays.asList("a.b"), trigger.params.get(ParamType.SELECTOR).values);
        // A null array yields an empty list rather than null.
        assertTrue(RuleParser.parseRules(null).isEmpty());

        SamplingConfig sampling = RuleParser.parseSampling(new JSONObject().put("samplingRate", 25).put("rules", rules));
        assertEquals(25, sampling.samplingRate);
        assertEquals(1, sampling.rules.size());
        // Sampling without rules gives null, while rules without samplingRate throw, as the last
        // check below shows.
        assertNull(RuleParser.parseSampling(new JSONObject().put("samplingRate", 25)));

        assertEquals(0.5, RuleParser.parseRecordingConditionThreshold(new JSONObject().put("recordingConditionThreshold", 0.5)), 0);
    }

    @Test
    public void unknownParamOrOperatorAndMissingFieldsThrow() throws JSONException {
        // Each input must throw: an unknown param name, an unknown operator, a transaction without
        // endTrigger, and an error rule typed "filter" with no onlyMatchOnce.
        for (JSONObject bad : new JSONObject[] {
                new JSONObject().put("uuid", "x").put("onlyMatchOnce", true).put("trigger", params("colour", "is", "red")),
                new JSONObject().put("uuid", "x").put("onlyMatchOnce", true).put("trigger", params("text", "near", "red")),
                new JSONObject().put("uuid", "x").put("onlyMatchOnce", true).put("transaction", new JSONObject()
                        .put("startTrigger", params("text", "is", "a"))),
                new JSONObject().put("uuid", "x").put("isErrorState", true).put("type", "filter")
                        .put("trigger", params("text", "is", "a")) }) {
            try {
                RuleParser.parseRule(bad);
                fail("no JSONException for " + bad);
            } catch (JSONException expected) {
            }
        }
        try {
            RuleParser.parseSampling(new JSONObject().put("rules", new JSONArray()));
            fail();
        } catch (JSONException expected) {
        }
    }
}
