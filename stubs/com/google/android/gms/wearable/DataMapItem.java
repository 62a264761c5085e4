// Stand-in for Play Services' Wearable DataMapItem (not served by any registry here).
package com.google.android.gms.wearable;

/** A DataItem read as a DataMap. */
public class DataMapItem {
    private final DataMap mDataMap;

    private DataMapItem(DataMap dataMap) {
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.getData()));
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
