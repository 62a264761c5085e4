package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * Battery level of the watch ("watch" item) or of the phone ("phone" item), as a percentage and as
 * one bitmap of the gauge array per tenth.
 */
public class BridgeBattery extends BridgeData {

    public static final String KEY_BATTERY = "BATTERY";

    private final String mPath;
    private final boolean mIsWatch;
    /**
     * -1 means no level yet: getValues gives null and getRatio 0 until a level arrives.
     */
    private float mLevel = -1f;
    private TypedArray mBitmaps;
    private Bitmap mScaled;
    private int mScaledIndex = -1;
    /**
     * The scaled bitmap is cached for one gauge index and one scale; a change in either rebuilds
     * it.
     */
    private float mScaledFor;

    public BridgeBattery(final Context context, final PathGiver pathGiver, final String item) {
        super(context, pathGiver);
        mPath = pathGiver.getDataPath(item);
        mIsWatch = "watch".equals(item);
    }

    /** Level from 0 to 1 of an ACTION_BATTERY_CHANGED intent, or -1 when it carries none. */
    public static float levelOf(final Intent intent) {
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // For example, level 45 at scale 100 gives 0.45. A missing extra or a zero scale gives -1
        // instead of dividing.
        return level >= 0 && scale > 0 ? level / (float) scale : -1f;
    }

    @Override
    public void onDataItem(final String path, final DataMap map) {
        if (mPath.equals(path) && map.containsKey(KEY_BATTERY)) {
            // Expected from 0 to 1, as levelOf returns it; getValues multiplies it by 100.
            mLevel = map.getFloat(KEY_BATTERY);
        }
    }

    @Override
    public Object[] getValues() {
        // For example, 0.456 shows as 46%.
        return mLevel < 0 ? null : new Object[]{Math.round(mLevel * 100) + "%"};
    }

    @Override
    public float getRatio() {
        // Clamped to 0, so the gauge is empty before any level arrives.
        return Math.max(0f, mLevel);
    }

    public void setBitmapArray(final TypedArray bitmaps) {
        mBitmaps = bitmaps;
        // Dropping the cached copy makes the next call pick from the new array.
        mScaled = null;
    }

    /** Gauge bitmap of the current level at the face's scale, or null before any level. */
    public Bitmap getBitmapBattery() {
        if (mBitmaps == null || mLevel < 0) {
            return null;
        }
        // This picks the nearest entry: with 11 bitmaps, 0.46 × 10 = 4.6 rounds to index 5. Levels
        // above 1 use the last entry.
        final int index = Math.round(Math.min(1f, mLevel) * (mBitmaps.length() - 1));
        if (mScaled == null || index != mScaledIndex || mScale != mScaledFor) {
            // Every array entry must be a bitmap drawable, or this cast throws.
            final Bitmap bitmap = ((BitmapDrawable) mBitmaps.getDrawable(index)).getBitmap();
            // At least 1 pixel on each side, because createScaledBitmap rejects a zero size.
            mScaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * mScale)),
                    Math.max(1, (int) (bitmap.getHeight() * mScale)), true);
            mScaledIndex = index;
            mScaledFor = mScale;
        }
        return mScaled;
    }

    @Override
    protected Intent getTapIntent() {
        // Only the watch's own battery opens the power usage screen; the phone battery has no tap
        // action.
        return mIsWatch ? new Intent(Intent.ACTION_POWER_USAGE_SUMMARY) : null;
    }
}
