/*
 * Stand-in for Play services' GoogleApiClient. Play Games sign-in can't be had here and is not
 * rebuilt: connect() signs in a local player of this process and tells the registered callbacks
 * on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static int playersSignedIn = 0;

    private final List<ConnectionCallbacks> connectionCallbacks;
    private Player player;
    private boolean connected;

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        this.connectionCallbacks = builder.connectionCallbacks;
    }

    /** Connects, signing in a local player the first time. */
    public void connect() {
        if (connected) {
            return;
        }
        synchronized (GoogleApiClient.class) {
            if (player == null) {
                playersSignedIn++;
                player = new Player("player_" + playersSignedIn, "Player " + playersSignedIn);
            }
        }
        // isConnected() is true at once, before onConnected runs; in Play services it turns true
        // only on connecting.
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** The player signed in through this client while it is connected, else null. */
    public Player getSignedInPlayer() {
        return connected ? player : null;
    }

    public static final class Builder {

        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped and connect() never fails here, unlike Play services.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** The stand-in serves Games only. */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
