// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which no
// registry serves. Google sign-in is a service of its own that this build has no account for, so
// connect never connects: each OnConnectionFailedListener is told, on the main thread, that the
// user is not signed in (ConnectionResult.SIGN_IN_REQUIRED).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        /**
         * The API and scope are plain strings that are ignored; Play services takes Api and Scope
         * objects here.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // never called: the client does not connect
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

    public void connect() {
        final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectionFailedListener listener : failedListeners)
                    listener.onConnectionFailed(result);
            }
        });
    }

    /**
     * Does nothing, as nothing connects.
     */
    public void disconnect() {
    }
}
