/*
 * Builds the shortcut-hiding and locker settings once the config is fetched; both switches default
 * to 0, as BridgeConfig's getShortcutHide and getLockerActivated do.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

/**
 * Shortcut hiding and the locker.
 */
public class SettingsInteractivityActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        // Read once per fetch and passed first to both switches, where free screens pass true.
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        data.add(new ConfigData.SwitchConfigItem(canPrem, "SHORTCUT_HIDE", config, 0, R.string.shortcutHide));
        data.add(new ConfigData.SwitchConfigItem(canPrem, "LOCKER", config, 0, R.string.locker));
        // A helper text with no key of its own that describes the locker.
        data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.lockerDesc));
        setData(data);
    }
}
