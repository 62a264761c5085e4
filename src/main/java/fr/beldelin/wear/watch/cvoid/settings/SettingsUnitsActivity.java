/*
 * Offers the temperature unit as a single spinner whose stored value is its position in
 * unit_names, since no values array is given (-1).
 */
package fr.beldelin.wear.watch.cvoid.settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.Collections;

/**
 * Temperature unit of the weather: 0 Celsius, 1 Fahrenheit.
 */
public class SettingsUnitsActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        // Default 0 selects Celsius, the first position.
        setData(Collections.singletonList(new ConfigData.SpinnerConfigItem(true, "WEATHER_UNIT", config, 0,
                R.string.weatherUnit, R.array.unit_names, -1)));
    }
}
