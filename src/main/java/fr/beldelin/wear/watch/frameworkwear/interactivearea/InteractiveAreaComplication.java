/*
 * Lets a widget of type 8 show what the system complication provider of a numbered slot sends. The
 * engine finds the widget by its slot id and stores the latest ComplicationData through
 * setComplicationData. For type 8, createBridge returns an inner bridge that reads that stored
 * data on every call, so new data shows at the next draw without a new bridge. Every other type
 * falls back to the parent's bridges.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.wearable.complications.ComplicationData;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * A widget slot that can also show a system complication (type 8): the engine hands it the data
 * that the provider of its slot sends.
 */
public class InteractiveAreaComplication extends InteractiveAreaWidgetWear {

    private static final String TAG = "InteractiveAreaCompl";
    public static final int TYPE_COMPLICATION = 8;

    private final int mSlotId;
    /**
     * Latest data from the slot's provider: null until the first update, then replaced whole on
     * each one.
     */
    private ComplicationData mData;

    public InteractiveAreaComplication(final Context context, final IInteractiveAreaUser user, final String key, final int defaultType,
                                       final int slotId, final PathGiver pathGiver) {
        super(context, user, key, defaultType, pathGiver);
        mSlotId = slotId;
    }

    public int getSlotId() {
        return mSlotId;
    }

    public void setComplicationData(final ComplicationData data) {
        mData = data;
    }

    @Override
    protected BridgeData createBridge(final int type) {
        return type == TYPE_COMPLICATION ? new ComplicationBridge() : super.createBridge(type);
    }

    /** Reads the slot's current complication data. */
    private class ComplicationBridge extends BridgeData {

        ComplicationBridge() {
            super(InteractiveAreaComplication.this.mContext, InteractiveAreaComplication.this.mPathGiver);
        }

        /**
         * Empty, no-data and not-configured data count as absent, so each getter below returns its
         * empty value for them: null, -1 or false.
         */
        private boolean hasData() {
            return mData != null && mData.getType() != ComplicationData.TYPE_EMPTY
                    && mData.getType() != ComplicationData.TYPE_NO_DATA && mData.getType() != ComplicationData.TYPE_NOT_CONFIGURED;
        }

        @Override
        public Object[] getValues() {
            if (!hasData() || mData.getShortText() == null) {
                return null;
            }
            return new Object[]{mData.getShortText().getText(mContext, System.currentTimeMillis())};
        }

        @Override
        public float getRatio() {
            // -1 means no ratio. Only ranged values whose max is above their min give one, which
            // also keeps the division below off zero.
            if (!hasData() || mData.getType() != ComplicationData.TYPE_RANGED_VALUE || mData.getMaxValue() <= mData.getMinValue()) {
                return -1f;
            }
            // Example: value 30 in the range 20..70 gives (30 - 20) / (70 - 20) = 0.2.
            return (mData.getValue() - mData.getMinValue()) / (mData.getMaxValue() - mData.getMinValue());
        }

        @Override
        public Drawable getIcon() {
            return hasData() && mData.getIcon() != null ? mData.getIcon().loadDrawable(mContext) : null;
        }

        @Override
        public boolean performTap() {
            final PendingIntent action = hasData() ? mData.getTapAction() : null;
            if (action == null) {
                return false;
            }
            // Once a tap action exists the tap counts as handled, even if sending it fails and is
            // only logged.
            try {
                action.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.e(TAG, "performTap: tap action cancelled", e);
            }
            return true;
        }
    }
}
