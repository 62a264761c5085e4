// Stand-in for Play Services' Wearable DataEvent (not served by any registry here).
package com.google.android.gms.wearable;

/** A change of a stored item. */
public interface DataEvent {
    int TYPE_CHANGED = 1;
    int TYPE_DELETED = 2;

    int getType();

    DataItem getDataItem();
}
