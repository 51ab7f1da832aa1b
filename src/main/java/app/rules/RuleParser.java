/*
 * Turns JSON rule definitions into rule objects through static methods that share no state. In
 * every rule shape, the "params" array becomes an ordered map from param type to condition
 * (parseParams, parseParam), and resolveType derives the event type from that map. Error-state
 * rules and the entries of a rules list become Trigger objects, while other rules become an
 * EventCondition from a "trigger" object or a TransactionRule from start and end triggers. Missing
 * required keys, or unknown param or operator names, raise JSONException.
 */
package app.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.rules.EventCondition.EventType;
import app.rules.Operator.OperatorType;
import app.rules.ParamCondition.ParamType;
import app.rules.Trigger.TriggerType;

public abstract class RuleParser {
    static ParamCondition parseParam(JSONObject jsonObject) throws JSONException {
        String paramName = jsonObject.getString("name");
        String operatorType = jsonObject.getString("operator");
        JSONArray paramValues = jsonObject.getJSONArray("strings");
        ParamType paramType = ParamType.fromString(paramName);
        OperatorType operator = OperatorType.fromString(operatorType);
        // Both lookups must succeed before any values are read, so one unknown name rejects the
        // whole param and the rule that holds it.
        if (paramType == null || operator == null)
            throw new JSONException("Param type or operator type cannot be found");
        if (paramType == ParamType.CLICK_SELECTOR){
            // Each click-selector value is parsed into a structured form, so this list holds
            // parser results rather than raw strings.
            List strings = new ArrayList<>();
            for (int i = 0; i < paramValues.length(); i++)
                strings.add(ClickSelectorParser.parse(paramValues.getString(i)));
            return new ClickSelectorCondition(paramType, operator, strings);
        }else {
            List<String> strings = new ArrayList<>();
            for (int i = 0; i < paramValues.length(); i++){
                String value;
                // Selector, class and id values have their escaped dots unescaped
                if (paramType == ParamType.SELECTOR || paramType == ParamType.CLASS || paramType == ParamType.ID)
                    value = paramValues.getString(i).replace("\\.", ".");
                else
                    value = paramValues.getString(i);
                strings.add(value);
            }
            return new StringListCondition(paramType, operator, strings);
        }
    }

    static EventCondition parseTriggerCondition(String uuid, boolean onlyMatchOnce, JSONObject triggerJSON) throws JSONException {
        Map<ParamType, ParamCondition> params = parseParams(triggerJSON);
        EventType eventType = resolveType(params);
        return new EventCondition(uuid, onlyMatchOnce, params, eventType);
    }

    static Map<ParamType, ParamCondition> parseParams(JSONObject triggerJSON) throws JSONException {
        Map<ParamType, ParamCondition> params = new LinkedHashMap<>();
        JSONArray paramsJSON = triggerJSON.getJSONArray("params");
        for (int i = 0; i < paramsJSON.length(); i++) {
            ParamCondition param = parseParam(paramsJSON.getJSONObject(i));
            // A repeated param type replaces the earlier condition, but LinkedHashMap keeps that
            // key at its first position, which affects resolveType.
            params.put(param.getType(), param);
        }
        return params;
    }

    static TransactionRule parseTransaction(String uuid, boolean onlyMatchOnce, JSONObject transactionJSON) throws JSONException {
        // Both triggers reuse the outer rule's uuid and onlyMatchOnce flag.
        EventCondition startTrigger = parseTriggerCondition(uuid, onlyMatchOnce, transactionJSON.getJSONObject("startTrigger"));
        EventCondition endTrigger = parseTriggerCondition(uuid, onlyMatchOnce, transactionJSON.getJSONObject("endTrigger"));
        return new TransactionRule(uuid, onlyMatchOnce, startTrigger, endTrigger);
    }

    private static Trigger parseTrigger(JSONObject jsonObject, boolean isErrorState) throws JSONException {
        String uuid = jsonObject.getString("uuid");
        JSONObject triggerJSON = jsonObject.getJSONObject("trigger");
        TriggerType actionType = TriggerType.fromString(jsonObject.getString("type"));
        Map<ParamType, ParamCondition> params = parseParams(triggerJSON);
        EventType eventType = resolveType(params);
        if (isErrorState) {
            // Only error-state triggers require "nrfHash" and "onlyMatchOnce"; a plain trigger
            // never reads them, so they may be absent.
            String nrfHash = jsonObject.getString("nrfHash");
            boolean onlyMatchOnce = jsonObject.getBoolean("onlyMatchOnce");
            return new ErrorTrigger(uuid, onlyMatchOnce, params, actionType, eventType, nrfHash);
        } else
            return new Trigger(uuid, params ,eventType, actionType);
    }

    // The last matching param type, in rule order, decides the event type
    static EventType resolveType(Map<ParamType, ParamCondition> params) {
        EventType eventType = EventType.DEFAULT;
        // Iteration follows insertion order, so for params [TEXT, CLICK_SELECTOR] the result is
        // CLICKED, and for [CLICK_TEXT, ID] it is ELEMENT_VISIBLE_VIEW. Types not listed leave the
        // value unchanged, and an empty map yields DEFAULT.
        for(ParamType paramType: params.keySet()) {
            switch (paramType) {
                case SELECTOR:
                case TAG:
                case ID:
                case CLASS:
                    eventType = EventType.ELEMENT_VISIBLE_VIEW;
                    break;
                case TEXT:
                    eventType = EventType.ELEMENT_VISIBLE_TEXT;
                    break;
                case CLICK_TEXT:
                case CLICK_SELECTOR:
                    eventType = EventType.CLICKED;
                    break;
            }
        }
        return eventType;
    }


    public static Rule parseRule(JSONObject ruleJSON) throws JSONException {
        if (ruleJSON.has("isErrorState")) {
            // A false flag falls through to the normal parsing below instead of returning.
            Boolean isErrorState = ruleJSON.getBoolean("isErrorState");
            if (isErrorState)
                return parseTrigger(ruleJSON, true);
        }

        String uuid = ruleJSON.getString("uuid");
        boolean onlyMatchOnce = ruleJSON.getBoolean("onlyMatchOnce");
        JSONObject triggerJSON = ruleJSON.optJSONObject("trigger");
        // A "trigger" object takes precedence, so a rule holding both "trigger" and "transaction"
        // is parsed as a single event condition.
        if (triggerJSON != null)
            return parseTriggerCondition(uuid, onlyMatchOnce, triggerJSON);
        JSONObject transactionJSON = ruleJSON.optJSONObject("transaction");
        if (transactionJSON != null)
            return parseTransaction(uuid, onlyMatchOnce, transactionJSON);
        // Callers get null when neither shape is present.
        return null;
    }

    public static SamplingConfig parseSampling(JSONObject samplingJSON) throws JSONException {
        int samplingrate = samplingJSON.getInt("samplingRate");
        JSONArray samplingRuleArray = samplingJSON.optJSONArray("rules");
        // Without a "rules" array the whole config is null, even though "samplingRate" was read
        // and is required.
        if (samplingRuleArray != null)
            return new SamplingConfig(samplingrate, parseRules(samplingRuleArray));
        return null;
    }

    public static Double parseRecordingConditionThreshold(JSONObject jsonObject) throws JSONException {
        // Throws JSONException when the key is missing or not numeric; the result is boxed into a
        // Double.
        return jsonObject.getDouble("recordingConditionThreshold");
    }

    public static List parseRules(JSONArray ruleJSONlist) throws JSONException {
        List<Trigger> rules = new ArrayList<>();
        // A null array yields an empty list rather than an exception.
        if (ruleJSONlist == null)
            return rules;
        for (int i = 0; i < ruleJSONlist.length(); i++)
            rules.add(parseTrigger(ruleJSONlist.getJSONObject(i), false));
        return rules;
    }

}
