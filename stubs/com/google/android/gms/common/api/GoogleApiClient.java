// Stand-in for Google Play services' GoogleApiClient.
// No sign-in service is reached: connect() or reconnect() connects at once and calls the callbacks' onConnected;
// the achievements unlocked through it are kept in unlocked.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

/**
 * connect() reports to each registered callback at every call and nothing ever disconnects, so
 * onConnectionSuspended never fires.
 */
public class GoogleApiClient {
    private final ArrayList<ConnectionCallbacks> callbacks;
    private boolean connected = false;
    public final ArrayList<String> unlocked = new ArrayList<>();

    private GoogleApiClient(ArrayList<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        for (ConnectionCallbacks callback : callbacks) {
            callback.onConnected(new Bundle());
        }
    }

    public void reconnect() {
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * The listener is dropped, so onConnectionFailed never fires, unlike Play services.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
