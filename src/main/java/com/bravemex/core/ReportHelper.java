/*
 * Turns throwables and warning text into events, each deferred through PendingTaskRunner, which
 * later supplies the core and a timestamp. An exception becomes an ANDROID log message carrying
 * the class name, the message, a HashUtil hash with its repeat count, the core's exception context
 * and the raw stack trace. A warning becomes a WARN log event with the stack text as its body.
 */
package com.bravemex.core;

import util.HashUtil;

import events.LogEvent;
import events.LogMessage;
import events.LogMessage.LogMessageBuilder;
import events.LogMessage.LogMessageType;

import payload.BodyFactory;

public abstract class ReportHelper {
    private static void buildExceptionEvent(Throwable throwable, BraveMexCore core, Long timestamp) {
        // The hash string feeds countHash, so each report of a throwable with the same hash raises
        // its count by one.
        int exceptionHash = HashUtil.hash(throwable);
        LogMessageBuilder logMessageBuilder = LogMessage.newBuilder()
                .setType(LogMessageType.ANDROID)
                .setErrorType(throwable.getClass().getName())
                .setMessage(BodyFactory.ofString(throwable.getMessage()))
                .setErrorHash(String.valueOf(exceptionHash))
                .setContext(core.getExceptionContext())
                .setCount(core.countHash(String.valueOf(exceptionHash)));
        core.addEventWithStack(EventType.Exception, logMessageBuilder, throwable.getStackTrace(), timestamp);
    }

    /**
     * Only schedules the work; sendLogEvent builds and adds the event when the task runs.
     */
    private static void postLogEvent(LogEvent.Level level, String message, String stacktrace) {
        PendingTaskRunner.run((core, timestamp) -> sendLogEvent(level, message, stacktrace, core, timestamp));
    }

    private static void sendLogEvent(LogEvent.Level level, String message, String stacktrace, BraveMexCore core, Long timestamp) {
        LogEvent.Builder logMessageBuilder = LogEvent.newBuilder()
                .setLevel(level)
                .setMessage(message)
                .setBody(BodyFactory.ofString(stacktrace));
        core.addEventAt(EventType.LogEvent, logMessageBuilder, timestamp);
    }

    public static void reportException(Throwable throwable) {
        // Deferred through PendingTaskRunner. The event is built only when the task runs
        // with a core and timestamp.
        PendingTaskRunner.run((core, timestamp) -> buildExceptionEvent(throwable, core, timestamp));
    }

    public static void warn(String message, String stacktrace) {
        postLogEvent(LogEvent.Level.WARN, message, stacktrace);
    }
}
