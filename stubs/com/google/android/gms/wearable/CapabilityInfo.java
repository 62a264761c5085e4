// Stand-in for Play Services' Wearable CapabilityInfo (not served by any registry here).
package com.google.android.gms.wearable;

import java.util.Set;

/** A capability and the nodes advertising it. */
public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
