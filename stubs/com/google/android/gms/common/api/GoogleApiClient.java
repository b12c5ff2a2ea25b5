/*
 * Stand-in for Play services' com.google.android.gms.common.api.GoogleApiClient (Play services is
 * not here). connect() signs in GmsStandIn.user, or fails with SIGN_IN_REQUIRED when there is
 * none; the callbacks arrive on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.GmsStandIn;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {
    private final Set<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> connectionFailedListeners;
    private GmsStandIn.User user;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Set<Api> apis = new HashSet<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** The stand-in grants every scope. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private GoogleApiClient(Builder builder) {
        apis = builder.apis;
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListeners = builder.connectionFailedListeners;
    }

    /**
     * A second connect runs the callbacks again here; Play services does nothing when already
     * connected or connecting.
     */
    public void connect() {
        GmsStandIn.post(() -> {
            user = GmsStandIn.user;
            if (user == null) {
                for (OnConnectionFailedListener listener : connectionFailedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            } else {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(GmsStandIn.connectionHint);
                }
            }
        });
    }

    public void disconnect() {
        user = null;
    }

    public boolean isConnected() {
        return user != null;
    }

    /**
     * Not part of Play services: the signed-in account, for the Games and Plus calls. Throws as
     * they do when the client is not connected or was not built with the api.
     */
    public GmsStandIn.User user(Api api) {
        if (user == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        if (!apis.contains(api)) {
            throw new IllegalStateException("GoogleApiClient is not configured to use this API.");
        }
        return user;
    }
}
