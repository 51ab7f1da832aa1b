/*
 * Builds an activity lifecycle event. A chained builder stores the package name, the activity name
 * and the action under keys spelled like the setters. The action is an EventAction value: one of
 * the activity callbacks from creation to destruction and saved instance state, or PAGE_TAG.
 */
package lifecycle;

import com.bravemex.protobuf.EventProto;

/**
 * Activity lifecycle step (lr.android.ActivityLifecycleEvent).
 */
public class EventMessage extends EventProto {

    public static EventMessageBuilder newBuilder() {
        return new EventMessageBuilder();
    }

    public enum EventAction {
        ACTIVITY_CREATED,
        ACTIVITY_STARTED,
        ACTIVITY_RESUMED,
        ACTIVITY_PAUSED,
        ACTIVITY_STOPPED,
        ACTIVITY_SAVE_INSTANCE_STATE,
        ACTIVITY_DESTROYED,
        PAGE_TAG
    }

    public static class EventMessageBuilder extends EventProto.Builder {
        public EventMessageBuilder setPackageName(String packageName) {
            put("packageName", packageName);
            return this;
        }

        public EventMessageBuilder setActivityName(String activityName) {
            put("activityName", activityName);
            return this;
        }

        public EventMessageBuilder setAction(EventAction action) {
            put("action", action);
            return this;
        }
    }
}
