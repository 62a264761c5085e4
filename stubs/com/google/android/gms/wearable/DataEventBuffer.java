// Stand-in for Play Services' Wearable DataEventBuffer (not served by any registry here).
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

/** Events handed to a DataListener. */
public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> mEvents;

    DataEventBuffer(List<DataEvent> events) {
        mEvents = events;
    }

    public int getCount() {
        return mEvents.size();
    }

    public DataEvent get(int index) {
        return mEvents.get(index);
    }

    /** Nothing to free here. */
    public void release() {
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return mEvents.iterator();
    }
}
