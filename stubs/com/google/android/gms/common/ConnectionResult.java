// Stand-in for Play Services' ConnectionResult (not served by any registry here).
package com.google.android.gms.common;

/** Outcome of a connection attempt. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int mCode;

    public ConnectionResult(int code) {
        mCode = code;
    }

    public int getErrorCode() {
        return mCode;
    }

    public boolean isSuccess() {
        return mCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + mCode + "}";
    }
}
