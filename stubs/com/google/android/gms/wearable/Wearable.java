// Stand-in for Play Services' Wearable entry points (not served by any registry here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Entry points of the in-process data layer. */
public final class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = DataLayerStandIn.LAYER;
    public static final CapabilityApi CapabilityApi = DataLayerStandIn.LAYER;

    private Wearable() {
    }
}
