// Stand-in for Play Services' GoogleApiAvailability (not served here): always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Reports the in-process services as available. */
public class GoogleApiAvailability {
    private static final String TAG = "GoogleApiAvailability";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, while Play Services checks the device.
        return ConnectionResult.SUCCESS;
    }

    public void makeGooglePlayServicesAvailable(Activity activity) {
        Log.d(TAG, "makeGooglePlayServicesAvailable: nothing to install");
    }
}
