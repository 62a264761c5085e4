// Stand-in for the Wearable Support Library's WearableActivity (not served by any registry here).
package android.support.wearable.activity;

import android.app.Activity;

/** Activity of a watch app. */
public class WearableActivity extends Activity {
    /** No ambient mode outside a watch: nothing to switch on. */
    public void setAmbientEnabled() {
    }
}
