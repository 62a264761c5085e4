package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;

/**
 * Padlock of the face (shown when the config turns it on): a tap locks or unlocks it, and while it
 * is locked the engine lets no tap reach the other areas.
 */
public class InteractiveAreaLocker extends InteractiveArea {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InteractiveAreaLocker(final Context context, final String key) {
        super(context, key);
    }

    public boolean isLocked() {
        // Stored under the area's key; reads as unlocked (false) when never set.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mKey, false);
    }

    @Override
    protected boolean performAction() {
        // apply writes in the background, but the value in memory flips at once, so isLocked
        // already sees it.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(mKey, !isLocked()).apply();
        return true;
    }

    /** Draws the padlock (white, tinted by the paint's colour filter): a shackle over a body, filled while locked, hollow while unlocked. */
    public void display(final Canvas canvas, final Paint paint) {
        // For example, touchSize 20, scale 1 and factor 0.5 give a size of 5.
        final float size = mTouchSize * mScale * mIconFactor / 2f;
        // Only the caller's colour filter is copied; white makes the filter alone decide the tint.
        mPaint.setColorFilter(paint.getColorFilter());
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(size / 5f);
        mPaint.setStyle(Paint.Style.STROKE);
        // When unlocked, the shackle is drawn a third of the size higher.
        final float lift = isLocked() ? 0f : size / 3f;
        // The top half of an oval, from 180° sweeping 180°, one size wide.
        canvas.drawArc(mX - size / 2f, mY - size - lift, mX + size / 2f, mY - lift, 180, 180, false, mPaint);
        mPaint.setStyle(isLocked() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(mX - size * 0.75f, mY - size / 2f, mX + size * 0.75f, mY + size * 0.6f, mPaint);
    }
}
