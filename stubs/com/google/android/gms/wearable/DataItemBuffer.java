// Stand-in for Play Services' Wearable DataItemBuffer (not served by any registry here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

/** Items answered by DataApi.getDataItems. */
public class DataItemBuffer implements Iterable<DataItem>, Result {
    private final List<DataItem> mItems;

    DataItemBuffer(List<DataItem> items) {
        mItems = items;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public int getCount() {
        return mItems.size();
    }

    public DataItem get(int index) {
        return mItems.get(index);
    }

    /** Nothing to free here. */
    public void release() {
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }
}
