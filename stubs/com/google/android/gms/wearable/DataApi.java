// Stand-in for Play Services' Wearable DataApi (not served here), done by DataLayerStandIn.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Stores items by path and tells the listeners of changes. */
public interface DataApi {
    /** Stores at the request's path; if the bytes changed, listeners get a TYPE_CHANGED event. */
    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    /** The item whose path equals uri.getPath(), if any. */
    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri);

    PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client);

    void addListener(GoogleApiClient client, DataListener listener);

    void removeListener(GoogleApiClient client, DataListener listener);

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    interface DataItemResult extends Result {
        DataItem getDataItem();
    }
}
