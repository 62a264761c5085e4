// Stand-in for Play Services' Wearable DataItem (not served by any registry here).
package com.google.android.gms.wearable;

import android.net.Uri;

/** A stored item: wear://local/<path> and its bytes. */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
