package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.android.gms.wearable.DataMap;

import java.util.HashMap;
import java.util.Map;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeather;
import fr.beldelin.wear.watch.framework.bridge.BridgeWeek;

/**
 * A widget of the face: its type (an index into the widget type list, the config value of its
 * key) picks the bridge that feeds it; it draws the bridge's text, gauge and icon.
 */
public class InteractiveAreaWidget extends InteractiveArea {

    /**
     * TYPE_NONE means no widget at all. Type values are indices into the widget type list, and
     * createBridge returns null for any value without a case.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_WEATHER = 0;
    public static final int TYPE_BATTERY_PHONE = 1;
    public static final int TYPE_WEEK = 11;
    public static final int TYPE_BATTERY_WATCH = 18;

    protected final IInteractiveAreaUser mUser;
    protected final PathGiver mPathGiver;
    /**
     * Keeps the last map of each data path, a newer one replacing it, so that a bridge created
     * later by setType can be fed at once.
     */
    private final Map<String, DataMap> mLastItems = new HashMap<>();
    private int mType;
    private BridgeData mBridge;
    private float mFullPictureSize, mRangeSize;
    private float mIconDx, mIconDy, mIconAmbientDy, mIconSize;
    private float mTextDx, mTextDy, mTextLine;

    public InteractiveAreaWidget(final Context context, final IInteractiveAreaUser user, final String key, final int defaultType,
                                 final PathGiver pathGiver) {
        super(context, key);
        mUser = user;
        mPathGiver = pathGiver;
        mType = defaultType;
        // mPathGiver must be set before this call, since createBridge hands it to every bridge.
        mBridge = createBridge(defaultType);
    }

    /** Bridge of a widget type, or null for the none type and types this platform lacks. */
    protected BridgeData createBridge(final int type) {
        switch (type) {
            case TYPE_WEATHER:
                return new BridgeWeather(mContext, mPathGiver);
            case TYPE_BATTERY_PHONE:
                return new BridgeBattery(mContext, mPathGiver, "phone");
            case TYPE_WEEK:
                return new BridgeWeek(mContext, mPathGiver);
            case TYPE_BATTERY_WATCH:
                return new BridgeBattery(mContext, mPathGiver, "watch");
            default:
                return null;
        }
    }

    public void setType(final int type) {
        // Setting the same type again keeps the current bridge and its state. The bridge is not
        // stopped and recreated.
        if (type == mType) {
            return;
        }
        if (mBridge != null) {
            // The old bridge is stopped before it is dropped. This line does not run when the old
            // type had no bridge.
            mBridge.stop();
        }
        mType = type;
        mBridge = createBridge(type);
        if (mBridge != null) {
            // The area parameters may have been set before the type changed, so the new bridge
            // takes the current scale.
            mBridge.setScale(mScale);
            // The new bridge gets the items that arrived before it existed.
            for (final Map.Entry<String, DataMap> item : mLastItems.entrySet()) {
                mBridge.onDataItem(item.getKey(), item.getValue());
            }
        }
    }

    public int getType() {
        return mType;
    }

    public boolean isNone() {
        return mType == TYPE_NONE;
    }

    public BridgeData getBridgeData() {
        return mBridge;
    }

    /** A data item of the data layer arrived: kept, and handed to the bridge. */
    public void onDataItem(final String path, final DataMap map) {
        mLastItems.put(path, map);
        if (mBridge != null) {
            mBridge.onDataItem(path, map);
        }
    }

    @Override
    public void setAreaParameters(final float x, final float y, final float scale, final float touchSize, final float iconFactor) {
        super.setAreaParameters(x, y, scale, touchSize, iconFactor);
        if (mBridge != null) {
            mBridge.setScale(scale);
        }
    }

    public void setAreaParameters(final float x, final float y, final float scale, final float touchSize, final float iconFactor,
                                  final float fullPictureSize, final float rangeSize) {
        // Goes through the five-argument overload so the bridge's scale is updated too.
        setAreaParameters(x, y, scale, touchSize, iconFactor);
        mFullPictureSize = fullPictureSize;
        mRangeSize = rangeSize;
    }

    /** Icon centre offset (interactive and ambient) from the area's centre, and icon size, in design units. */
    public void setIconDisplayOffset(final float dx, final float dy, final float ambientDy, final float size) {
        mIconDx = dx;
        mIconDy = dy;
        mIconAmbientDy = ambientDy;
        mIconSize = size;
    }

    /** Text offset from the area's centre, and the line below the icon where text goes with an icon. */
    public void setTextDisplayOffset(final float dx, final float dy, final float line) {
        mTextDx = dx;
        mTextDy = dy;
        mTextLine = line;
    }

    public String getAsText(final WidgetFormatter formatter) {
        final Object[] values = mBridge == null ? null : mBridge.getValues();
        // Shows "--" both when there is no bridge and when the bridge has no values yet.
        return values == null ? "--" : formatter.format(mType, values);
    }

    public void display(final Canvas canvas, final WidgetFormatter formatter, final boolean interactive, final Paint textPaint,
                        final Paint picPaint, final Paint unColoredPaint, final Paint coloredPaint) {
        if (mBridge == null) {
            return;
        }
        final float ratio = mBridge.getRatio();
        // The gauge appears only in interactive mode. A negative ratio, or a range size of 0,
        // draws no ring.
        if (interactive && ratio >= 0 && mRangeSize > 0) {
            final float r = mRangeSize * mScale;
            canvas.drawCircle(mX, mY, r, unColoredPaint);
            // The arc starts at the top (-90 degrees) and runs clockwise. A ratio of 0.25 sweeps
            // 90 degrees, to the right side, and any ratio above 1 is capped to a full circle.
            canvas.drawArc(mX - r, mY - r, mX + r, mY + r, -90, 360 * Math.min(1f, ratio), false, coloredPaint);
        }
        final Drawable icon = mBridge.getIcon();
        final Object[] values = mBridge.getValues();
        if (icon != null) {
            // An image alone fills the full picture; beside a text it is a small icon above it.
            final float half = (values == null ? mFullPictureSize * mIconFactor : mIconSize) * mScale / 2f;
            final float cx = mX + (values == null ? 0 : mIconDx * mScale);
            final float cy = mY + (values == null ? 0 : (interactive ? mIconDy : mIconAmbientDy) * mScale);
            // The bounds are truncated to whole pixels, so the square can be a pixel smaller than
            // 2 * half.
            icon.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
            icon.setColorFilter(picPaint.getColorFilter());
            icon.draw(canvas);
        }
        if (values != null) {
            // With an icon, the text sits on mTextLine below the text offset. Without one, half
            // the text size is added so the text sits about centred on the offset: a 20 px text
            // gives a baseline 10 px lower.
            final float baseline = icon != null ? mY + (mTextDy + mTextLine) * mScale : mY + mTextDy * mScale + textPaint.getTextSize() / 2f;
            canvas.drawText(formatter.format(mType, values), mX + mTextDx * mScale, baseline, textPaint);
        }
    }

    @Override
    protected boolean performAction() {
        // A tap is handled only when there is a bridge and the bridge itself takes the tap.
        return mBridge != null && mBridge.performTap();
    }
}
