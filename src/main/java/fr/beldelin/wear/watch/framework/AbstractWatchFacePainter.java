package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import java.util.concurrent.atomic.AtomicBoolean;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

/**
 * Base of a face's painter, shared by the watch engine and the phone widget: surface size and
 * shape, time, ambient state, and the config keys common to every face.
 */
public abstract class AbstractWatchFacePainter {

    protected final Context mContext;
    protected final BridgeConfig mConfig;
    protected final boolean mIsWidget;
    /**
     * One calendar is reused for every frame; setTime must run before draw.
     */
    protected final WatchTime mTime = new WatchTime();
    protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();
    /** Set once the config has arrived; widgets are drawn only then. */
    public final AtomicBoolean mDataReady = new AtomicBoolean(false);

    /**
     * These are zero until setSize; mScale is recomputed from getScale on each resize.
     */
    protected int mWidth, mHeight;
    protected float mScale;
    protected boolean mIsRound;
    protected boolean mLowBitAmbient;
    protected int mAmbientColor;
    private boolean mAmbient;

    protected AbstractWatchFacePainter(final Context context, final BridgeConfig config, final boolean isWidget) {
        mContext = context;
        mConfig = config;
        mIsWidget = isWidget;
    }

    /** Scale from the face's design size to the surface. */
    protected abstract float getScale();

    /** Rebuilds what depends on the surface size. */
    public abstract void changeSurface();

    protected abstract void drawNow(Canvas canvas);

    public abstract void updateForAmbientMode(boolean ambientMode);

    /**
     * Order matters: width and height are stored before getScale reads them, and the scale is set
     * before changeSurface rebuilds with it.
     */
    public void setSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
    }

    /**
     * A zero or negative dimension in either direction means no usable surface yet.
     */
    public boolean hasSize() {
        return mWidth > 0 && mHeight > 0;
    }

    public void setRound(final boolean round) {
        mIsRound = round;
    }

    public void setLowBitAmbient(final boolean lowBitAmbient) {
        mLowBitAmbient = lowBitAmbient;
    }

    public boolean isInAmbientMode() {
        return mAmbient;
    }

    /**
     * The state is stored before the callback, so isInAmbientMode already reports it inside
     * updateForAmbientMode.
     */
    public void setAmbientMode(final boolean ambient) {
        mAmbient = ambient;
        updateForAmbientMode(ambient);
    }

    public void setTime(final long millis) {
        mTime.set(millis);
    }

    /** Draws one frame at the time last set. */
    public void draw(final Canvas canvas) {
        drawNow(canvas);
    }

    /** Drops the cached ambient background; faces that cache one override this. */
    public void needGenerateBackgroundAmbient() {
    }

    /** Drops the cached interactive background; faces that cache one override this. */
    public void needGenerateBackgroundInteractive() {
    }

    /** Drops both cached backgrounds, so the next frames rebuild them. */
    public void needGenerateBackgrounds() {
        needGenerateBackgroundAmbient();
        needGenerateBackgroundInteractive();
    }

    /**
     * Applies one config key that every face shares; false when the key is not one of them.
     */
    public boolean updateUiForKey(final IInteractiveAreaUser user, final String key, final int configValue) {
        // This sets the ambient colour. If already ambient, the ambient look is rebuilt now;
        // otherwise it applies at the next switch to ambient.
        if (key.equals("AMBIENT_LUMINOSITY")) {
            mAmbientColor = configValue;
            if (mAmbient) {
                updateForAmbientMode(true);
            }
            return true;
        }
        // False leaves the key to the caller or the face's own override.
        return false;
    }
}
