// Stand-in for Play Services' Wearable Node (not served by any registry here).
package com.google.android.gms.wearable;

/** A connected device. */
public interface Node {
    String getId();
}
