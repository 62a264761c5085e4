package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * The data behind one widget type: its values for the type's text format, the fill of its gauge,
 * and what a tap on it starts.
 */
public abstract class BridgeData {

    protected final Context mContext;
    protected final PathGiver mPathGiver;
    /**
     * Stays at 1 until setScale; subclasses scale what they draw by it.
     */
    protected float mScale = 1f;

    protected BridgeData(final Context context, final PathGiver pathGiver) {
        mContext = context;
        mPathGiver = pathGiver;
    }

    /** Values for the type's format, or null while there is nothing to show. */
    public abstract Object[] getValues();

    /** Fill of the widget's gauge from 0 to 1, or -1 for a widget without gauge. */
    public float getRatio() {
        // -1 marks a widget without gauge; subclasses with a gauge override this.
        return -1f;
    }

    /** A data item of the data layer arrived (the bridge keeps those at its own path). */
    public void onDataItem(final String path, final DataMap map) {
    }

    /** Icon of the widget (a complication's), or null. */
    public Drawable getIcon() {
        return null;
    }

    public void setScale(final float scale) {
        mScale = scale;
    }

    /** Intent that a tap starts, or null when a tap does nothing. */
    protected Intent getTapIntent() {
        return null;
    }

    /** Starts what the widget stands for; false when it stands for nothing. */
    public boolean performTap() {
        final Intent intent = getTapIntent();
        if (intent == null) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity. An intent that nothing handles throws ActivityNotFoundException, which is not
        // caught here.
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Releases what start-up registered (sensors). */
    public void stop() {
    }
}
