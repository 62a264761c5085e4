/*
 * Builds the background settings, whose shape follows BACKGROUND_SW: off gives an image index
 * spinner with preview plus a blend color, on gives a single solid color. Toggling the switch
 * rebuilds the list through onFetched.
 */
package fr.beldelin.wear.watch.cvoid.settings;

import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.cvoid.R;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractMainSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.AbstractSettingsActivity;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData;

import java.util.ArrayList;

public class SettingsBackgroundActivity extends AbstractSettingsActivity {

    @Override
    protected void onFetched(final DataMap config) {

        final ArrayList<ConfigData.ConfigItemType> data = new ArrayList<>();
        final boolean canPrem = AbstractMainSettingsActivity.canAccessPremiumSettings();
        data.add(new ConfigData.SwitchConfigItem(canPrem, "BACKGROUND_SW", config, 0, R.string.backgroundSwitch));
        // A null config counts as off, matching the switch's own default of 0 and the one
        // WatchFaceService seeds.
        if ((config == null) || (config.getInt("BACKGROUND_SW", 0) == 0)) {
            // Default index 10 and the white blend color match the defaults WatchFaceService
            // seeds.
            data.add(new ConfigData.SpinnerConfigItem(canPrem, "BACKGROUND_IDX", config, 10,
                    R.string.backgroundIdx, R.array.bg_str_arrays, R.array.bg_arrays).withPreview());
            data.add(new ConfigData.ColorConfigItem(canPrem, "BG_BLEND_COLOR", config, Color.WHITE, R.array.color_background_blend,
                    R.string.bgBlendColor));
            data.add(new ConfigData.InnerHelperConfigItem("", config, R.string.blendDesc));
        } else {
            // The solid color reuses the backgroundIdx label.
            data.add(new ConfigData.ColorConfigItem(canPrem, "BACKGROUND_COL", config, Color.BLACK, R.array.color_main_array, R.string.backgroundIdx));
        }

        setData(data);
    }

    @Override
    protected void onSwitchChange(final String dataPath, final DataMap config) {
        // Only BACKGROUND_SW changes the layout; other switch paths are ignored here.
        switch (dataPath) {
            case "BACKGROUND_SW":
                onFetched(config);
                break;
        }
    }
}
