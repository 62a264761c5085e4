/*
 * Stand-in for the Wearable Support Library's WatchFaceStyle: how the system draws its own
 * indicators over the face. Served by no registry; holds what the engine sets.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {

    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;

    private final ComponentName mComponent;
    private final boolean mAcceptsTapEvents;
    private final boolean mHideStatusBar;
    private final int mAmbientPeekMode;

    private WatchFaceStyle(Builder builder) {
        mComponent = builder.mComponent;
        mAcceptsTapEvents = builder.mAcceptsTapEvents;
        mHideStatusBar = builder.mHideStatusBar;
        mAmbientPeekMode = builder.mAmbientPeekMode;
    }

    public ComponentName getComponent() {
        return mComponent;
    }

    public boolean getAcceptsTapEvents() {
        return mAcceptsTapEvents;
    }

    public boolean getHideStatusBar() {
        return mHideStatusBar;
    }

    public int getAmbientPeekMode() {
        return mAmbientPeekMode;
    }

    public static class Builder {
        private final ComponentName mComponent;
        private boolean mAcceptsTapEvents;
        private boolean mHideStatusBar;
        private int mAmbientPeekMode = AMBIENT_PEEK_MODE_VISIBLE;

        public Builder(Service service) {
            mComponent = new ComponentName(service, service.getClass());
        }

        public Builder setAcceptsTapEvents(boolean accepts) {
            mAcceptsTapEvents = accepts;
            return this;
        }

        public Builder setHideStatusBar(boolean hide) {
            mHideStatusBar = hide;
            return this;
        }

        public Builder setAmbientPeekMode(int mode) {
            mAmbientPeekMode = mode;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
