// Stand-in for Play Services' Wearable PutDataRequest (not served by any registry here).
package com.google.android.gms.wearable;

/** Bytes to store at a path. */
public class PutDataRequest {
    private final String mPath;
    private final byte[] mData;

    PutDataRequest(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    /** Every put is delivered at once here. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
