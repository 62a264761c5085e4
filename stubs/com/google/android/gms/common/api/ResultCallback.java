// Stand-in for Play Services' ResultCallback (not served by any registry here).
package com.google.android.gms.common.api;

/** Receives a PendingResult's answer on the main looper. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
