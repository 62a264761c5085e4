// Stand-in for Play Services' Wearable CapabilityApi (not served here), done by DataLayerStandIn.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/** Which nodes advertise a capability. */
public interface CapabilityApi {
    int FILTER_ALL = 0;

    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
            int nodeFilter);

    /**
     * Returns nothing here, unlike Play Services, where this call gives a PendingResult<Status>.
     */
    void addCapabilityListener(GoogleApiClient client, CapabilityListener listener,
            String capability);

    void removeCapabilityListener(GoogleApiClient client, CapabilityListener listener,
            String capability);

    interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }
}
