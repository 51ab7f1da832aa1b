/*
 * Receives batches of JSON arrays and processes them on a background executor. Each batch is
 * flattened into one array, and integer index references inside it are replaced with the entries
 * they point to. The first object is then dispatched by its event type to handlers for network
 * requests and responses, logs, exceptions, captured messages, Redux actions and Redux initial
 * state. A request's response builder waits in the static pendingRequests map, keyed by request
 * id, until the matching response arrives. Exceptions are deferred through PendingTaskRunner into
 * captureErrorEvent, which adds a repeat count. Every handler catches Throwable, logs it and
 * passes it to ErrorReporter, so malformed input never propagates to the caller.
 */
package com.bravemex.core;

import utils.ExecutorFactory;

import logging.DiagnosticsSetup;
import logging.TaggedLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import events.LogMessage;
import events.LogMessage.LogMessageBuilder;
import events.LogMessage.LogMessageType;

import network.capture.RequestBuilder;
import network.capture.ResponseBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payload.RequestBody;

import stack.StackTrace;

/**
 * Receives batched messages and turns them into captured events.
 */
public abstract class MessageReceiver {
    private final static DiagnosticsSetup logger = new TaggedLogger("message-receiver-helper");

    /**
     * Holds response builders from captureRequest, keyed by request id, until the matching
     * response arrives; an entry leaves only when captureResponse removes it.
     */
    private static final Map pendingRequests = new HashMap();
    /**
     * Runs batch handling off the caller's thread; receiveMessages only submits work here.
     */
    private static final ExecutorService executor = ExecutorFactory.create("MessageReceiverHelper");

    /**
     * The type argument receives the exception type passed on by captureException and maps to a
     * LogMessageType, with unknown text becoming UNRECOGNIZED. The hash is message.hashCode, and
     * its string form goes through core.countHash, so each repeat of the same message gets a count
     * one higher.
     */
    private static void captureErrorEvent(String message, String type, String errorType, JSONArray stackTrace, BraveMexCore core, Long timestamp) {
        int exceptionHash = message.hashCode();
        LogMessageBuilder logMessageBuilder = LogMessage.newBuilder();

        switch(type) {
            case "WINDOW":
                logMessageBuilder.setType(LogMessageType.WINDOW);
                break;
            case "UNHANDLED_REJECTION":
                logMessageBuilder.setType(LogMessageType.UNHANDLED_REJECTION);
                break;
            case "ANDROID":
                logMessageBuilder.setType(LogMessageType.ANDROID);
                break;
            case "CONSOLE":
                logMessageBuilder.setType(LogMessageType.CONSOLE);
                break;
            case "MESSAGE":
                logMessageBuilder.setType(LogMessageType.MESSAGE);
                break;
            default:
                logMessageBuilder.setType(LogMessageType.UNRECOGNIZED);
                break;
        }

        logMessageBuilder
                .setErrorType(errorType)
                .setMessage(RequestBody.newBuilder().setValue(message))
                .setErrorHash(String.valueOf(exceptionHash))
                .setCount(core.countHash(String.valueOf(exceptionHash)))
                .setContext(core.getExceptionContext());

        List list = new ArrayList();
        if (stackTrace != null) {
            try {
                // Missing numeric fields default to -1 and missing text to empty, and those
                // defaults are left unset on the frame. A JSONException ends the loop but keeps
                // the frames already built.
                for (int i = 0; i < stackTrace.length(); ++i) {
                    JSONObject frame = stackTrace.getJSONObject(i);
                    int lineNumber = frame.optInt("lineNumber", -1);
                    int columnNumber = frame.optInt("columnNumber", -1);
                    String fileName = frame.optString("fileName", "");
                    String functionName = frame.optString("functionName", "");

                    StackTrace.Frame.Builder stackEventBuilder = StackTrace.Frame.newBuilder();
                    if (lineNumber >= 0) {
                        stackEventBuilder.setLineNumber(lineNumber);
                    }
                    if (columnNumber >= 0) {
                        stackEventBuilder.setColumnNumber(columnNumber);
                    }
                    if (!fileName.equals("")) {
                        stackEventBuilder.setFileName(fileName);
                    }
                    if (!functionName.equals("")) {
                        stackEventBuilder.setFunctionName(functionName);
                    }
                    list.add(stackEventBuilder.build());
                }
            } catch (JSONException e) {
            }
        }
        // With no usable frames, the event is added without a list.
        if (list.size() > 0) {
            core.addEventWithList(EventType.Exception, logMessageBuilder, list, timestamp);
        } else {
            core.addEventAt(EventType.Exception, logMessageBuilder, timestamp);
        }
    }

    /**
     * Adds a log entry with the given level and arguments.
     */
    private static void addLogs(String level, JSONArray arr) {
        // Each present entry is converted to its string form. If no core instance exists, the log
        // is dropped; any failure is logged and reported instead of being thrown.
        try {
            List list = new ArrayList();
            for (int i = 0; i < arr.length(); i = i + 1) {
                if (arr.opt(i) != null) {
                    list.add(arr.get(i).toString());
                }
            }
            BraveMexCore core = BraveMexCore.maybeGetInstance();
            if (core != null) {
                core.addLog(level, list);
            }
        } catch (Throwable e) {
            logger.error("Error while adding log", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Captures a message with the tags and extras from its options.
     */
    private static void captureMessage(String message, JSONObject options) {
        // Only the "tags" and "extra" option objects are read, and other keys are ignored. Every
        // value is turned into a string: tags become tags and extras become properties, before the
        // builder goes to BraveMexApi.logException.
        try {
            EventBuilder eventBuilder = new EventBuilder(message);
            Iterator args = options.keys();
            while (args.hasNext()) {
                String key = (String)args.next();

                if (key.equals("tags") || key.equals("extra")) {
                    JSONObject extras = options.getJSONObject(key);
                    Iterator vals = extras.keys();
                    while (vals.hasNext()) {
                        String valKey = (String)vals.next();
                        String value = extras.get(valKey).toString();
                        if (key.equals("tags")) {
                            eventBuilder.addTag(valKey, value);
                        } else {
                            eventBuilder.addProperty(valKey, value);
                        }
                    }
                }
            }
            BraveMexApi.logException(eventBuilder);
        } catch (Throwable e) {
            logger.error("Error during captureMessage call", e);
            ErrorReporter.reportError(e);
        }
    }

    private static void handleBatch(List batch) {
        rebuildMessage(batch);
    }

    /**
     * Capture the Redux action event
     *
     */
    private static void captureReduxAction(JSONObject reduxData) {
        try {
            int storeId = reduxData.getInt("storeId");
            // count is optional and defaults to 0. storeId, duration, stateDelta and action are
            // required, and a missing one throws into the catch below.
            int count = reduxData.has("count") ? reduxData.getInt("count") : 0;
            float duration = (float)reduxData.getDouble("duration");
            String delta = reduxData.getString("stateDelta");
            String action = reduxData.getString("action");
            BraveMexCore core = BraveMexCore.maybeGetInstance();
            if (core != null) {
                core.captureReduxAction(storeId, count, duration, delta, action);
            }
        } catch (Throwable e) {
            logger.error("Error during capture of lr.redux.ReduxAction event", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Captures a network request and keeps its response builder under the request identifier.
     *
     * @param reqId the network request identifier
     * @param request the network request
     */
    private static void captureRequest(String reqId, JSONObject request) {
        // url is required. A body is used only when it is an object holding an "arson" string. The
        // response builder returned by capture is stored under reqId, replacing any earlier one
        // with the same id.
        try {
            RequestBuilder requestBuilder = BraveMexApi.createLogger()
                   .setUrl(request.getString("url"));
            if (request.has("body") && !request.isNull("body")) {
                JSONObject body = request.getJSONObject("body");
                if (body != null && body.has("arson")) {
                    requestBuilder.setBody(body.getString("arson"));
                }
            }

            if (request.has("method")) {
                requestBuilder.setMethod(request.getString("method"));
            }

            if (request.has("headers") && !request.isNull("headers")) {
                JSONObject headers = request.getJSONObject("headers");
                Iterator keys = headers.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    requestBuilder.addHeader(key, headers.getString(key));
                }
            }
            ResponseBuilder responseBuilder = requestBuilder.capture();
            pendingRequests.put(reqId, responseBuilder);
        } catch (Throwable e) {
            logger.error("Error while capturing network request", e);
            ErrorReporter.reportError(e);
        }
    }

    private static void rebuildMessage(List packet) {
        try {
            // Concatenate the entries of all arrays in the batch into one array.
            JSONArray strArr = new JSONArray();
            Iterator packetIterator = packet.iterator();
            while(packetIterator.hasNext()) {
                JSONArray value = (JSONArray)packetIterator.next();
                for (int i = 0; i < value.length(); ++i) {
                    strArr.put(value.get(i));
                }
            }
            // Integer values inside the objects and arrays of strArr are indexes into strArr;
            // replace each of them with the entry it refers to.
            List objects = new ArrayList();
            List arrays = new ArrayList();
            // Only objects and arrays are collected, since only they hold references; strings and
            // numbers in strArr are taken as plain values.
            for (int i = 0; i < strArr.length(); i++) {
                Object obj = strArr.opt(i);
                if (obj instanceof JSONObject) {
                    objects.add(obj);
                } else if (obj instanceof JSONArray) {
                    arrays.add(obj);
                }
            }
            Iterator objectIterator = objects.iterator();
            while (objectIterator.hasNext()) {
                JSONObject val = (JSONObject)objectIterator.next();
                Iterator keyIterator = val.keys();

                while (keyIterator.hasNext()) {
                    String key = (String)keyIterator.next();
                    // Any value that optInt can read as an int other than -1, including a literal
                    // number, is treated as an index. For example, strArr [{"type":1,"event":2},
                    // "ADD_EVENT", {...}] turns entry 0 into {"type":"ADD_EVENT","event":{...}}.
                    // The replacement is the same instance stored in strArr, so nested objects are
                    // resolved when their own turn comes.
                    if (val.optInt(key, -1) != -1) {
                        val.put(key, strArr.get(val.getInt(key)));
                    }
                }
            }
            Iterator arrayIterator = arrays.iterator();
            while (arrayIterator.hasNext()) {
                JSONArray val = (JSONArray)arrayIterator.next();
                for (int i = 0; i < val.length(); ++i) {
                    if (val.optInt(i, -1) != -1) {
                        val.put(i, strArr.get(val.getInt(i)));
                    }
                }
            }
            // First object in the list after the unraveling is the top level message object
            handleMessage((JSONObject)objects.get(0));
        } catch (Throwable e) {
            logger.error("Error while rebuilding message", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Captures the initial state of a Redux store.
     *
     * @param reduxData the store id and its initial state
     */
    private static void captureReduxInitialState(JSONObject reduxData) {
        try {
            int storeId = reduxData.getInt("storeId");
            String state = reduxData.getString("state");
            BraveMexCore core = BraveMexCore.maybeGetInstance();
            if (core != null) {
                core.captureReduxInitialState(storeId, state);
            }
        } catch (Throwable e) {
            logger.error("Error during captureReduxInitialState call", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Completes the pending request captured under the given identifier with its response.
     *
     * @param reqId the network request identifier
     * @param response the network response
     */
    private static void captureResponse(String reqId, JSONObject response) {
        try {
            // remove ensures a request is completed at most once, and a response with an unknown
            // or already used id is ignored. Status code, duration, body and headers are each
            // optional.
            ResponseBuilder responseBuilder = (ResponseBuilder) pendingRequests.remove(reqId);
            if (responseBuilder != null) {
                if (response.has("statusCode")) {
                    responseBuilder.setStatusCode(response.getInt("statusCode"));
                }
                if (response.has("duration")) {
                    responseBuilder.setDuration(response.getDouble("duration"));
                }
                if (response.has("body") && !response.isNull("body")) {
                    JSONObject body = response.getJSONObject("body");
                    if (body != null && body.has("arson")) {
                        responseBuilder.setBody(body.getString("arson"));
                    }
                }
                if (response.has("headers") && !response.isNull("headers")) {
                    JSONObject headers = response.getJSONObject("headers");
                    Iterator keys = headers.keys();
                    while (keys.hasNext()) {
                        String key = (String)keys.next();
                        responseBuilder.addHeader(key, headers.getString(key));
                    }
                }
                responseBuilder.capture();
            }
        } catch (Throwable e) {
            logger.error("Error while capturing network response", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * Only "ADD_EVENT" messages are handled. The nested event's type string selects the handler,
     * and unrecognized message or event types are logged as warnings with the whole message.
     */
    private static void handleMessage(JSONObject msg) {
        try {
            JSONObject obj = msg.getJSONObject("event");
            String msgType = msg.getString("type");
            switch(msgType) {
                case "ADD_EVENT":
                    String type = obj.getString("type");
                    JSONObject data = obj.getJSONObject("data");
                    switch(type) {
                        case "lr.network.RequestEvent":
                            captureRequest(data.getString("reqId"), data.getJSONObject("request"));
                            break;
                        case "lr.network.ResponseEvent":
                            captureResponse(data.getString("reqId"), data.getJSONObject("response"));
                            break;
                        case "lr.core.LogEvent":
                            JSONArray arr = data.getJSONArray("args");
                            addLogs(data.getString("level"), arr);
                            break;
                        case "lr.core.Exception":
                            // An exception whose type is anything other than "MESSAGE" goes to
                            // captureException. One with no exceptionType, or of type MESSAGE, is
                            // handled as a captured message with options.
                            if (data.has("exceptionType") && !"MESSAGE".equals(data.getString("exceptionType"))) {
                                captureException(data.getString("errorMessage"), data.getString("errorType"), data.getString("exceptionType"), data.getJSONArray("stackTrace"));
                            } else {
                                captureMessage(data.getString("message"), data.getJSONObject("options"));
                            }
                            break;
                        case "lr.redux.ReduxAction":
                            captureReduxAction(data.getJSONObject("reduxData"));
                            break;
                        case "lr.redux.InitialState":
                            captureReduxInitialState(data.getJSONObject("reduxData"));
                            break;
                        default:
                            logger.warn("unexpected event type " + msg);
                    }
                    break;
                default:
                    logger.warn("unexpected message type " + msg);
            }
        } catch (Throwable e) {
            logger.error("Error while parsing message", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The lambda passes exceptionType as captureErrorEvent's type and errorType as its error type.
     * The work is deferred through PendingTaskRunner, which supplies the core and timestamp.
     */
    public static void captureException(String message, String errorType, String exceptionType, JSONArray stackTrace) {
        try {
            PendingTaskRunner.run((core, timestamp) -> captureErrorEvent(message, exceptionType, errorType, stackTrace, core, timestamp));
        } catch (Throwable e) {
            logger.error("Error during captureException call", e);
            ErrorReporter.reportError(e);
        }
    }

    /**
     * The list is handed to the executor without copying, so it is read later, after this call
     * returns.
     */
    public static void receiveMessages(List messages) {
        executor.submit(()-> { handleBatch(messages); });
    }
}
