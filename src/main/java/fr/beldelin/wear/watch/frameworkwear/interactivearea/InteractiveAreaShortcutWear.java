/*
 * Maps each shortcut type index to its label and to the intent that a tap launches on the watch.
 * Types 0 to 8 open alarms, timers, stopwatch, calendar, settings, contacts, messaging, music and
 * this face's own configuration action; any other index has no intent.
 */
package fr.beldelin.wear.watch.frameworkwear.interactivearea;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.Settings;

import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * The watch's shortcuts: labels from the shortcut_labels array, in the order of the intents
 * below; the last entry is the none type, drawn as nothing.
 */
public class InteractiveAreaShortcutWear extends InteractiveAreaShortcut {

    public InteractiveAreaShortcutWear(final Context context, final String key, final String valueKey, final int defaultType) {
        super(context, key, valueKey, defaultType);
    }

    @Override
    protected String getLabel(final int type) {
        final String[] labels = mContext.getResources().getStringArray(R.array.shortcut_labels);
        // The array's last entry never yields text: a type equal to labels.length - 1, or one
        // outside the array, gives an empty label. With 10 labels, types 0..8 get text and 9 gets
        // none.
        return type >= 0 && type < labels.length - 1 ? labels[type] : "";
    }

    @Override
    protected Intent getIntent(final int type) {
        switch (type) {
            case 0:
                return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            case 1:
                return new Intent(AlarmClock.ACTION_SHOW_TIMERS);
            case 2:
                return new Intent("com.google.android.wearable.action.STOPWATCH");
            case 3:
                // The selector intent launches whichever app handles the category rather than a
                // fixed package.
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
            case 4:
                return new Intent(Settings.ACTION_SETTINGS);
            case 5:
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS);
            case 6:
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
            case 7:
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
            case 8:
                // This face's own settings menu (its configuration action).
                return new Intent(mContext.getPackageName() + ".CONFIG");
            // Null for any type without an intent, such as the final none type.
            default:
                return null;
        }
    }
}
