/*
 * Lists the general face settings: once the config DataMap is fetched, onFetched builds one item
 * per key and hands the whole list to setData.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

/**
 * Time and date formats, second time zone and brand name.
 */
public class SettingsGeneralActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        // The number after config is the key's default, and each one here equals the default its
        // BridgeConfig getter uses, e.g. 0 for TWELVE_MODE and 1 for EUROPEAN_DATE and BRAND_NAME.
        data.add(new ConfigData.SwitchConfigItem(true, "TWELVE_MODE", config, 0, R.string.twelveMode));
        // Every item on this screen passes true first, where the premium screens pass
        // canAccessPremiumSettings().
        data.add(new ConfigData.SwitchConfigItem(true, "LEADING_ZERO", config, 0, R.string.leadingZero));
        // Position 0 is "None"; position n is entry n - 1 of the timezones array.
        data.add(new ConfigData.SpinnerConfigItem(true, "SECOND_TIMEZONE", config, 0, R.string.secondTimezone,
                R.array.timezone_names, -1));
        data.add(new ConfigData.SwitchConfigItem(true, "EUROPEAN_DATE", config, 1, R.string.europeanDate));
        data.add(new ConfigData.SwitchConfigItem(true, "FORCED_US_DATE", config, 0, R.string.forcedUsDate));
        data.add(new ConfigData.SwitchConfigItem(true, "BRAND_NAME", config, 1, R.string.brandName));
        setData(data);
    }
}
