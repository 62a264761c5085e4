package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The face's centre: a tap hides or shows the hands. The state is kept in the preferences under
 * the area's key.
 */
public class InteractiveAreaToggle extends InteractiveArea {

    public InteractiveAreaToggle(final Context context, final String key) {
        super(context, key);
    }

    /** True while the hands are hidden. */
    public boolean get() {
        // Reads false, meaning the hands are shown, when never set.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mKey, false);
    }

    @Override
    protected boolean performAction() {
        // apply saves in the background, but get already returns the flipped value.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(mKey, !get()).apply();
        return true;
    }
}
