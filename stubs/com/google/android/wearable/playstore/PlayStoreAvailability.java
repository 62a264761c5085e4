// Stand-in for the Wearable Support Library's PlayStoreAvailability (not served here).
package com.google.android.wearable.playstore;

import android.content.Context;
import android.provider.Settings;

/** Whether the paired phone has the Play Store. */
public final class PlayStoreAvailability {
    public static final int PLAY_STORE_ON_PHONE_AVAILABLE = 0;
    public static final int PLAY_STORE_ON_PHONE_UNAVAILABLE = 1;
    public static final int PLAY_STORE_ON_PHONE_ERROR_UNKNOWN = 2;

    private PlayStoreAvailability() {
    }

    /** UNAVAILABLE when "paired_device_os_type" is 2 (iPhone), else AVAILABLE. */
    public static int getPlayStoreAvailabilityOnPhone(Context context) {
        int os = Settings.Global.getInt(context.getContentResolver(), "paired_device_os_type", 1);
        return os == 2 ? PLAY_STORE_ON_PHONE_UNAVAILABLE : PLAY_STORE_ON_PHONE_AVAILABLE;
    }
}
