/*
 * Builds the three widget-type spinners once the config arrives, each pairing widget_names with
 * widget_values; only the left default depends on the paired phone's system.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import android.provider.Settings;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

/**
 * The three widgets' types; the defaults must match those in WatchFaceService.
 */
public class SettingsWidgetActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {
        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        // Passed first to each spinner, in place of the true that free screens pass.
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        // Reads the paired device's OS type from the global settings, with 1 as the fallback when
        // the setting is absent, and compares it with PAIRED_OS_IPHONE.
        final boolean iphone = Settings.Global.getInt(getContentResolver(), AbstractWatchFaceService.PAIRED_DEVICE_OS_TYPE, 1)
                == AbstractWatchFaceService.PAIRED_OS_IPHONE;
        // The left widget defaults to 8 with an iPhone and 0 otherwise; centre and right default
        // to 7 and 11.
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "WIDGET_LEFT", config, iphone ? 8 : 0, R.string.widgetLeft,
                R.array.widget_names, R.array.widget_values));
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "WIDGET_CENTER", config, 7, R.string.widgetCenter,
                R.array.widget_names, R.array.widget_values));
        data.add(new ConfigData.SpinnerConfigItem(canPrem, "WIDGET_RIGHT", config, 11, R.string.widgetRight,
                R.array.widget_names, R.array.widget_values));
        setData(data);
    }
}
