/*
 * Builds an app start timing event. The builder collects the start type, the page name and a list
 * of steps. Each step is built separately with a timestamp and a lifecycle state. getStepsCount
 * and getSteps read back what addSteps added, so callers can inspect earlier steps while more are
 * still being added.
 */
package performance;

import com.bravemex.protobuf.EventProto;

import java.util.List;

/**
 * App start timing (lr.performance.AppStartTiming): the lifecycle steps of one start and its kind.
 */
public class AppStartTiming extends EventProto {

    public static Builder newBuilder() {
        return new Builder();
    }

    public enum StartType {
        APP_COLD_START,
        APP_HOT_START,
        APP_WARM_START
    }

    public static class Builder extends EventProto.Builder {
        public int getStepsCount() {
            return list("steps").size();
        }

        public Step.Builder getSteps(int index) {
            // addSteps stores the Step builder itself, not a built step, so for entries it added
            // this cast to Step.Builder holds.
            return (Step.Builder) list("steps").get(index);
        }

        public Builder addSteps(Step.Builder step) {
            list("steps").add(step);
            return this;
        }

        public Builder setStartType(StartType startType) {
            put("startType", startType);
            return this;
        }

        public Builder setPageName(String pageName) {
            put("pageName", pageName);
            return this;
        }
    }

    public static class Step extends EventProto {

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * The states follow the order a start passes through: application init, then activity
         * create, start and resume.
         */
        public enum State {
            APPLICATION_INITIALIZED,
            ACTIVITY_CREATED,
            ACTIVITY_STARTED,
            ACTIVITY_RESUMED
        }

        public static class Builder extends EventProto.Builder {
            public Builder setTimestamp(long timestamp) {
                put("timestamp", timestamp);
                return this;
            }

            public Builder setState(State state) {
                put("state", state);
                return this;
            }

            public State getState() {
                return (State) get("state");
            }
        }
    }
}
