/*
 * Keeps a connected flag in the shared NetworkState in step with the system and records a
 * NetworkStatusEvent each time that flag changes. startMonitoring registers a callback that tracks
 * the set of networks currently reported available, and each gain or loss reports whether that set
 * is non-empty. onConnectivityChanged compares that with the stored flag and then, unless the
 * state's network type is MOBILE, refreshes the stored current type from the active network's
 * transport. stopMonitoring unregisters the callback made by the last startMonitoring, so it needs
 * a start first.
 */
package com.bravemex.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.persistence.NetworkState;
import events.NetworkStatusPayload;

import java.util.HashSet;
import java.util.Set;

class NetworkStatusMonitor {
    private final Context context;
    private final EventAdder eventSink;
    private final NetworkState networkState;
    /**
     * Set by startMonitoring; stopMonitoring unregisters whatever instance is held here.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public NetworkStatusMonitor(Context context, EventAdder eventSink, NetworkState networkState) {
        this.context = context;
        this.eventSink = eventSink;
        this.networkState = networkState;
    }

    public void startMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request with no added criteria, so callbacks are not narrowed to one transport.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        this.networkCallback = new ActiveNetworkCallback(new ActiveNetworkCallback.StatusListener() {
            @Override
            public void onStatusChanged(Boolean status) {
                onConnectivityChanged(status);
            }
        });
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    public void stopMonitoring() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(this.networkCallback);
    }

    public BraveMexApi.NetworkType currentNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

        // Only a Wi-Fi transport gives WIFI; any other transport, or null capabilities, counts as
        // MOBILE.
        return (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) ? BraveMexApi.NetworkType.WIFI : BraveMexApi.NetworkType.MOBILE;
    }

    private void onConnectivityChanged(Boolean hasActiveNetwork) {
        // An event is recorded only on a change, so a second network coming up while one is
        // already active adds nothing.
        if (this.networkState.isConnected() != hasActiveNetwork) {
            this.networkState.setConnected(hasActiveNetwork);
            NetworkStatusPayload payload = new NetworkStatusPayload();
            this.eventSink.addEvent(EventType.NetworkStatusEvent, payload.withConnected(hasActiveNetwork));
        }

        // This check reads getNetworkType, while the update below reads and writes getCurrentType.
        if (this.networkState.getNetworkType() == BraveMexApi.NetworkType.MOBILE) {
            return;
        }

        BraveMexApi.NetworkType newNetworkType = this.currentNetworkType();

        if (this.networkState.getCurrentType() != newNetworkType) {
            this.networkState.setCurrentType(newNetworkType);
        }
    }

    static class ActiveNetworkCallback extends ConnectivityManager.NetworkCallback {
        interface StatusListener {
            void onStatusChanged(Boolean connected);
        }

        StatusListener listener;
        private final Set activeNetworks = new HashSet();

        ActiveNetworkCallback(StatusListener listener) {
            this.listener = listener;
        }


        private void notifyListener() {
            // With Wi-Fi and cellular both up, losing Wi-Fi leaves one entry, so the listener
            // still gets true.
            boolean hasActiveNetwork = !this.activeNetworks.isEmpty();
            this.listener.onStatusChanged(hasActiveNetwork);

        }

        @Override
        public void onAvailable(Network network) {
            this.activeNetworks.add(network);
            notifyListener();
        }

        @Override
        public void onLost(Network network) {
            this.activeNetworks.remove(network);
            notifyListener();
        }
    }
}
