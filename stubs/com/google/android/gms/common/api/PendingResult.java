// Stand-in for Play Services' PendingResult (not served by any registry here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Answer of an in-process call, done when the call returns. */
public abstract class PendingResult<R extends Result> {
    public abstract R await();

    /** Posts the answer to the callback on the main looper. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        R result = await();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
