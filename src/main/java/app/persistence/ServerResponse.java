/*
 * Represents the result of a server call as a Success or Failure status, a list of items and a
 * partial flag. Both constructors are private, so the static factories are the only way to build
 * one. The nested ResponseData pairs a ResponseFlag with an optional JSON object. Its getters
 * return null instead of throwing when the JSON is absent, or when a key is missing or holds the
 * wrong type. ResponseFlag.fromName maps raw flag names from the server onto the enum.
 */
package app.persistence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private final Status status;
    private final List items;
    private final boolean partial;

    /**
     * Used by failure() and success(), which get a fresh empty list and partial set to false.
     */
    private ServerResponse(Status status) {
        this(status, new ArrayList(), false);
    }

    private ServerResponse(Status status, List items, boolean partial) {
        this.status = status;
        this.items = items;
        this.partial = partial;
    }

    public List getItems() {
        return items;
    }

    public boolean isPartial() {
        return partial;
    }

    public boolean isFailure() {

        return status == Status.Failure;
    }

    public boolean isSuccess() {
        return status == Status.Success;
    }

    public static ServerResponse failure() {
        return new ServerResponse(Status.Failure);
    }

    public static ServerResponse success() {
        return new ServerResponse(Status.Success);
    }

    /**
     * The only factory that sets partial to true; the caller's list is stored as given.
     */
    public static ServerResponse successWithList(List items) {
        return new ServerResponse(Status.Success, items, true);
    }

    public static class ResponseData {
        private final ResponseFlag flag;
        private final JSONObject json;

        public ResponseData(ResponseFlag flag, JSONObject json) {
            this.flag = flag;
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }

        /**
         * org.json throws JSONException for a missing key or a value it cannot read as an int, and
         * that becomes null. A null result can mean no JSON, no key or a bad value.
         */
        public Integer getInt(String key) {
            if (json != null) {
                try {
                    return json.getInt(key);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Reads the "sessionIDs" array. One element that is not an int makes the whole result null
         * rather than a partial set. Duplicates collapse in the HashSet, so [3, 3, 5] gives {3,
         * 5}.
         */
        public Set getSessionIds() {
            if (json != null) {
                try {
                    Set ids = new HashSet();
                    JSONArray arr = json.getJSONArray("sessionIDs");
                    for(int i = 0; i < arr.length(); i++) {
                        ids.add(arr.getInt(i));
                    }
                    return ids;
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Like getInt, any JSONException from a missing or unreadable value is turned into null.
         */
        public String getString(String key) {
            if (json != null) {
                try {
                    return json.getString(key);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        public ResponseFlag getFlag() {
            return flag;
        }

        /**
         * Flags that mark specific instructions in a server response.
         */
        public enum ResponseFlag {
            QUOTA_EXCEEDED,
            USER_QUOTA_EXCEEDED,
            APP_QUOTA_EXCEEDED,
            BLOCK_RECORDING,
            PAUSE_RECORDING,
            START_NEW_SESSION,
            SDK_VERSION_BLOCKED,
            DASHBOARD_URL,
            FILTERS,
            RECORDING_CONDITION_THRESHOLD,
            RECORDING_CONDITIONS,
            SESSIONS_TRIGGERED,
            SUSPEND_RECORDING,
            EXTRA_QS_PARAMS,
            ALLOW_THIRD_PARTY_URLS;

            /**
             * Parses a flag name. FILTERS and RECORDING_CONDITIONS are only recognized with a "|" suffix;
             * unknown names give null.
             */
            public static ResponseFlag fromName(String name) {
                // These substring checks run before the exact switch, so "FILTERS|abc" gives
                // FILTERS while a bare "FILTERS" falls to default and gives null. A null name
                // throws NullPointerException here.
                if (name.contains("FILTERS|")) return FILTERS;
                if (name.contains("RECORDING_CONDITIONS|")) return RECORDING_CONDITIONS;
                // A String switch matches exactly and is case-sensitive, so "pause_recording" is
                // not recognized and returns null.
                switch (name) {
                    case "QUOTA_EXCEEDED":
                    // MOBILE_QUOTA_EXCEEDED has no enum constant of its own and is read as
                    // QUOTA_EXCEEDED.
                    case "MOBILE_QUOTA_EXCEEDED":
                        return QUOTA_EXCEEDED;
                    case "USER_QUOTA_EXCEEDED":
                        return USER_QUOTA_EXCEEDED;
                    case "APP_QUOTA_EXCEEDED":
                        return APP_QUOTA_EXCEEDED;
                    case "BLOCK_RECORDING":
                        return BLOCK_RECORDING;
                    case "PAUSE_RECORDING":
                        return PAUSE_RECORDING;
                    case "START_NEW_SESSION":
                        return START_NEW_SESSION;
                    case "SDK_VERSION_BLOCKED":
                        return SDK_VERSION_BLOCKED;
                    case "DASHBOARD_URL":
                        return DASHBOARD_URL;
                    case "RECORDING_CONDITION_THRESHOLD":
                        return RECORDING_CONDITION_THRESHOLD;
                    case "SESSIONS_TRIGGERED":
                        return SESSIONS_TRIGGERED;
                    case "SUSPEND_RECORDING":
                        return SUSPEND_RECORDING;
                    case "ALLOW_THIRD_PARTY_URLS":
                        return ALLOW_THIRD_PARTY_URLS;
                    case "EXTRA_QS_PARAMS":
                        return EXTRA_QS_PARAMS;
                    default:
                        return null;
                }
            }
        }
    }


    public enum Status {
        Success,
        Failure
    }
}
