package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A corner shortcut: its type (the config value of its key) names a label drawn along the rim and
 * the intent that a tap starts. This base knows no shortcut; each platform gives its list.
 */
public class InteractiveAreaShortcut extends InteractiveArea {

    protected final String mValueKey;
    /**
     * Holds the default type until setType gives the config value.
     */
    protected int mType;

    public InteractiveAreaShortcut(final Context context, final String key, final String valueKey, final int defaultType) {
        super(context, key);
        mValueKey = valueKey;
        mType = defaultType;
    }

    public void setType(final int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** True when the shortcut has a label to draw. */
    public boolean isShown() {
        // The base getLabel returns empty, so no shortcut shows until a subclass gives labels.
        return getLabel(mType).length() > 0;
    }

    /**
     * Override to give each type's label; an empty label hides the shortcut.
     */
    protected String getLabel(final int type) {
        return "";
    }

    /**
     * Override to give each type's intent; null makes a tap do nothing.
     */
    protected Intent getIntent(final int type) {
        return null;
    }

    public void displayAsTextOnPath(final Canvas canvas, final Path path, final float hOffset, final float vOffset, final Paint paint) {
        final String label = getLabel(mType);
        if (label.length() > 0) {
            canvas.drawTextOnPath(label, path, hOffset, vOffset, paint);
        }
    }

    @Override
    protected boolean performAction() {
        final Intent intent = getIntent(mType);
        if (intent == null) {
            return false;
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity.
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
