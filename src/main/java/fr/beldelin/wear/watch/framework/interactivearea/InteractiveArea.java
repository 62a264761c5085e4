package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * A round zone of the face that reacts to taps: its centre and touch radius are in surface pixels.
 */
public abstract class InteractiveArea {

    protected final Context mContext;
    protected final String mKey;
    protected float mX, mY;
    protected float mScale = 1f;
    /**
     * touchSize is in design units; mScale converts it to surface pixels.
     */
    protected float mTouchSize;
    protected float mIconFactor;

    protected InteractiveArea(final Context context, final String key) {
        mContext = context;
        mKey = key;
    }

    public void setAreaParameters(final float x, final float y, final float scale, final float touchSize, final float iconFactor) {
        mX = x;
        mY = y;
        mScale = scale;
        mTouchSize = touchSize;
        mIconFactor = iconFactor;
    }

    public String getKey() {
        return mKey;
    }

    public boolean contains(final int x, final int y) {
        final float dx = x - mX;
        final float dy = y - mY;
        final float radius = mTouchSize * mScale;
        // Compared as squares to avoid a square root, and the rim counts as inside. For example,
        // touchSize 20 at scale 1.5 gives a radius of 30.
        return dx * dx + dy * dy <= radius * radius;
    }

    /** Handles a tap at (x, y); true when the tap was inside and did something. */
    public boolean onTap(final int x, final int y) {
        // performAction runs only for a tap inside the circle.
        return contains(x, y) && performAction();
    }

    protected abstract boolean performAction();
}
