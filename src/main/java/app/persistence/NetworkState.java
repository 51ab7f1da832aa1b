/*
 * Holds the upload transport the options allow, which never changes, along with live connectivity
 * and the transport in use, which change through their setters. Both live fields are volatile, so
 * a change made on one thread is seen by readers on other threads. A new state starts as connected
 * on the allowed transport. RequestException is a checked exception for a failed request.
 */
package app.persistence;

import com.bravemex.core.BraveMexApi;

/**
 * Whether a network is up, the transport in use, and the transport the options allow for
 * uploads.
 */
public class NetworkState {
    private final BraveMexApi.NetworkType networkType;
    private volatile boolean connected = true;
    private volatile BraveMexApi.NetworkType currentType;

    public NetworkState(BraveMexApi.NetworkType networkType) {
        this.networkType = networkType;
        this.currentType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public BraveMexApi.NetworkType getNetworkType() {
        return networkType;
    }

    public BraveMexApi.NetworkType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(BraveMexApi.NetworkType currentType) {
        this.currentType = currentType;
    }

    public static class RequestException extends Exception {
        public RequestException(String message) {
            super(message);
        }
    }
}
