// Stand-in for Play Services' Result (not served by any registry here).
package com.google.android.gms.common.api;

/** Answer of an API call. */
public interface Result {
    Status getStatus();
}
