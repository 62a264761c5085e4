// Stand-in for Play Services' GoogleApiClient (not served here): connecting always works.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Client of the in-process stand-ins. */
public class GoogleApiClient {
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        mCallbacks = callbacks;
    }

    /** Posts onConnected(null) on the main looper, unless disconnect() comes first. */
    public void connect() {
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mConnecting) {
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks cb : mCallbacks) {
                    cb.onConnected(null);
                }
            }
        });
    }

    /** Connects at once, without callbacks. */
    public ConnectionResult blockingConnect() {
        // There is no main-thread check here, while Play Services throws IllegalStateException
        // when this is called on the UI thread.
        mConnected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Nothing can fail in-process, so the APIs and the failure listener are only accepted. */
    public static class Builder {
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }
}
