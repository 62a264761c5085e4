// Stand-in for Play Services' Status (not served by any registry here).
package com.google.android.gms.common.api;

/** Status code of a call; codes <= 0 are successes. */
public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int mCode;

    public Status(int code) {
        mCode = code;
    }

    public boolean isSuccess() {
        return mCode <= 0;
    }

    public int getStatusCode() {
        return mCode;
    }
}
