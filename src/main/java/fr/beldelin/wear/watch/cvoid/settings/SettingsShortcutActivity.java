/*
 * Builds four shortcut spinners, one per corner, all choosing from shortcut_labels with no values
 * array (-1), so each key stores a position in that array.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

/**
 * The four shortcuts, each a position in shortcut_labels; the defaults must match those in
 * WatchFaceService.
 */
public class SettingsShortcutActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        // Read once per fetch and passed first to every spinner, where free screens pass true.
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Per-corner defaults are 0, 4, 3 and 8 (top left, top right, bottom left, bottom right);
        // changing any of them means changing the matching default on the watch side too.
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "SHORTCUT_TLEFT", config, 0, R.string.shortcutTLeft, R.array.shortcut_labels, -1));
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "SHORTCUT_TRIGHT", config, 4, R.string.shortcutTRight, R.array.shortcut_labels, -1));
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "SHORTCUT_BLEFT", config, 3, R.string.shortcutBLeft, R.array.shortcut_labels, -1));
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "SHORTCUT_BRIGHT", config, 8, R.string.shortcutBRight, R.array.shortcut_labels, -1));
        setData(data);
    }
}
