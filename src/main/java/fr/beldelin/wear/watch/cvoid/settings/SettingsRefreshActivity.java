/*
 * Offers the weather refresh interval as a single spinner, handed to setData as a one-item list
 * once the config arrives.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.Collections;

/**
 * Minutes between two weather updates.
 */
public class SettingsRefreshActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        // Unlike the unit spinner, this one gives a values array instead of -1; its default is 60.
        setData(Collections.singletonList(new ConfigData.SpinnerConfigItem(true, "WEATHER_REFRESH", config, 60,
                R.string.weatherRefresh, R.array.refresh_names, R.array.refresh_values)));
    }
}
