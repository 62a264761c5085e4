/*
 * Stand-in for the Wearable Support Library's ComplicationData: what a complication provider hands
 * the face for one slot. Served by no registry; the host (the start, the tests) builds it.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_DATA = 10;

    private final Builder mB;

    private ComplicationData(Builder builder) {
        mB = builder;
    }

    public int getType() {
        return mB.mType;
    }

    public ComplicationText getShortText() {
        return mB.mShortText;
    }

    public Icon getIcon() {
        return mB.mIcon;
    }

    public PendingIntent getTapAction() {
        return mB.mTapAction;
    }

    public float getValue() {
        return mB.mValue;
    }

    public float getMinValue() {
        return mB.mMin;
    }

    public float getMaxValue() {
        return mB.mMax;
    }

    public static final class Builder {
        private final int mType;
        private ComplicationText mShortText;
        private Icon mIcon;
        private PendingIntent mTapAction;
        private float mValue, mMin, mMax;

        public Builder(int type) {
            mType = type;
        }

        public Builder setShortText(ComplicationText text) {
            mShortText = text;
            return this;
        }

        public Builder setIcon(Icon icon) {
            mIcon = icon;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            mTapAction = tapAction;
            return this;
        }

        public Builder setValue(float value) {
            mValue = value;
            return this;
        }

        public Builder setMinValue(float min) {
            mMin = min;
            return this;
        }

        public Builder setMaxValue(float max) {
            mMax = max;
            return this;
        }

        /**
         * build() checks nothing here, unlike the Wearable Support Library, whose build() throws
         * IllegalStateException when a field that the type requires was not set, such as the short
         * text of TYPE_SHORT_TEXT.
         */
        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
