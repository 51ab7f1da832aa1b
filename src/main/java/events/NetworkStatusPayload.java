/*
 * Builds the connectivity payload by storing a nullable connected flag through EventProto.Builder.
 */
package events;

import com.bravemex.protobuf.EventProto;

/**
 * Connectivity change (lr.android.NetworkStatusEvent).
 */
public class NetworkStatusPayload extends EventProto.Builder {

    public NetworkStatusPayload withConnected(Boolean connected) {
        put("connected", connected);
        return this;
    }
}
