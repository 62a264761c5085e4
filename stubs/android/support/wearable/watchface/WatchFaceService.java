/*
 * Stand-in for the Wearable Support Library's WatchFaceService (android.support.wearable.watchface):
 * the watch-face host's API, served by no registry. It extends the real WallpaperService so the
 * project's engine runs on Robolectric; the dispatch* methods are the host's side (what the Wear
 * system does), called by the start and the tests.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.util.SparseArray;

public abstract class WatchFaceService extends WallpaperService {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public abstract class Engine extends WallpaperService.Engine {

        private boolean mAmbient;
        private boolean mVisible;
        private WatchFaceStyle mStyle;
        private final SparseArray<int[]> mDefaultProviders = new SparseArray<>();

        public void setWatchFaceStyle(WatchFaceStyle style) {
            mStyle = style;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
        }

        /**
         * Ignores the ids; the library passes them on to the system.
         */
        public void setActiveComplications(int... watchFaceComplicationIds) {
        }

        public void setDefaultSystemComplicationProvider(int watchFaceComplicationId, int systemProvider, int type) {
            // Kept for the host to read back, where the library hands it to the system.
            mDefaultProviders.put(watchFaceComplicationId, new int[]{systemProvider, type});
        }

        // ---- host side ----

        public WatchFaceStyle getWatchFaceStyle() {
            return mStyle;
        }

        /** {systemProvider, type} set for the slot, or null. */
        public int[] getDefaultSystemComplicationProvider(int watchFaceComplicationId) {
            return mDefaultProviders.get(watchFaceComplicationId);
        }

        public void dispatchAmbientModeChanged(boolean inAmbientMode) {
            if (mAmbient != inAmbientMode) {
                mAmbient = inAmbientMode;
                onAmbientModeChanged(inAmbientMode);
            }
        }

        public void dispatchVisibilityChanged(boolean visible) {
            mVisible = visible;
            onVisibilityChanged(visible);
        }
    }
}
