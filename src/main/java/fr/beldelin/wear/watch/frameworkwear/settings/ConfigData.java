/*
 * Defines the items of a settings page. Each item reads its int from the config when built, using
 * the default while the config is null or lacks the key, and builds a fresh view each time the
 * activity's setData() runs. A user change goes to the activity's write() under the item's key.
 * Choice items keep parallel entries() and values() arrays: the row shows the label plus the
 * current entry, a tap opens a single-choice dialog, and the picked position is turned back into a
 * value. Colour and spinner items take both arrays from resources.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * The items of a settings page, each showing its key's value in the fetched config, or its default
 * while the config is missing.
 */
public final class ConfigData {

    /**
     * Only a holder for the nested item classes, so no instance is ever made.
     */
    private ConfigData() {
    }

    /** An item of a page; a disabled one shows its value but takes no change. */
    public abstract static class ConfigItemType {
        /**
         * Read by setData(), which enables or disables the view that createView() returns.
         */
        final boolean mEnabled;
        final String mKey;
        final int mLabel;
        /**
         * Not final: a choice item overwrites it after a pick, so the row and the dialog's checked
         * entry follow the change without a new fetch.
         */
        int mValue;

        ConfigItemType(final boolean enabled, final String key, final DataMap config, final int defaultValue, final int label) {
            mEnabled = enabled;
            mKey = key;
            mLabel = label;
            // A null config is the first onFetched(null) call, made before the data layer answers;
            // a fetched config without this key also falls back. Example: default 1, config {}
            // gives 1; config {key=0} gives 0.
            mValue = config != null && config.containsKey(key) ? config.getInt(key) : defaultValue;
        }

        /**
         * Gets the activity so the view's listeners can call its package-private write().
         */
        abstract View createView(AbstractSettingsActivity activity);
    }

    /** A key that is on (1) or off (0). */
    public static class SwitchConfigItem extends ConfigItemType {

        public SwitchConfigItem(final boolean enabled, final String key, final DataMap config, final int defaultValue,
                                final int labelRes) {
            super(enabled, key, config, defaultValue, labelRes);
        }

        @Override
        View createView(final AbstractSettingsActivity activity) {
            final Switch view = (Switch) activity.getLayoutInflater().inflate(R.layout.settings_switch, null);
            view.setText(mLabel);
            // Any nonzero stored value shows as on.
            view.setChecked(mValue != 0);
            // Stores 1 or 0, and passes isSwitch true so the activity calls onSwitchChange() after
            // the write.
            view.setOnCheckedChangeListener((button, checked) -> activity.write(mKey, checked ? 1 : 0, true));
            return view;
        }
    }

    /** A line of help text. */
    public static class InnerHelperConfigItem extends ConfigItemType {

        public InnerHelperConfigItem(final String key, final DataMap config, final int textRes) {
            // Help lines are always enabled and get default 0; the value is read but never shown.
            super(true, key, config, 0, textRes);
        }

        @Override
        View createView(final AbstractSettingsActivity activity) {
            final TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.settings_help, null);
            view.setText(mLabel);
            return view;
        }
    }

    /** A row with the label and the current entry; a tap lists the entries to pick one. */
    abstract static class ChoiceConfigItem extends ConfigItemType {

        ChoiceConfigItem(final boolean enabled, final String key, final DataMap config, final int defaultValue, final int label) {
            super(enabled, key, config, defaultValue, label);
        }

        /**
         * Must line up with values(): the dialog's position which is used as an index into the
         * values array.
         */
        abstract CharSequence[] entries(Context context);

        /** The value stored for each entry. */
        abstract int[] values(Context context);

        /** Drawn at the row's end for the entry at this position, or null. */
        Drawable icon(final Context context, final int position) {
            // No icon unless a subclass supplies one.
            return null;
        }

        @Override
        View createView(final AbstractSettingsActivity activity) {
            final TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.settings_row, null);
            // Both arrays are read once per view and captured by the listener, so the dialog uses
            // them as they were when the row was built.
            final CharSequence[] entries = entries(activity);
            final int[] values = values(activity);
            bind(view, entries, values);
            // The checked entry is the stored value's position, or -1 when no value matches, which
            // leaves nothing checked.
            view.setOnClickListener(v -> new AlertDialog.Builder(activity).setTitle(mLabel)
                    .setSingleChoiceItems(entries, position(values), (dialog, which) -> {
                        dialog.dismiss();
                        // mValue is set before bind() so the row shows the new entry; write()
                        // comes last with isSwitch false, so choices never trigger
                        // onSwitchChange().
                        mValue = values[which];
                        bind(view, entries, values);
                        activity.write(mKey, mValue, false);
                    }).show());
            return view;
        }

        /**
         * Linear search that returns the first match, so duplicate values resolve to the lower
         * position. Example: values {0, 5, 9} with mValue 5 gives 1; mValue 7 gives -1.
         */
        private int position(final int[] values) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == mValue) {
                    return i;
                }
            }
            return -1;
        }

        private void bind(final TextView view, final CharSequence[] entries, final int[] values) {
            final int position = position(values);
            final Context context = view.getContext();
            // Without a match the row shows only the label; otherwise it shows the label, a
            // newline, then the entry.
            view.setText(position < 0 ? context.getText(mLabel) : TextUtils.concat(context.getText(mLabel), "\n", entries[position]));
            final Drawable icon = position < 0 ? null : icon(context, position);
            if (icon != null) {
                // The bounds must be set here because setCompoundDrawablesRelative() uses the
                // drawable's current bounds, giving a 40 dp square.
                final int size = DrawingUtils.dpToPx(context, 40f);
                icon.setBounds(0, 0, size, size);
            }
            // A null icon also clears one left by an earlier bind.
            view.setCompoundDrawablesRelative(null, null, icon, null);
        }
    }

    /** A colour among those of an int array. */
    public static class ColorConfigItem extends ChoiceConfigItem {
        /**
         * Resource id of an int array that serves as both the values and the source of the
         * entries.
         */
        private final int mColors;

        public ColorConfigItem(final boolean enabled, final String key, final DataMap config, final int defaultColor,
                               final int colorArrayRes, final int labelRes) {
            super(enabled, key, config, defaultColor, labelRes);
            mColors = colorArrayRes;
        }

        @Override
        CharSequence[] entries(final Context context) {
            // Entries are built from the values, so the two arrays always have the same length.
            final int[] colors = values(context);
            final CharSequence[] entries = new CharSequence[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // The mask drops the alpha byte, leaving six hex digits: 0xFFFF5722 becomes "●
                // #FF5722".
                final SpannableString text = new SpannableString(String.format("\u25CF #%06X", colors[i] & 0xFFFFFF));
                // The span covers only the dot, which is painted in the full colour int.
                text.setSpan(new ForegroundColorSpan(colors[i]), 0, 1, 0);
                entries[i] = text;
            }
            return entries;
        }

        @Override
        int[] values(final Context context) {
            // The stored value is the colour int itself.
            return context.getResources().getIntArray(mColors);
        }
    }

    /**
     * An entry of a string array: its value is its position or, given an int values array, that
     * array's entry; withPreview() shows the values array's drawable and keeps the position.
     */
    public static class SpinnerConfigItem extends ChoiceConfigItem {
        private final int mEntries;
        /**
         * Either an int array of values or, after withPreview(), a typed array of drawables; -1
         * means no array.
         */
        private final int mValues;
        private boolean mPreview;

        public SpinnerConfigItem(final boolean enabled, final String key, final DataMap config, final int defaultValue,
                                 final int labelRes, final int entriesArrayRes, final int valuesArrayRes) {
            super(enabled, key, config, defaultValue, labelRes);
            mEntries = entriesArrayRes;
            mValues = valuesArrayRes;
        }

        /**
         * Returns this so it can be chained onto the constructor inside a list.
         */
        public SpinnerConfigItem withPreview() {
            mPreview = true;
            return this;
        }

        @Override
        CharSequence[] entries(final Context context) {
            return context.getResources().getTextArray(mEntries);
        }

        @Override
        int[] values(final Context context) {
            // An int array is used only when one is given and preview is off. Otherwise values are
            // positions 0 to n-1, one per entry: three entries give {0, 1, 2}.
            if (mValues != -1 && !mPreview) {
                return context.getResources().getIntArray(mValues);
            }
            final int[] positions = new int[entries(context).length];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = i;
            }
            return positions;
        }

        @Override
        Drawable icon(final Context context, final int position) {
            if (!mPreview) {
                return null;
            }
            // In preview the same resource is read as drawables indexed by entry position; the
            // TypedArray is recycled once the drawable has been taken from it.
            final TypedArray drawables = context.getResources().obtainTypedArray(mValues);
            final Drawable drawable = drawables.getDrawable(position);
            drawables.recycle();
            return drawable;
        }
    }
}
